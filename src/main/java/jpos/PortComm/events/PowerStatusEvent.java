/*
 * Event carrying a value and an index. The index is set to 0 and then to iIdx, so the argument
 * always wins.
 */
package jpos.PortComm.events;

public class PowerStatusEvent extends CommControlEvent {
	public PowerStatusEvent(Object obj, int value, int iIdx) {
		super(obj);
		iIndex = 0;
		this.value = value;
		iIndex = iIdx;
	}

	public int getValue() {
		return value;
	}

	public int getIndex() 
	{
		return iIndex;
	}

	protected int value;
	protected int iIndex;

	{
		value = 0;
		iIndex = 0;

	}

}
