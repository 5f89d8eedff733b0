package jpos.events;

import jpos.services.EventCallbacks;

/**
 * A class that is used for enqueueing and signalling JposEvents.
 */
public class JposEventThread implements Runnable {

    // Callbacks that receive the fired events
    private EventCallbacks cb = null;

    private boolean freezeEvents = false;

    // local store for event
    private JposEvent[] eventStack = new JposEvent[30];
    private int evLevel = 0;

    public JposEventThread(EventCallbacks _cb) {
        cb = _cb;
        initialize();
    }

    private void initialize() {
        evLevel = 0;
        for (int i = 0; i < 30; i++) {
            eventStack[i] = null;
        }
    }

    // Used when changing states and events are not allowed to get fired
    public void suspend() {
        freezeEvents = true;
    }

    // When resuming...all the accumulated events are being fired
    public void resume() {
        freezeEvents = false;
        // postEvent never takes evLevel past 30. This clamp keeps the replay loop inside the
        // 30-slot array.
        if (evLevel > 30) evLevel = 30;
        for (int i = 0; i < evLevel; i++) {
            fireEvent(eventStack[i]);
        }
        // Clearing after the replay empties the buffer, so a later resume does not fire the same
        // events again.
        initialize();
    }

    public void terminate() {
    }

    // Method adds event to the Queue; events beyond the buffer size are dropped while frozen
    public void postEvent(JposEvent event) {
        if (freezeEvents) {
            // While frozen, at most 30 events are kept. The 31st and later are dropped and never
            // fired.
            if (evLevel < 30) {
                eventStack[evLevel] = event;
                evLevel++;
            }
        } else {
            fireEvent(event);
        }
    }

    public void run() {
    }

    /**
     * Sends stored event that have been enqueued, to jpos
     *
     * @param event JposEvent that we want to fire
     */
    private void fireEvent(JposEvent event) {
        // Only StatusUpdateEvent reaches the callbacks. Every other event type, and null, is
        // discarded without notice.
        if (event instanceof StatusUpdateEvent) {
            fireStatusUpdateEvent((StatusUpdateEvent)event);
            return;
        }
        /* extend when support for other event is needed */
    }
    /**
     * Processes StatusEventUpdate event
     * @param event StatusUpdateEvent
     */
    private void fireStatusUpdateEvent(StatusUpdateEvent event)
    {
        cb.fireStatusUpdateEvent(event);
    }

}
