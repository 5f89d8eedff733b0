/*
 * Event describing a line status: its type, a boolean value and an optional asb integer.
 */
package jpos.PortComm.events;

public class LineStatusEvent extends CommControlEvent
{

    public LineStatusEvent(Object source, int type, boolean value)
    {
        super(source);
        asb = 0;
        this.type = type;
        this.value = value;
    }

    /**
     * The asb argument overwrites the 0 set just above; the three-argument constructor leaves asb
     * at 0.
     */
    public LineStatusEvent(Object source, int type, boolean value, int asb)
    {
        super(source);
        this.asb = 0;
        this.type = type;
        this.value = value;
        this.asb = asb;
    }

    public int getASB()
    {
        return asb;
    }

    public boolean getValue()
    {
        return value;
    }

    public int getType()
    {
        return type;
    }

    protected boolean value;
    protected int type;
    protected int asb;

    {
        value = false;
        type = 0;
        asb = 0;
    }
}
