/*
 * Extends the common port interface IComm with one extra call, hardwareReset, which takes no
 * arguments and returns nothing.
 */
package jpos.PortComm;

/**
 **************************************************************************************************
 * FileName：ICommForHWReset.java
 * 
 * Func：This is interface for comm device
 * 
 **************************************************************************************************
 **/
public interface ICommForHWReset extends IComm
{
	public void hardwareReset();
}
