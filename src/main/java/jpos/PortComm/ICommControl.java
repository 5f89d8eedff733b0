package jpos.PortComm;

import jpos.config.JposEntry;

/**
 **************************************************************************************************
 * FileName：ICommControl.java
 * 
 * Func：This is interface for the port controller
 * 
 **************************************************************************************************
 **/
public interface ICommControl
{
	// returns a comm object for the specified port
	public Object portOpen(int portType, String portName, JposEntry entry) throws CommControlException;
}
