/*
 * Event with no data beyond its source and sequence number.
 */
package jpos.PortComm.events;

public class OutputEndEvent extends CommControlEvent
{

    public OutputEndEvent(Object source)
    {
        super(source);
    }
}
