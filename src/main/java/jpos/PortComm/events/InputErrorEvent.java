/*
 * Event reporting an input error with an integer status code supplied by the caller.
 */
package jpos.PortComm.events;

public class InputErrorEvent extends CommControlEvent
{

    public InputErrorEvent(Object source, int status)
    {
        super(source);
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }

    protected int status;

    {
        status = 0;
    }
}
