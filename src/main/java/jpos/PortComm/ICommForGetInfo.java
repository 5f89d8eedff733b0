/*
 * Extends the common port interface IComm with one extra query, getUIBConfig, whose int result
 * each implementing port supplies.
 */
package jpos.PortComm;

/**
 **************************************************************************************************
 * FileName：ICommForGetInfo.java
 * 
 * Func：This is interface for comm device
 * 
 **************************************************************************************************
 **/
public interface ICommForGetInfo extends IComm
{
	public int getUIBConfig();
}
