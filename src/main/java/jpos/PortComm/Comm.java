package jpos.PortComm;

import java.io.OutputStream;
import java.util.Vector;

import jpos.JposConst;
import jpos.PortComm.events.DataUpdateListener;
import jpos.PortComm.events.InputErrorListener;
import jpos.PortComm.events.OutputEmptyListener;
import jpos.PortComm.events.OutputEndListener;
import jpos.PortComm.events.OutputErrorListener;
import jpos.config.JposEntry;
import jpos.services.POSPrinterService12;

/**
 **************************************************************************************************
 * FileName：Comm.java
 * 
 * Func：Abstract base of the ports. Jobs written to a port are queued, and the port's output thread
 * hands them one at a time to the subclass's outputData while the port is open.
 * 
 **************************************************************************************************
 **/
public abstract class Comm implements IComm
{
	// how many portOpen calls share this object; the port closes when portClose brings it to 0
	protected OpenCount GPrinter_openCount = new OpenCount();
	protected String GPrinter_strPortName = null;
	// 0 serial, 1 parallel, 2 USB, 3 Ethernet, as in CommControl.portOpen
	protected int GPrinter_iPortType = -1;
	protected JposEntry GPrinter_JposEntry = null;
	// true while a job is being sent
	protected volatile boolean GPrinter_bOutputData = false;
	protected Object GPrinter_lockObject = null;
	// owner whose job being sent should stop
	protected volatile Object GPrinter_objClearFlag = null;
	protected POSPrinterService12 GPrinter_pairObject = null;
	protected Vector GPrinter_vOutputErrorListener = new Vector();
	protected Vector GPrinter_vOutputEmptyListener = new Vector();
	protected OutputStream GPrinter_objOutstream = null;
	// flow control polling interval and limit, in ms
	protected int GPrinter_iRetryWait = 100;
	protected int GPrinter_iTimeout = 5000;
	private volatile boolean GPrinter_bAlive = false;
	// started by the first job, so a port whose open failed leaves no thread behind
	private Thread GPrinter_outputThread = null;

	/**
	 * The output queue. getData waits for a job while the port is open, marks the job as being sent
	 * and hands it out; once the port is closed it returns null.
	 */
	protected OutputDataInfo GPrinter_outputInfo = new OutputDataInfo() {
		public synchronized OutputDataStructure getData()
		{
			while (getSize() == 0 && GPrinter_bAlive) {
				try {
					wait();
				} catch (InterruptedException e) { }
			}
			if (!GPrinter_bAlive)
				return null;
			GPrinter_bOutputData = true;
			return super.getData();
		}
	};

	public Comm()
	{
	}

	public Comm(String portName, JposEntry entry)
	{
		GPrinter_strPortName = portName;
		GPrinter_JposEntry = entry;
		GPrinter_bAlive = true;
	}

	private synchronized void startOutputThread()
	{
		if (GPrinter_outputThread != null)
			return;
		GPrinter_outputThread = new Thread("Comm output " + GPrinter_strPortName) {
			public void run()
			{
				while (GPrinter_bAlive) {
					try {
						outputData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		GPrinter_outputThread.setDaemon(true);
		GPrinter_outputThread.start();
	}

	// sends one queued job; blocks in GPrinter_outputInfo.getData() until there is one
	abstract void outputData() throws CommControlException;
	// what the port has received, or null
	abstract byte[] InputData() throws CommControlException;
	abstract void closeCommPort();
	abstract boolean checkFlowControl(int flowControl);
	abstract int getFlowControl();

	/**
	 * Queues all of data as one job; the int is the job's output id (callers pass 1, or the async
	 * job's OutputID), not a length.
	 */
	public void writeData(Object eventObject, byte[] data, int outputId) throws CommControlException
	{
		queue(eventObject, data, outputId);
	}

	public void writeData(Object eventObject, byte[] data, int length, boolean resetTimer, boolean scheduling) throws CommControlException
	{
		writeData(eventObject, data, 0, length, resetTimer, scheduling);
	}

	public void writeData(Object eventObject, byte[] data, int offset, int length) throws CommControlException
	{
		writeData(eventObject, data, offset, length, false, false);
	}

	public void writeData(Object eventObject, byte[] data, int offset, int length, boolean resetTimer) throws CommControlException
	{
		writeData(eventObject, data, offset, length, resetTimer, false);
	}

	/**
	 * Queues data[offset .. offset + length - 1] as one job. No timer or scheduling is kept here, so
	 * the two flags change nothing.
	 */
	public void writeData(Object eventObject, byte[] data, int offset, int length, boolean resetTimer, boolean scheduling) throws CommControlException
	{
		byte[] slice = new byte[length];
		System.arraycopy(data, offset, slice, 0, length);
		queue(eventObject, slice, 0);
	}

	private void queue(Object owner, byte[] data, int outputId) throws CommControlException
	{
		if (!GPrinter_bAlive)
			throw new CommControlException(JposConst.JPOS_E_CLOSED, "The port is closed");
		if (GPrinter_outputThread == null)
			startOutputThread();
		PortData portData = new PortData(data, outputId, true, getFlowControl());
		GPrinter_outputInfo.setData(new OutputDataStructure(owner, portData), false);
	}

	public byte[] ReadData() throws CommControlException
	{
		return InputData();
	}

	// what has arrived is read and dropped
	public void clearReadData() throws CommControlException
	{
		InputData();
	}

	public void reserveLockWriteData(Object lockObject) throws CommControlException
	{
		GPrinter_lockObject = lockObject;
	}

	public void lockWriteData(Object lockObject) throws CommControlException
	{
		GPrinter_lockObject = lockObject;
	}

	public void unlockWriteData(Object lockObject) throws CommControlException
	{
		if (GPrinter_lockObject == lockObject)
			GPrinter_lockObject = null;
	}

	/**
	 * Drops every job the owner still has queued, and stops its job being sent.
	 */
	public void clearWriteData(Object lockObject) throws CommControlException
	{
		clearWriteData(lockObject, 0);
	}

	/**
	 * Drops the owner's queued jobs with that output id (0: all of them), and stops its job being
	 * sent. The flag is set only while a job is being sent, since the port consumes it at the next
	 * job's start.
	 */
	public void clearWriteData(Object lockObject, int portID) throws CommControlException
	{
		GPrinter_outputInfo.removeID(lockObject, portID);
		if (GPrinter_bOutputData)
			GPrinter_objClearFlag = lockObject;
	}

	public void setPairDevice(POSPrinterService12 device)
	{
		GPrinter_pairObject = device;
	}

	public POSPrinterService12 getPairDevice()
	{
		return GPrinter_pairObject;
	}

	public boolean isAlive()
	{
		return GPrinter_bAlive;
	}

	/**
	 * Ends one portOpen. The last one lets the queued jobs go out (for up to GPrinter_iTimeout ms),
	 * stops the output thread, closes the device and drops the port from CommControl, so the next
	 * portOpen opens it again.
	 */
	public synchronized void portClose() throws CommControlException
	{
		if (!GPrinter_bAlive)
			return;
		GPrinter_openCount.decrement();
		if (GPrinter_openCount.getValue() > 0)
			return;
		long end = System.currentTimeMillis() + GPrinter_iTimeout;
		while ((GPrinter_outputInfo.getSize() > 0 || GPrinter_bOutputData) && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) { }
		}
		synchronized (GPrinter_outputInfo) {
			GPrinter_bAlive = false;
			GPrinter_outputInfo.notifyAll();
		}
		closeCommPort();
		CommControl.instance().portClose(GPrinter_iPortType, GPrinter_strPortName);
	}

	// Data update, input error and output end listeners: no port here reports to them through
	// these; EnetComm and USBWinComm keep their data update listeners themselves.
	public void addDataUpdateListener(DataUpdateListener listener)
	{
	}

	public void removeDataUpdateListener(DataUpdateListener listener)
	{
	}

	public void addInputErrorListener(InputErrorListener listener)
	{
	}

	public void removeInputErrorListener(InputErrorListener listener)
	{
	}

	public void addOutputErrorListener(OutputErrorListener errorListener)
	{
		if (!GPrinter_vOutputErrorListener.contains(errorListener))
			GPrinter_vOutputErrorListener.addElement(errorListener);
	}

	public void removeOutputErrorListener(OutputErrorListener errorListener)
	{
		GPrinter_vOutputErrorListener.removeElement(errorListener);
	}

	public void addOutputEmptyListener(OutputEmptyListener listener)
	{
		if (!GPrinter_vOutputEmptyListener.contains(listener))
			GPrinter_vOutputEmptyListener.addElement(listener);
	}

	public void removeOutputEmptyListener(OutputEmptyListener listener)
	{
		GPrinter_vOutputEmptyListener.removeElement(listener);
	}

	public void addOutputEndListener(OutputEndListener listener)
	{
	}

	public void removeOutputEndListener(OutputEndListener listener)
	{
	}
}
