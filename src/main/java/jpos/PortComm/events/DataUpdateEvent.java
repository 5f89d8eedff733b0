/*
 * Event that carries a device reply to DataUpdateListeners, together with the lock object the
 * sender passes in.
 */
package jpos.PortComm.events;

public class DataUpdateEvent extends CommControlEvent
{

    public DataUpdateEvent(Object source, byte data[], Object lockedObject)
    {
        super(source);
        // The initializer block runs before this body, so lastData starts at -1, not 0. The data
        // array is kept by reference, not copied.
        this.lastData = -1;
        this.data = data;
        this.lockedObject = lockedObject;
    }

    public byte[] getData()
    {
        return data;
    }

    public Object getLockedObject()
    {
        return lockedObject;
    }

    public byte getLastData()
    {
        return lastData;
    }

    public void setLastData(byte lastData)
    {
        this.lastData = lastData;
    }

    protected byte data[];
    protected Object lockedObject;
    protected byte lastData;

    {
        data = null;
        lockedObject = null;
        lastData = 0;
    }
}
