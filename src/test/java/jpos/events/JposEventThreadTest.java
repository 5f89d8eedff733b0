/*
 * Checks that a suspended JposEventThread holds posted status updates and that resume delivers
 * them, in posting order, through the EventCallbacks given to its constructor. Only
 * fireStatusUpdateEvent records anything, so the fired list counts delivered StatusUpdateEvents
 * alone.
 */
package jpos.events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jpos.BaseControl;
import jpos.services.EventCallbacks;

public class JposEventThreadTest {

    @Test
    public void suspendHoldsThirtyStatusUpdatesAndResumeFiresThem() {
        final List<Integer> fired = new ArrayList<Integer>();
        JposEventThread thread = new JposEventThread(new EventCallbacks() {
            public void fireDataEvent(DataEvent e) { }
            public void fireDirectIOEvent(DirectIOEvent e) { }
            public void fireErrorEvent(ErrorEvent e) { }
            public void fireOutputCompleteEvent(OutputCompleteEvent e) { }
            public void fireStatusUpdateEvent(StatusUpdateEvent e) {
                fired.add(e.getStatus());
            }
            public BaseControl getEventSource() {
                return null;
            }
        });
        thread.suspend();
        // Posts 31 events with statuses 0 to 30 while suspended. The assertions below expect only
        // the first 30 to be delivered, so status 30 never reaches the list.
        for (int i = 0; i < 31; i++) {
            thread.postEvent(new StatusUpdateEvent(this, i));
        }
        assertEquals(0, fired.size());
        thread.resume();
        assertEquals(30, fired.size());
        // Status 0 at index 0 and status 29 at index 29 show the held events come out in posting
        // order.
        assertEquals(0, (int) fired.get(0));
        assertEquals(29, (int) fired.get(29));
        // the held events are fired once only
        thread.resume();
        assertEquals(30, fired.size());
    }
}
