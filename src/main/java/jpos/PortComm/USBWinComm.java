/*
 * Moves bytes between the JavaPOS layer and a device on a USB, parallel (LPT) or serial (COM) port
 * through native JNI methods. openDevice picks the port from a type string, records it in
 * GPrinter_iPortType (0 COM, 1 LPT, 2 USB), opens it, stores the serial number and firmware
 * version in Statistics and starts USBReadThread. outputData, closeCommPort and the read thread
 * all dispatch on that port type to the matching native call. sendArrayResults stores each reply,
 * sets the cover flag that gates outputData and notifies DataUpdateListeners, while the read
 * thread also inspects that stored reply. GPrinter_shouldContinue is the shared flag that stops
 * the thread.
 */
package jpos.PortComm;

import java.util.Enumeration;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.PortComm.events.DataUpdateEvent;
import jpos.PortComm.events.DataUpdateListener;
import jpos.PortComm.events.LineStatusListener;
import jpos.PortComm.events.PowerStatusListener;
import jpos.config.JposEntry;
import jpos.services.BasePrinterService;
import jpos.services.Statistics;

public class USBWinComm extends Comm
{
    /**
     * Value returned by the native open call for the chosen port; openDevice goes on only when it
     * equals 1.
     */
    protected long GPrinter_usbWinDeviceHandle = 0;
    protected long GPrinter_lastReadResult = 0;
    /**
     * Volatile so the read thread, which checks it on each pass, sees closeCommPort clearing it.
     */
    protected volatile boolean GPrinter_shouldContinue = true;
    protected Vector GPrinter_vDataAvailableListener = null;
    protected int GPrinter_iOutMaxLen = 255;
    int result = 0;
    static byte pows = 0;
    int arraySize = -1;
    /**
     * Copy of the last reply taken by sendArrayResults; the read thread checks its first byte
     * while Chk_PI is 1.
     */
    byte arrayResults[];
    /**
     * Gates outputData: while false, queued data is taken from the queue but not written.
     * sendArrayResults sets it from the first byte of each reply.
     */
    boolean cover = true;
    int MyarraySize = -1;
    String SymbName_Endpoints = null;
    byte MyarrayResults[];
    Boolean Mylock = new Boolean(true);
    byte readGSNByte[] ={0x06};
    /**
     * When false, the read thread makes no USB reads; LPT and COM reads do not depend on it.
     */
    public static boolean bidirection_support=false;
    public USBWinComm()
    {
    }
    /**
     * Loads the native library that matches the JVM data model: "32" loads GPrinterDLLx86 and "64"
     * loads GPrinterDLLx64. Any other or missing value loads nothing and leaves the native methods
     * unlinked.
     */
    public USBWinComm(boolean loadDLL)
    {
   		if(loadDLL)
   		{
       			String strJREArch = System.getProperty("sun.arch.data.model");
                if( strJREArch != null && strJREArch.equals("32") )
    				System.loadLibrary("GPrinterDLLx86");
                else if( strJREArch != null && strJREArch.equals("64") )
    				System.loadLibrary("GPrinterDLLx64");
    	}
    }
   
    
    /**
     * Opens the port at once, using the entry's PortName property. GPrinter_strPortName is not
     * assigned when openDevice throws.
     */
    public USBWinComm(String deviceName, JposEntry jposEntry, String strPortType) throws CommControlException, JposException
    {
        super(deviceName, jposEntry);
        String strPortName = (String)jposEntry.getPropertyValue("PortName");
        openDevice(deviceName,strPortName,strPortType);
        GPrinter_strPortName = deviceName;
    }
    /**
     * Reads PID from GPrinter_JposEntry before checking the type, so that entry must already be
     * set. The type is matched case-insensitively. A type matching none of the three names leaves
     * the handle at its earlier value, 0 on a new object, and so ends in the exception below.
     */
    public void openDevice(String deviceName, String strPortName, String strPortType) throws CommControlException,
            JposException
    {
    	String strDeviceName = deviceName;
        String PID = (String)GPrinter_JposEntry.getPropertyValue("PID");
        deviceName = deviceName+"#"+PID;
        if(strPortType.equalsIgnoreCase("USBWinComm"))
        {
        	// The USB branch loads no library itself, so the native library must already be
        	// loaded, for example through USBWinComm(true). PID and strPortName pick the device,
        	// and Mylock is passed to the native open.
        	GPrinter_iPortType =2;
            GPrinter_usbWinDeviceHandle = openUSBDevice(PID, strPortName,Mylock);
        }
        else if( strPortType.equalsIgnoreCase("LptComm"))
        {
        	// The LPT and COM branches load the library themselves before opening. The LPT device
        	// is opened by the name exactly as given.
        	GPrinter_iPortType =1;
            String strJREArch = System.getProperty("sun.arch.data.model");
            if( strJREArch != null && strJREArch.equals("32") )
            {
            	
    				System.loadLibrary("GPrinterDLLx86");
    		  }
            else if( strJREArch != null && strJREArch.equals("64") )
            {
    				System.loadLibrary("GPrinterDLLx64");
    				
    		}
           	GPrinter_usbWinDeviceHandle = openLPTDevice(strDeviceName);
	    }
        else if( strPortType.equalsIgnoreCase("SerialComm"))
        {
        	GPrinter_iPortType =0;
            String strJREArch = System.getProperty("sun.arch.data.model");
            if( strJREArch != null && strJREArch.equals("32") )
            {
            	
    				System.loadLibrary("GPrinterDLLx86");
    		}
            else if( strJREArch != null && strJREArch.equals("64") )
            {
    				System.loadLibrary("GPrinterDLLx64");
    		}
            // The Win32 device prefix opens the name as a device path, so "COM3" becomes \\.\COM3.
            GPrinter_usbWinDeviceHandle = openCOMDevice("\\\\.\\"+strDeviceName);
	    	// A missing or non-numeric baudRate property is swallowed and setBaudRate is not
	    	// called. Its result is only printed.
	    	try { 
	    		int baudrate = Integer.parseInt((String)this.GPrinter_JposEntry.getPropertyValue("baudRate")); 
				long ret_res = setBaudRate(baudrate);
				System.out.println("baudrate: "+baudrate + " res:"+ret_res);
	    	}catch (Exception e) 
	    	{ 
	    	}
	    	try { 
	    		int parity = Integer.parseInt((String)this.GPrinter_JposEntry.getPropertyValue("parity"));
	    	}catch (Exception e) 
	    	{ 
	    	}
	    	try { 
	    		int dataBits = Integer.parseInt((String)this.GPrinter_JposEntry.getPropertyValue("dataBits"));
	    	}catch (Exception e) 
	    	{ 
	    	}
	    	try { 
	    		int stopBits = Integer.parseInt((String)this.GPrinter_JposEntry.getPropertyValue("stopBits"));
	    	}catch (Exception e) 
	    	{ 
	    	}
	    	try { 
	    		String flow = (String)this.GPrinter_JposEntry.getPropertyValue("flowControl");
	    		
	    		if (flow.equals("Xon/Xoff") || flow.equals("hardware"))
	    		{
	    		}
	    	}catch (Exception e) 
	    	{ 
	    	}
	    }
        // Only a handle of exactly 1 gets past this point; any other value throws JposException
        // with JPOS_E_ILLEGAL. The statistics and the read thread therefore start only after a
        // successful open.
        if (GPrinter_usbWinDeviceHandle != 1)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device was not claimed-");
        }
        if (GPrinter_usbWinDeviceHandle == 0)
        {
            throw new CommControlException("Can not open the device");
        }
        else
        {
    	   // Serial number and firmware version go into static Statistics fields, which every
    	   // instance shares. They are read before the read thread starts.
    	   Statistics.strSerialNumber = getSerialNo();
    	   Statistics.strFirmwareVersion = getFirmwareVer();
           startInputThread();
        }
    }
    /**
     * Resets the stop flag first so the port can be reopened after closeCommPort. Each call starts
     * another thread.
     */
    public void startInputThread()
    {
        GPrinter_shouldContinue = true;
        new USBReadThread().start();
    }
    byte[] InputData() throws CommControlException
    {
        return "_gprinter".getBytes();
    }
    /**
     * Polls the device until GPrinter_shouldContinue is cleared. Each pass checks Chk_PI first and
     * then Intializeenable; when neither applies, the loop spins without reading. Reads dispatch
     * on the port type, and USB reads happen only when bidirection_support is true.
     */
    class USBReadThread extends Thread
    {
        public void run()
        {
            byte[] readDataBytes = {0x1d, 0x61, 2};
            // This local lock hides the outer Mylock, so the native reads here get a different
            // object from the one passed to openUSBDevice.
            Boolean Mylock = new Boolean(true);
            while(GPrinter_shouldContinue)
            {
            	if(BasePrinterService.Chk_PI == 1)
	                {
	                	byte[] readDataBytes2 = {0x20, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00};
    	                if(GPrinter_iPortType==2 && bidirection_support)
    	                {
    	                GPrinter_lastReadResult = readUSBData(readDataBytes2, Mylock);
    	                }
    	                else if(GPrinter_iPortType==1)
    				{
    					GPrinter_lastReadResult = readLPTData(readDataBytes2, Mylock);
    				}
    				else if( GPrinter_iPortType ==0)
    				{	
    					GPrinter_lastReadResult = readCOMData(readDataBytes2, Mylock);
    				}
    				
    	                // Checks the reply last stored by sendArrayResults, once there is one. A first
    	                // byte of 0x5D sets Chk_PI to 2 and ends this branch on later passes.
    	                if(arrayResults != null && arrayResults[0]==0x5D)
    	                {
    	                	BasePrinterService.Chk_PI = 2;
    	                }
    	                continue;
            	}
            	if(BasePrinterService.Intializeenable )
                {
	            	if(GPrinter_iPortType==2 && bidirection_support)
	            	{
	                GPrinter_lastReadResult = readUSBData(readDataBytes, Mylock);
	            	}
	        		else if(GPrinter_iPortType==1)
				{
					GPrinter_lastReadResult = readLPTData(readDataBytes, Mylock);
				}
				else if( GPrinter_iPortType ==0)
				{	
					GPrinter_lastReadResult = readCOMData(readDataBytes, Mylock);
				}
				continue;
                } 
            	
            }
        }
    }
    /**
     * Creates the listener list lazily. Adding a listener that is already present does nothing, so
     * each listener is told once per reply.
     */
    public void addDataUpdateListener(DataUpdateListener dataUpdatelistener)
    {
        if (GPrinter_vDataAvailableListener == null)
            GPrinter_vDataAvailableListener = new Vector();
        if (!GPrinter_vDataAvailableListener.contains(dataUpdatelistener))
            GPrinter_vDataAvailableListener.addElement(dataUpdatelistener);
    }
    /**
     * Removing a listener that was never added, or before any was added, does nothing.
     */
    public void removeDataUpdateListener(DataUpdateListener dataUpdatelistener)
    {
        if (GPrinter_vDataAvailableListener != null && GPrinter_vDataAvailableListener.contains(dataUpdatelistener))
        {
            GPrinter_vDataAvailableListener.removeElement(dataUpdatelistener);
            GPrinter_vDataAvailableListener.trimToSize();
        }
    }
    /**
     * Power and line status listeners are accepted and dropped; no such events are raised here.
     */
    public void removePowerStatusListener(PowerStatusListener powerstatuslistener)
    {
    }

    public void addPowerStatusListener(PowerStatusListener powerstatuslistener)
    {
    }

    public void removeLineStatusListener(LineStatusListener linestatuslistener, int type)
    {
    }

    public void addLineStatusListener(LineStatusListener linestatuslistener, int type)
    {
    }

    /**
     * Returns -1 whatever rate setBaudRate was given.
     */
    public int getBaudRate()
    {
        return -1;
    }

    /**
     * Reports true for every line status type.
     */
    public boolean getLineStatus(int type) throws CommControlException
    {
        return true;
    }

    public void clearPortBuffer()
    {
    }
    /**
     * Clears the stop flag before closing, so the read thread leaves its loop after its current
     * pass. It returns without waiting for the thread. Close failures are printed, not thrown.
     */
    public void closeCommPort()
    {
       try
        {
            GPrinter_shouldContinue = false;
			if(GPrinter_iPortType ==1)
			{
				closeLPTDevice(); 
			}else if(GPrinter_iPortType ==2){
				closeUSBDevice(); 
			}else if( GPrinter_iPortType ==0)
			{	
				closeCOMDevice(); 
			}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    /**
     * Takes one queued entry from GPrinter_outputInfo and writes its bytes to the open port.
     * GPrinter_bOutputData stays true during the write and is cleared afterwards, also when the
     * queue gave null.
     */
    void outputData()
        throws CommControlException
    {
        int index = 0;
        OutputDataStructure outputdatastructure = GPrinter_outputInfo.getData();
        if(outputdatastructure != null)
        {
            GPrinter_bOutputData = true;
            Object obj = (outputdatastructure.GPrinter_Obj);
            PortData portdata = (PortData)outputdatastructure.GPrinter_PortData;
            byte byteArray[] = portdata.getByteData();
            int ID = portdata.getOutputID();
            boolean response =  (portdata.getResponse());
            int buffLen = byteArray.length;
            // While cover is false the entry has already been removed from the queue, so its data
            // is dropped rather than kept.
            if(cover)
            {
				if(GPrinter_iPortType ==1)
				{
					writeLPTData(byteArray); 
				}else if(GPrinter_iPortType ==2){
					writeUSBData(byteArray); 
				}else if( GPrinter_iPortType ==0)
				{	
					writeCOMData(byteArray); 
				}
            }
        }
        GPrinter_bOutputData = false;
    }
    
    /**
     * Accepts any flow control value; getFlowControl returns -1 regardless.
     */
    boolean checkFlowControl(int flowControl)
    {
        return true;
    }

    int getFlowControl()
    {
        return -1;
    }
  
    /**
     * The open methods return the handle value that openDevice checks. The reads take the request
     * buffer and a lock object. All of these need the native library loaded first.
     */
    public native long openUSBDevice(String usb_name, String path, Boolean Mylock);
    native long readUSBData(byte[] byteArray, Boolean Mylock);
    native int writeUSBData(byte[] byteArray);
    native void closeUSBDevice();
    
    public native long openLPTDevice(String deviceName);
    native int writeLPTData(byte[] byteArray);
    native long readLPTData(byte[] byteArray, Boolean Mylock);
    native void closeLPTDevice();


    public native long openCOMDevice(String deviceName);
    native int writeCOMData(byte[] byteArray);
    native long readCOMData(byte[] byteArray, Boolean Mylock);
    native void closeCOMDevice();
    
    public native String[] getUSBDevices(String deviceName);
 // To Getting Set Baudrate
    public native long setBaudRate(int baudRate);
    public native long setParity(int parity);
    public native long setFlowControl(String flowControl);
    public native long setStopBit(int stopBit);
    public native long setDataBit(int dataBit);
    /**
     * openDevice calls this once the device is open, to fill Statistics.
     */
    public native String getSerialNo();
    public native String getFirmwareVer();
    /**
     * Stores a copy of a device reply and hands it to every DataUpdateListener. A first byte of
     * 0x3c sets cover to false, which stops outputData from writing; any other first byte sets it
     * to true. A null or empty array throws; the exception is printed and arraySize set to -1, so
     * no listener is told.
     */
    public void sendArrayResults(byte[] results)
    {
    	try {
        	//Checking for Cover open result
	    		if(results[0] == 0x3c)
	    			cover = false;
	    		else
	    			cover = true;
	    		arraySize = results.length;
	    		arrayResults = new byte[results.length];
	    		System.arraycopy(results, 0, arrayResults, 0, arraySize);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		arraySize = -1;
    	}
        // Listeners get the stored arrayResults array itself, and all of them share one event that
        // carries GPrinter_lockObject. The arraySize check skips notification after a failed copy.
        if(arraySize > 0 && GPrinter_vDataAvailableListener != null && !GPrinter_vDataAvailableListener.isEmpty())
        {
            Enumeration<?> enum1 = GPrinter_vDataAvailableListener.elements();
            DataUpdateEvent dataupdateevent = new DataUpdateEvent(this, arrayResults, GPrinter_lockObject);
            while(enum1.hasMoreElements()) 
            {
                DataUpdateListener dataUpdatelistener = (DataUpdateListener)enum1.nextElement();
                dataUpdatelistener.dataUpdateAvailable(dataupdateevent);
            }
        }
    }
    /**
     * Keeps a copy of the bytes and decodes it into SymbName_Endpoints with the platform default
     * charset. A null array prints the exception and leaves the fields as they were.
     */
    public void sendOpenResults(byte[] results)
    {
    	try {
        			MyarraySize = results.length;
        			MyarrayResults = new byte[results.length];
        			System.arraycopy(results, 0, MyarrayResults, 0, MyarraySize);
        			SymbName_Endpoints  = new String(MyarrayResults);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    /**
     * Writes through the USB native call whatever the port type is, and ignores the cover flag.
     */
    public void ImageData(byte[] imagedata)
    {
    	writeUSBData(imagedata);
    }

}
