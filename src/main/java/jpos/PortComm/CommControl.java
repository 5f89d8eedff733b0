package jpos.PortComm;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import jpos.config.JposEntry;

/**
 **************************************************************************************************
 * FileName：CommControl.java
 * 
 * Func：This is the general controller of ports which ports's control all talks here
 * 
 **************************************************************************************************
 **/
public class CommControl implements CommConst, ICommControl
{
	/**
	 * Created once when the class loads, so instance() always returns this object and the
	 * constructor runs only once per class loader.
	 */
	private static CommControl GPrinter_instance = new CommControl(); // instance of the class. singleton
	protected static Vector GPrinter_USBInfo = new Vector(0);
	private Vector GPrinter_seriVector = null;		// to keep track of serial objects
	private Vector GPrinter_lptVector = null;		// keep track of lpt objects
	private Vector GPrinter_USBVector = null;
	private Vector GPrinter_EnetVector = null;
	protected Vector GPrinter_WirelessVector = null;
	
	/**
	 * Set true by every successful portOpen and false by every portClose, whatever the type or
	 * name, so it reflects only the last call and not how many ports are open.
	 */
	public boolean bAlreadyOpened = false;

	/**
     * This class is meant to store the port and port names in the portVector for look up. It is used by portOpen().
     * --Read comment in portOpen and portClose.
     */
	class PortHashTable
	{
		/**
		 * A stored null name would make later lookups in the same list throw NullPointerException,
		 * since each lookup calls equals on the stored name.
		 */
		public String portName = null;
		public Comm portObject = null;
    }

	/**
	 * Each port type gets its own list of name-to-object pairs, which start empty; portOpen reads
	 * and adds to them and portClose removes from them.
	 */
	protected CommControl()
	{
		// create vector only if it has not been created
		if(GPrinter_seriVector == null)
			GPrinter_seriVector = new Vector(0);
		if(GPrinter_lptVector == null)
			GPrinter_lptVector = new Vector(0);
		if(GPrinter_USBVector == null)
			GPrinter_USBVector = new Vector(0);
		if(GPrinter_EnetVector == null)
			GPrinter_EnetVector = new Vector(0);
		if(GPrinter_WirelessVector == null)
			GPrinter_WirelessVector = new Vector(0);
			

		GPrinter_seriVector.setSize(0);
		GPrinter_lptVector.setSize(0);
		GPrinter_USBVector.setSize(0);
		GPrinter_EnetVector.setSize(0);
		GPrinter_WirelessVector.setSize(0);
		
		
	}

	/**
     * This is the method used to get the singleton instance within the classloader.
     */
	public static synchronized CommControl instance()
	{
		return GPrinter_instance;
	}

	/**
	 * initializes an available CommPort and returns it.
	 */

    public synchronized Object portOpen(int portType, String portName, JposEntry entry) throws CommControlException
	{
		// Port types are 0 serial, 1 parallel, 2 USB, 3 Ethernet and 5 wireless; any other value,
		// including 4, throws CommControlException(1001). Every successful call raises the
		// returned object's open count by one.
		int index = 0;
		PortHashTable portHash = null;
		Comm comm = null;
		
		boolean found = false;

	// Names match with String.equals, so names that differ only in case get separate objects.
	if(portType == 0)	// serial case
		{
		// look in the vector for the stored port names
		for(index = 0; index < GPrinter_seriVector.size(); index++)
			{
			portHash = (PortHashTable)GPrinter_seriVector.elementAt(index);

			// if the entry is found, break, a handle to the existing comm object will be used
			if(portHash.portName.equals(portName))
				{
				found = true;
				break;
				}
			}

		// if the port object is not found, create a new Comm instance
		if(!found)
			{
			// Serial ports are also served by USBWinComm, which is given its role by the third
			// argument.
			try{comm = new USBWinComm(portName, entry, "SerialComm");}
			catch(Exception e)
				{
					e.printStackTrace();
				// A CommControlException from the constructor keeps its own code; any other
				// failure becomes code -1. Either way no entry is stored.
				if(e instanceof CommControlException)
					throw (CommControlException)e;
				else
					throw new CommControlException(-1);
				}

			// create and store port and portname pair in the vector and incr. open count
			// this is for look up in future
			
			portHash = new PortHashTable();
			portHash.portName = portName;
			portHash.portObject = comm;
			GPrinter_seriVector.addElement(portHash);
			}
		else // the object is found
			{
			portHash = (PortHashTable)GPrinter_seriVector.elementAt(index);
			comm = portHash.portObject;
			}
		// The count rises on both the new and the reused path; portClose in this class never
		// lowers it.
		comm.GPrinter_openCount.increment();
		GPrinter_instance.bAlreadyOpened = true;
		return comm;
	}

	else if(portType == 1)	// parallel case
		{
		// look in the vector for the stored port names
		for(index = 0; index < GPrinter_lptVector.size(); index++)
			{
			portHash = (PortHashTable)GPrinter_lptVector.elementAt(index);

			// if the entry is found, break, a handle to the existing comm object will be used
			if(portHash.portName.equals(portName))
				{
				found = true;
				break;
				}
			}

		// if the port object is not found, create a new Comm instance
		if(!found)
			{
			// Parallel ports also use USBWinComm, with the role given as the third argument.
			try{comm = new USBWinComm(portName, entry, "LptComm");}
			catch(Exception e)
				{
					e.printStackTrace();
				// As for serial ports: no entry is stored for a port that did not open.
				if(e instanceof CommControlException)
					throw (CommControlException)e;
				else
					throw new CommControlException(-1);
				}

			// create and store port and portname pair in the vector and incr. open count
			// this is for look up in future
			portHash = new PortHashTable();
			portHash.portName = portName;
			portHash.portObject = comm;
			GPrinter_lptVector.addElement(portHash);
			}
		else // the object is found
			{
			portHash = (PortHashTable)GPrinter_lptVector.elementAt(index);
			comm = portHash.portObject;
			}
		comm.GPrinter_openCount.increment();
		GPrinter_instance.bAlreadyOpened = true;
		return comm;
	}

	else if(portType == 2)	// USB case
		{ 
		// True only when os.name contains "window" in any case.
		boolean	 b_isWindows = false;
		
				// on Windows load the native library matching the JRE architecture
				String osName = System.getProperty("os.name");
				osName=osName.toLowerCase();
				if(osName.indexOf("window")!=-1)
				{
					b_isWindows = true;
					// sun.arch.data.model gives the JVM's bit width. If it is missing or is
					// neither 32 nor 64, no library is loaded. A failed load throws
					// UnsatisfiedLinkError, which is an Error, so no catch in portOpen handles it.
					String strJREArch = System.getProperty("sun.arch.data.model");
					if (strJREArch != null && strJREArch.equals("32"))
						System.loadLibrary("GPrinterDLLx86");
					else if (strJREArch != null && strJREArch.equals("64"))
						System.loadLibrary("GPrinterDLLx64");	
				}
				else
					b_isWindows = false;
		// look in the vector for the stored port names
		for(index = 0; index < GPrinter_USBVector.size(); index++)
			{
			portHash = (PortHashTable)GPrinter_USBVector.elementAt(index);

			// a stored entry is not reused, a new comm object is always created
			if(portHash.portName.equals(portName))
				{
				// As a result the list can hold several entries with the same name, and portClose
				// removes only the first of them.
				found = false;
				break;
				}
			}

		// if the port object is not found, create a new Comm instance
		if(!found)
		{
		try{
				// Class.forName only checks that the class can be loaded, and a missing class ends
				// as code -1. USBWinComm is built on both branches.
				if(b_isWindows == false)
				{
					Class.forName("jpos.PortComm.LinUSBComm");
				}
				else 
				{
					Class.forName("jpos.PortComm.USBWinComm");
				}
				comm = new USBWinComm(portName, entry, "USBWinComm");
		   }
		    catch(Exception e)
					{
						e.printStackTrace();
					// Every failure here is reported as code -1, including a CommControlException
					// from the constructor.
					throw new CommControlException(-1);
					}
			// create and store port and portname pair in the vector and incr. open count
			// this is for look up in future
			portHash = new PortHashTable();
			portHash.portName = portName;
			portHash.portObject = comm;
			GPrinter_USBVector.addElement(portHash);
			}
		else // the object is found
			{
			portHash = (PortHashTable)GPrinter_USBVector.elementAt(index);
			comm = portHash.portObject;
			}
		comm.GPrinter_openCount.increment();
		GPrinter_instance.bAlreadyOpened = true;
		return comm;
	}

	else if(portType == 3)	// ethernet case
		{
		// look in the vector for the stored port names
		for(index = 0; index < GPrinter_EnetVector.size(); index++)
			{
			portHash = (PortHashTable)GPrinter_EnetVector.elementAt(index);

			// if the entry is found, break, a handle to the existing comm object will be used
			if(portHash.portName.equals(portName))
				{
				found = true;
				break;
				}
			}

		// if the port object is not found, create a new Comm instance
		if(!found)
		{
		try{
			System.out.println("");
			Class EnetClass = Class.forName("jpos.PortComm.EnetComm");
			// The class must have a public (String, JposEntry) constructor.
			Constructor ECons = EnetClass.getConstructor(new Class[] { String.class, JposEntry.class });
			comm = (Comm) ECons.newInstance(new Object[] {portName, entry});
			System.out.println("");
			}
		catch(InvocationTargetException ite)
				{
				// Reflection wraps constructor exceptions. A CommControlException keeps its code;
				// anything else, including the JposException that EnetComm throws when the socket
				// cannot be opened, becomes -1.
				Throwable t = ite.getTargetException();
				if(t instanceof CommControlException)
					throw (CommControlException)t;
				else
					throw new CommControlException(-1);
				}
		catch(Exception e)
				{
				// Reached for lookup or access failures, such as a missing class or constructor.
				throw new CommControlException(-1);
				}

			// create and store port and portname pair in the vector and incr. open count
			// this is for look up in future
			
			portHash = new PortHashTable();
			portHash.portName = portName;
			portHash.portObject = comm;
			GPrinter_EnetVector.addElement(portHash);
			}
		else // the object is found
			{
			portHash = (PortHashTable)GPrinter_EnetVector.elementAt(index);
			comm = portHash.portObject;
			}
		comm.GPrinter_openCount.increment();
		GPrinter_instance.bAlreadyOpened = true;
		return comm;
	}

else if(portType == 5)	// wireless case
		{
		// look in the vector for the stored port names
		for(index = 0; index < GPrinter_WirelessVector.size(); index++)
			{
			portHash = (PortHashTable)GPrinter_WirelessVector.elementAt(index);

			// if the entry is found, break, a handle to the existing comm object will be used
			if(portHash.portName.equals(portName))
				{
				found = true;
				break;
				}
			}

		// if the port object is not found, create a new Comm instance
		if(!found)
		{
		try{
			Class EnetClass = Class.forName("jpos.PortComm.WirelessComm");
			Constructor ECons = EnetClass.getConstructor(new Class[] { String.class, JposEntry.class });
			comm = (Comm) ECons.newInstance(new Object[] {portName, entry});
			}
		catch(InvocationTargetException ite)
				{
				Throwable t = ite.getTargetException();
				if(t instanceof CommControlException)
					throw (CommControlException)t;
				else
					throw new CommControlException(-1);
				}
		catch(Exception e)
				{
				throw new CommControlException(-1);
				}

			// create and store port and portname pair in the vector and incr. open count
			// this is for look up in future
			
			portHash = new PortHashTable();
			portHash.portName = portName;
			portHash.portObject = comm;
			GPrinter_WirelessVector.addElement(portHash);
			}
		else // the object is found
			{
			portHash = (PortHashTable)GPrinter_WirelessVector.elementAt(index);
			comm = portHash.portObject;
			}
		comm.GPrinter_openCount.increment();
		GPrinter_instance.bAlreadyOpened = true;
		return comm;
	}

	else
		throw new CommControlException(1001);
	}

	/**
	 * closes the port
	 */
	public synchronized void portClose(int portType, String portName)
	{
		// Removes only the first entry with a matching name. It closes nothing and leaves the
		// object's open count unchanged, and an unknown type or name leaves every list unchanged.
		// bAlreadyOpened is cleared in every case.
		PortHashTable portHash = null;
		int index = 0;		// index of the port object
		boolean found = false;

		if(portType == 0)
    	{
    	for(index = 0; index < GPrinter_seriVector.size(); index++)
    		{
    		portHash = (PortHashTable)GPrinter_seriVector.elementAt(index);
    		if(portHash.portName.equals(portName))
    			{
    			found = true;
    			break;
    			}
    		}
    	if(found)
    		GPrinter_seriVector.removeElementAt(index);
			}

		else if(portType == 1)
    	{
    	for(index = 0; index < GPrinter_lptVector.size(); index++)
    		{
    		portHash = (PortHashTable)GPrinter_lptVector.elementAt(index);
    		if(portHash.portName.equals(portName))
    			{
    			found = true;
    			break;
    			}
    		}
    	if(found)
    		GPrinter_lptVector.removeElementAt(index);
		}

		else if(portType == 2)
    	{
    	for(index = 0; index < GPrinter_USBVector.size(); index++)
    		{
    		portHash = (PortHashTable)GPrinter_USBVector.elementAt(index);
    		if(portHash.portName.equals(portName))
    			{
    			found = true;
    			break;
    			}
    		}
    	if(found)
    		GPrinter_USBVector.removeElementAt(index);
		}
		
		else if(portType == 3)
    	{
    	for(index = 0; index < GPrinter_EnetVector.size(); index++)
    		{
    		portHash = (PortHashTable)GPrinter_EnetVector.elementAt(index);
    		if(portHash.portName.equals(portName))
    			{
    			found = true;
    			break;
    			}
    		}
    	if(found)
    		GPrinter_EnetVector.removeElementAt(index);
		}

else if(portType == 5)
    	{
    	for(index = 0; index < GPrinter_WirelessVector.size(); index++)
    		{
    		portHash = (PortHashTable)GPrinter_WirelessVector.elementAt(index);
    		if(portHash.portName.equals(portName))
    			{
    			found = true;
    			break;
    			}
    		}
    	if(found)
    		GPrinter_WirelessVector.removeElementAt(index);
		}

    	GPrinter_instance.bAlreadyOpened = false;
	}
}
