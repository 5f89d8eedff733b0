package jpos.services;

import java.util.Vector;

import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;

/**
 * Event Queue
 * This Vector Object Holds a Event Object.
 * 
 */
public class GPrinterEventQueue {

	// Event Queue
	private Vector GPrinter_vEventQ = null; 
	
	// 현재 Queue의 크기를 나타낸다.
	private volatile int GPrinter_iSize = 0;
	
	// Flag값.
	private volatile boolean GPrinter_bFlag = false;
	

	/**
	 * constructor
	 */
	public GPrinterEventQueue(){
		
		// initialize
		GPrinter_vEventQ = new Vector(0);
		GPrinter_bFlag = false;
		GPrinter_iSize = 0;
	}
	
	/**
	 * set Flag
	 * @param flag when set, an interrupt while waiting is passed on to the caller
	 */
	public void setFlag(boolean flag){
		GPrinter_bFlag = flag;
	}
	
	/**
	 * 	add Event Object to Queue
	 * @param jposevent
	 */
	public synchronized void addObject(JposEvent jposevent){
		
		// check Event Object
		if(jposevent instanceof ErrorEvent)
		{
			// error events with locus 3 go to the front of the queue
			if(((ErrorEvent)jposevent).getErrorLocus()==JposConst.JPOS_EL_INPUT_DATA )
			{
				// Error events with locus 3 jump to the head, ahead of everything already queued.
				// Several of them come out newest first.
				GPrinter_vEventQ.insertElementAt(jposevent, 0);
			}
			else GPrinter_vEventQ.addElement(jposevent);
		}
		else GPrinter_vEventQ.addElement(jposevent);
		
		// increase size
		++GPrinter_iSize;
		// One event was added, so one waiting reader is woken.
		notify();
	}

	
	/**
	 * peek
	 */
	public synchronized JposEvent peekObject() throws InterruptedException
	{
		// Checks the current queue for elements.
		while(GPrinter_iSize == 0)
			try
			{
				// If Queue is Empty, this wait method
				// blocks current thread.
				wait();
			}catch(InterruptedException interruptedexception)
			{
				// An interrupt while the flag is clear is swallowed and the wait resumes. Throwing
				// clears the flag, so it passes only one interrupt.
				if(GPrinter_bFlag)
				{					
					GPrinter_bFlag = false;
					throw interruptedexception;
				}
			}
		return (JposEvent)GPrinter_vEventQ.firstElement();
	}
	
	/**
	 * 
	 * @return first queued event, removed from the queue
	 * @throws InterruptedException
	 */
	public synchronized JposEvent getObject() throws InterruptedException
	{		
		// 현재 Queue가 비어있어도, 계속 Eventhandler는 Data를 호출한다.
		// 따라서 현재 데이터가 비어있는지, 호출하는 쓰레드에서 항상 검사를 해야한다.
		
		// Queue가 비어있으면 해당 Method에서의 모든 Operation을 중단하고
		// 다른 Data가 들어오길 기다린다.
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
		JposEvent jposevent = (JposEvent)GPrinter_vEventQ.firstElement();
		--GPrinter_iSize;
		GPrinter_vEventQ.removeElementAt(0);
		return jposevent;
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
		GPrinter_vEventQ.removeAllElements();
		GPrinter_vEventQ.trimToSize();
		GPrinter_iSize = 0;
	}

	/**
	 * clear output event
	 */
	public synchronized void clearOutput()
	{
		int i = 0;
		// Walks from the end so that removing an element does not shift the indexes still to be
		// visited.
		for(i = (GPrinter_iSize-1); i >= 0; i--)
		{
			Object object = GPrinter_vEventQ.elementAt(i);
			if(object instanceof ErrorEvent)
			{
				// Only locus 1 (output) error events are removed. Data events and all other events
				// stay queued.
				if(((ErrorEvent)object).getErrorLocus() == JposConst.JPOS_EL_OUTPUT)
				{
					GPrinter_vEventQ.removeElementAt(i);
					--GPrinter_iSize;
				}
			}
		}
	}
	
	/**
	 * removes input error events (locus 2 and 3) and all Data Events
	 * from current queue.
	 */
	public synchronized void clearInput()
	{
		int i = 0;
		// Walks backwards for the same reason as clearOutput.
		for(i = (GPrinter_iSize-1); i >= 0; i--)
		{
			Object object = GPrinter_vEventQ.elementAt(i);
			if(object instanceof ErrorEvent)
			{
				int errorLocus = ((ErrorEvent)object).getErrorLocus(); 
				if(errorLocus == JposConst.JPOS_EL_INPUT ||
						errorLocus == JposConst.JPOS_EL_INPUT_DATA)
				{
					GPrinter_vEventQ.removeElementAt(i);
					--GPrinter_iSize;
				}
			}
			else if(object instanceof DataEvent)
			{
				// Data events are removed whatever their content.
				GPrinter_vEventQ.removeElementAt(i);
				--GPrinter_iSize;
			}
		}
	}
}
