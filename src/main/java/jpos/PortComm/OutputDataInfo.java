/*
 * A FIFO queue of output jobs shared between the threads that add jobs and a writer. setData adds
 * a job at the end, or at the front when prefix is true, and wakes one waiting thread; getData
 * blocks until a job exists and removes the first one. removeID and removeAll discard queued jobs.
 * checkDTRDSR and checkNONFLOW report whether any queued job uses flow value 1 or 0.
 */
package jpos.PortComm;

import java.util.Vector;


class OutputDataInfo {

    public OutputDataInfo()
    {
        GPrinter_vODS = new Vector(0);
        size = 0;
    }

    public synchronized void setData(OutputDataStructure ods, boolean prefix)
    {
    	if(prefix==true){
    		GPrinter_vODS.insertElementAt(ods,0);
    	}
    	else{
    		GPrinter_vODS.addElement(ods);
    	}
    	++size;
        notify();
    }

    public synchronized void removeAt(int i)
    {
    	int m=i;
    	// Indexes at or past the current size are ignored.
    	if (m >= size) return;
        GPrinter_vODS.removeElementAt(m);
        GPrinter_vODS.trimToSize();
        --size;
    }
    /**
     * Output id 0 removes every job of the owner; any other id removes only that owner's jobs with
     * that id. Scanning from the end keeps the remaining indexes valid after each removal.
     */
    public synchronized void removeID(Object obj,int iOutputID)
    {
    	boolean bHit=false;
    	if(iOutputID==0){
    		for(int i=GPrinter_vODS.size()-1; i>=0 ;i--){
	    		if(((OutputDataStructure)GPrinter_vODS.elementAt(i)).GPrinter_Obj.equals(obj)){
  	    			removeAt(i);
    			}
    		}
    	}
    	else{
    		for(int i=GPrinter_vODS.size()-1; i>=0 ;i--){
    			if(((OutputDataStructure)GPrinter_vODS.elementAt(i)).GPrinter_Obj.equals(obj)){
    				if(((PortData)((OutputDataStructure)GPrinter_vODS.elementAt(i)).GPrinter_PortData).getOutputID()==iOutputID){
    					removeAt(i);
    				}
    			}
    		}
    	}
    }

    public synchronized void removeAll()
    {
       	GPrinter_vODS.removeAllElements();
    	size = 0;
    }

    public synchronized OutputDataStructure getData()
    {
        // Interrupts are ignored, so the call keeps waiting until setData adds a job.
        while (size == 0) {
            try {
                 wait();
            } catch (InterruptedException e) { }
        }
		OutputDataStructure ods = (OutputDataStructure)GPrinter_vODS.firstElement();
		removeAt(0);
        return (ods);
    }

    public synchronized int getSize(){
    	if(GPrinter_vODS!=null){
    		return(GPrinter_vODS.size());
    	}
    	return(0);
    }

    public synchronized boolean checkDTRDSR(){
    	for(int i=0;i<size;i++){
			if(((PortData)((OutputDataStructure)GPrinter_vODS.elementAt(i)).GPrinter_PortData).getFlowControl()==1){
				return(true);
			}
    	}
    	return(false);
    }
    public synchronized boolean checkNONFLOW(){
    	for(int i=0;i<size;i++){
    		if(((PortData)((OutputDataStructure)GPrinter_vODS.elementAt(i)).GPrinter_PortData).getFlowControl()==0){
    			return(true);
    		}
		}
		return(false);
	}

    protected Vector GPrinter_vODS=null;
    /**
     * Kept equal to the vector's length by every method that adds or removes.
     */
    private int size=0;

}
