/*
 * A counter whose three methods all lock the instance, so increments and decrements from different
 * threads are never lost.
 */
package jpos.PortComm;

public class OpenCount{

    public OpenCount()
    {
        GPrinter_openCount = 0;
    }

    public synchronized int getValue()
    {
		return(GPrinter_openCount);
    }

    public synchronized void increment()
    {
    	GPrinter_openCount++;
	}

    public synchronized void decrement()
    {
    	GPrinter_openCount--;
	}

	private int GPrinter_openCount;

}
