/*
 * Holds one output job: the bytes to send, an output id reported in events, whether a completion
 * event is wanted, and a flow value of 0, 1 or 2. The byte array is stored by reference, so
 * changes the caller makes to the array after construction change what gets written.
 */
package jpos.PortComm;

        public class PortData{

            public PortData(byte[] byteData, int outputId, boolean response, int flowControl){
            	// The empty array is replaced right away; a null argument leaves the field null.
            	ma_byteData=new byte[0];
            	ma_byteData = byteData;
        		GPrinter_iOutputId = outputId;
        		GPrinter_bResponse = response;
        		GPrinter_iFlowControl=flowControl;
        	}

            public void setByteData(byte[] byteData){
            	ma_byteData = byteData;
        	}
        	public void setOutputID(int outputId){
        		GPrinter_iOutputId = outputId;
        	}
        	public void setResponse(boolean response){
        		GPrinter_bResponse = response;
        	}
        	public void setFlowControl(int flowControl){
        		GPrinter_iFlowControl = flowControl;
        	}

            public byte[] getByteData(){
            	return(ma_byteData);
        	}
        	public int getOutputID(){
        		return(GPrinter_iOutputId);
        	}
        	public boolean getResponse(){
        		return(GPrinter_bResponse);
        	}
        	public int getFlowControl(){
        		return(GPrinter_iFlowControl);
        	}

        	private int GPrinter_iOutputId=0;
        	private boolean GPrinter_bResponse=false;
        	private int GPrinter_iFlowControl=0;
        	private byte[] ma_byteData = null;
        }
