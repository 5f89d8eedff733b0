/*
 * Event carrying an output ID and an integer status, both set by the constructor after the
 * initializer zeroes them.
 */
package jpos.PortComm.events;

public class OutputErrorEvent extends CommControlEvent
{

    public OutputErrorEvent(Object source, int outputID, int status)
    {
        super(source);
        this.status = status;
        this.outputID = outputID;
    }

    public int getStatus()
    {
        return status;
    }

    public int getOutputID()
    {
        return outputID;
    }

    protected int outputID;
    protected int status;

    {
        outputID = 0;
        status = 0;
    }
}
