package jpos.services;

import java.util.Vector;

/**
 * A FIFO queue whose readers block until an element arrives. The size counter mirrors the vector
 * and changes only under this object's monitor.
 */
public class GPrinterAsyncThreadQueue {

	// 비동기화 수행과 관련한 Queue 제어
	private Vector GPrinter_vAsyncDataQ = null;

	// 현재 Queue의 크기를 나타낸다.
	private volatile int GPrinter_iSize = 0;

	// Flag값.
	private volatile boolean GPrinter_bFlag = false;

	/**
	 * constructor
	 */
	public GPrinterAsyncThreadQueue(){

		// initialize
		GPrinter_vAsyncDataQ = new Vector(0);
		GPrinter_bFlag = false;
		GPrinter_iSize = 0;
	}

	/**
	 * @param flag when set, an interrupt while waiting is passed on to the caller
	 */
	public void setFlag(boolean flag){
		GPrinter_bFlag = flag;
	}

	/**
	 * 	add Object to Queue
	 * @param iAsyncDataObj
	 */
	public synchronized void addObject(AsyncDataStructure iAsyncDataObj){
		GPrinter_vAsyncDataQ.addElement(iAsyncDataObj);
		++GPrinter_iSize;

		// One element was added, so waking a single waiting reader is enough.
		notify();
	}

	/**
	 * 
	 * peekObject
	 */
	public synchronized AsyncDataStructure peekObject() throws InterruptedException
	{

		while(GPrinter_iSize == 0)
			try
		{
				wait();
		}catch(InterruptedException interruptedexception)
		{
				// An interrupt while the flag is clear is swallowed and the wait resumes. Throwing
				// clears the flag, so each setFlag(true) lets at most one interrupt through.
				if(GPrinter_bFlag)
				{					
					GPrinter_bFlag = false;
					throw interruptedexception;
				}
		}
		// Peek leaves the element queued.
		return (AsyncDataStructure)GPrinter_vAsyncDataQ.firstElement();
	}

	/**
	 * 
	 * @return first queued object, removed from the queue
	 * @throws InterruptedException
	 */
	public synchronized AsyncDataStructure getObject() throws InterruptedException
	{		
		while(GPrinter_iSize == 0)
			try
		{			
				wait();
		}catch(InterruptedException interruptedexception)
		{				
				if(GPrinter_bFlag)
				{
					GPrinter_bFlag = false;					
					throw interruptedexception;
				}
		}

		AsyncDataStructure iAsyncDataObj = (AsyncDataStructure)GPrinter_vAsyncDataQ.firstElement();
		--GPrinter_iSize;
		GPrinter_vAsyncDataQ.removeElementAt(0);
		return iAsyncDataObj;
	}

	/**
	 * 	Is Empty?
	 * @return A Queue is Empty?
	 */
	public synchronized boolean isEmpty()
	{		
		if(GPrinter_iSize == 0)return true;
		else return false;	 
	}

	/**
	 * clear all object
	 */
	public synchronized void clearAll()
	{
		GPrinter_vAsyncDataQ.removeAllElements();
		GPrinter_vAsyncDataQ.trimToSize();
		// No notify here: readers that are waiting stay blocked until the next addObject.
		GPrinter_iSize = 0;
	}

}
