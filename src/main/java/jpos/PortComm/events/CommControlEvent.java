/*
 * Base class for the port events. Each event gets a number from one counter shared by every event
 * in the process, so later events get larger numbers.
 */
package jpos.PortComm.events;

import java.util.EventObject;

public abstract class CommControlEvent extends EventObject
{

    public CommControlEvent(Object source)
    {
        super(source);
        // Needed because the initializer block runs after super returns and clears source.
        this.source = source;
        updateSequenceNumber();
    }

    public Object getSource()
    {
        return source;
    }

    public void setSource(Object source)
    {
        this.source = source;
    }

    public synchronized final void updateSequenceNumber()
    {
        sequenceNumber = incrSequenceNumber();
    }

    public static final synchronized long incrSequenceNumber()
    {
        return ++globalSequenceNumber;
    }

    protected Object source;
    protected long sequenceNumber;
    private static long globalSequenceNumber = 0L;

    {
        source = null;
        sequenceNumber = 0L;
    }
}
