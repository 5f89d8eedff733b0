/*
 * Holds per-device configuration: category, class name, logical and physical names, timing values
 * and flags. Its accessors are protected, so only this package or subclasses can read or change
 * the values. Each setter stores its argument as given. Several setters declare JposException
 * although their bodies never throw it. Implementing JposConst makes that interface's constants
 * usable here without qualification.
 */
package jpos.services;

import jpos.JposConst;
import jpos.JposException;

public class JposSettings implements JposConst{
	
	private String deviceCatagory;
	
	private String deviceClassName;
	
	private String logicalDeviceName;
	
	private String physicalDeviceDescription;
	
	private String physicalDeviceName;
	
	/**
	 * The timing values are kept as plain longs. No unit conversion or range check is applied, so
	 * zero or negative values are stored unchanged.
	 */
	private long statusTimeDelay;
	
	private long statusTimeout;
	
	private long timeout;
	
	private long errorResponseTimeout;
	
	private boolean capRecRaster;
	
	private boolean capLogoStore;
	
	private boolean drawerOpenedOnSignalLow;
	
	private String firmwareNameToMatch;
	
	private String memorySwitchSetting;
	
	
	/**
	 *  并口打印机是否使用等待工作站方法
	 * */
	private boolean doWaitForFitStation =true;
	
	protected String getDeviceCatagory() {
		return this.deviceCatagory;
	}

	protected void setDeviceCatagory(String deviceCatagory_) throws JposException {
		this.deviceCatagory = deviceCatagory_;
	}
	
	protected String getDeviceClassName() {
		return this.deviceClassName;
	}

	protected void setDeviceClassName(String deviceClassName_) throws JposException {
		this.deviceClassName = deviceClassName_;
	}
	
	protected long getStatusTimeDelay() {
		return this.statusTimeDelay;
	}

	protected void setStatusTimeDelay(long statusTimeDelay_) throws JposException {
		this.statusTimeDelay = statusTimeDelay_;
	}
	
	protected long getStatusTimeout() {
		return this.statusTimeout;
	}

	protected void setStatusTimeout(long statusTimeout_) throws JposException {
		this.statusTimeout = statusTimeout_;
	}
	
	protected long getTimeout() {
		return this.timeout;
	}

	protected void setTimeout(long timeout_) throws JposException {
		this.timeout = timeout_;
	}
	
	protected long getErrorResponseTimeout() {
		return this.errorResponseTimeout;
	}
	
	/**
	 * Unlike the other timing setters, this one declares no JposException.
	 */
	protected void setErrorResponseTimeout(long errorResponseTimeout_) {
		this.errorResponseTimeout = errorResponseTimeout_;
	}
	
	protected String getLogicalDeviceName() {
		return this.logicalDeviceName;
	}

	protected void setLogicalDeviceName(String logicalDeviceName_) {
		this.logicalDeviceName = logicalDeviceName_;
	}
	
	protected String getPhysicalDeviceDescription()
	{
		return this.physicalDeviceDescription;
	}

	/**
	 * This setter writes physicalDeviceDescription, which getPhysicalDeviceDescription returns,
	 * even though its name differs from the field's.
	 */
	protected void setProductDescription(String productDescription_)
	{
		this.physicalDeviceDescription = productDescription_;
	}

	protected String getPhysicalDeviceName()
	{
		return this.physicalDeviceName;
	}

	/**
	 * Likewise, this setter fills physicalDeviceName for getPhysicalDeviceName.
	 */
	protected void setProductName(String productName_)
	{
		this.physicalDeviceName = productName_;
	}
	
	protected boolean getDrawerOpenedOnSignalLow()
	{
		return this.drawerOpenedOnSignalLow;
	}
	
	protected void setDrawerOpenedOnSignalLow(boolean drawerOpenedOnSignalLow_)
	{
		this.drawerOpenedOnSignalLow =  drawerOpenedOnSignalLow_;
	}
	
	/**
	 * The flag starts as true, so only passing false here changes it. This class provides no
	 * getter for it.
	 */
	protected void setDoWaitForFitStation(boolean doWaitForFitStation_) {
		this.doWaitForFitStation = doWaitForFitStation_;
	}
}
