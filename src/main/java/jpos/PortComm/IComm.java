package jpos.PortComm;

import jpos.PortComm.events.DataUpdateListener;
import jpos.PortComm.events.InputErrorListener;
import jpos.PortComm.events.LineStatusListener;
import jpos.PortComm.events.OutputEmptyListener;
import jpos.PortComm.events.OutputEndListener;
import jpos.PortComm.events.OutputErrorListener;
import jpos.PortComm.events.PowerStatusListener;
import jpos.services.POSPrinterService12;

/**
 **************************************************************************************************
 * FileName：IComm.java
 * 
 * Func：This is common interface for port
 * 
 **************************************************************************************************
 **/
public interface IComm
{
	// to clear the read and write buffer related to this port
	public void clearPortBuffer();
	// methods for inserting the byte array output data in to the internal buffer
	public void writeData(Object eventObject, byte[] data, int length) throws CommControlException;
	/**
	 * Overloads add an offset into data, plus the resetTimer and scheduling flags; length is the
	 * number of bytes to take.
	 */
	public void writeData(Object eventObject, byte[] data, int length, boolean resetTimer, boolean scheduling) throws CommControlException;
	public void writeData(Object eventObject, byte[] data, int offset, int length) throws CommControlException;
	public void writeData(Object eventObject, byte[] data, int offset, int length, boolean resetTimer) throws CommControlException;
	public void writeData(Object eventObject, byte[] data, int offset, int length, boolean resetTimer, boolean scheduling ) throws CommControlException;
	// a method for reading data from the port into byte array.
	public byte[] ReadData() throws CommControlException;
	// methods for locking, unlocking and clearing the output data of a lock object
	public void reserveLockWriteData( Object lockObject ) throws CommControlException;
	/**
	 * Locking is keyed by the caller's lock object, so reserve, lock, unlock and clear must all be
	 * given that same object.
	 */
	public void lockWriteData( Object lockObject ) throws CommControlException;
	public void unlockWriteData( Object lockObject ) throws CommControlException;
	public void clearWriteData( Object lockObject ) throws CommControlException;
	public void clearWriteData( Object lockObject, int portID ) throws CommControlException;
	// a method for clearing the port's physical input buffer
	public void clearReadData() throws CommControlException;
	// a method for getting the status of the line
	public boolean getLineStatus(int statusLine) throws CommControlException;
	// a method for getting the configured baud rate for this port if available.
	public int getBaudRate();

	// method for binding the serial device object with the comm device object
	public void setPairDevice(POSPrinterService12 device);
	// method for serial device to get the paired comm device object
	public POSPrinterService12 getPairDevice();
	// method to check if the port is alive
	public boolean isAlive();
	// method to close the port
	public void portClose() throws CommControlException;
	// method to add and remove modem status listener from a comm device object
	public void addLineStatusListener(LineStatusListener listener, int statusLine);
	public void removeLineStatusListener(LineStatusListener listener, int statusLine);
	// method to add and remove power status listener from a comm device object
	public void addPowerStatusListener(PowerStatusListener listener);
	/**
	 * EnetComm accepts power and line status listeners but never stores them.
	 */
	public void removePowerStatusListener(PowerStatusListener listener);
	// method to add and remove data update listener from a comm device object
	public void addDataUpdateListener(DataUpdateListener listener);
	/**
	 * EnetComm also removes data update listeners through a removePowerStatusListener overload
	 * that takes a DataUpdateListener.
	 */
	public void removeDataUpdateListener(DataUpdateListener listener);
	// method to add and remove data input error listener from a comm device object
	public void addInputErrorListener(InputErrorListener listener);
	public void removeInputErrorListener(InputErrorListener listener);
	// method to add and remove data output error listener from a comm device object
	public void addOutputErrorListener(OutputErrorListener errorListener);
	public void removeOutputErrorListener(OutputErrorListener errorListener);
	// method to add and remove data output empty listener from a comm device object
	public void addOutputEmptyListener(OutputEmptyListener listener);
	public void removeOutputEmptyListener(OutputEmptyListener listener);
	// method to add and remove data output end listener from a comm device object
	public void addOutputEndListener(OutputEndListener listener);
	public void removeOutputEndListener(OutputEndListener listener);
}
