/*
 * Event carrying the output ID it reports on; the initializer sets the ID to 0 before the
 * constructor assigns it.
 */
package jpos.PortComm.events;

public class OutputEmptyEvent extends CommControlEvent
{

    public OutputEmptyEvent(Object source, int outputID)
    {
        super(source);
        this.outputID = outputID;
    }

    public int getOutputID()
    {
        return outputID;
    }

    protected int outputID;

    {
        outputID = 0;
    }
}
