/*
 * Extends IComm for serial ports with a switch that turns flow control on or off; a failure is
 * reported as CommControlException.
 */
package jpos.PortComm;

/**
 **************************************************************************************************
 * FileName：ISerialComm.java
 * 
 * Func：This is interface for serial comm device
 * 
 **************************************************************************************************
 **/
public interface ISerialComm extends IComm
{
	public void setFlowControl( boolean flowControl ) throws CommControlException;
}
