/*
 * Pairs a job's owner, which is used for listener checks and cancellation, with its PortData
 * payload in the output queue.
 */
package jpos.PortComm;

class OutputDataStructure {

        public OutputDataStructure(Object obj, Object objPortData){
            GPrinter_Obj = null;
    		GPrinter_PortData = null;
    		GPrinter_Obj = obj;
    		GPrinter_PortData = objPortData;
    	}
        protected Object GPrinter_Obj=null;
    	protected Object GPrinter_PortData=null;
 }
