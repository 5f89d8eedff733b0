/*
 * Opens a named parallel port through javax.comm and writes queued print jobs to it in chunks of
 * at most 10 bytes. The constructor passes the port and configuration to the base class, then
 * openCommPort detects Windows, resolves the port name, opens the port and takes its output
 * stream. outputData takes one job from GPrinter_outputInfo, waits on flow control, writes the
 * bytes, and tells the job's owner about completion or failure if that owner is registered as a
 * listener. Input, line status, power status and buffer clearing do nothing for this port, and
 * closeCommPort raises the closing flag only while it closes the port.
 */
package jpos.PortComm;

import java.io.IOException;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.ParallelPort;

import jpos.PortComm.events.LineStatusListener;
import jpos.PortComm.events.OutputEmptyEvent;
import jpos.PortComm.events.OutputEmptyListener;
import jpos.PortComm.events.OutputErrorEvent;
import jpos.PortComm.events.OutputErrorListener;
import jpos.PortComm.events.PowerStatusListener;
import jpos.config.JposEntry;

public class LptComm extends Comm implements CommConst{

    /**
     * Field defaults are set before openCommPort because it reads and writes several of them; the
     * port name and type 1 are recorded only after a successful open.
     */
    public LptComm(String port, JposEntry entry) throws CommControlException
    {
        super(port, entry);
        GPrinter_parallelPort = null;
        // Chunk size for outputData: each write sends at most this many bytes.
        GPrinter_iOutMaxLen = 10;
        GPrinter_closing=false;
        GPrinter_vDSRListener = null;
        GPrinter_vCTSListener = null;
        GPrinter_bFlowControl=false;
        GPrinter_bWindows=false;

        try {
            openCommPort(port);
            // The configuration entry is only needed while opening, so it is cleared whether the
            // open succeeds or fails.
            GPrinter_JposEntry = null;
        }
        catch (CommControlException ex){
            GPrinter_JposEntry = null;
            throw ex;
        }
        GPrinter_strPortName = port;
        GPrinter_iPortType = 1;
    }
    

	private void openCommPort(String port) throws CommControlException
	{
		GPrinter_bWindows=false;
		// Any os.name that contains "window" once lowercased sets the Windows flag, which skips
		// the non-Windows steps in outputData.
		String osName = System.getProperty("os.name");
		osName = osName.toLowerCase();
		if(osName.indexOf("window")!=-1)
		{
			GPrinter_bWindows=true;
		}

		// This check runs before the configured override, so a null argument fails with 1001 even
		// when the configuration names a port.
		if (port == null) throw(new CommControlException(1001));

		// The configured port name, if present, overrides the given one
		try {
			String portName = (String) GPrinter_JposEntry.getPropertyValue("portName");
			if (portName != null)
				port = portName;
		}
		catch (Exception e) {
		}

        // An unknown port name becomes 1001, while a failure to open or cast a known port becomes
        // 1002; the next catch rethrows that 1002 unchanged so the generic handler doesn't turn it
        // into 1001.
        try {
        	CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(port);
            try {
            	// open waits up to 10000 ms for the port to become free, and the cast requires the
            	// identifier to be a parallel port.
            	GPrinter_parallelPort = (ParallelPort)portIdentifier.open(port, 10000);
            }
            catch (Exception er) {
            	throw(new CommControlException(1002));
            }
        }
        catch (CommControlException ex) {
        	throw ex;
        }
        catch (Exception ex) {
        	throw(new CommControlException(1001));
        }
        // Without an output stream the port is closed again before failing, so it isn't left open.
        try {
            GPrinter_objOutstream = GPrinter_parallelPort.getOutputStream();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        	GPrinter_parallelPort.close();
        	throw(new CommControlException(10002));
        }

        GPrinter_closing=false;
        GPrinter_bOutputData=false;



        try {Thread.sleep(100);}catch(Exception e){}
	}



    /**
     * Reading is not supported on this port; the result is always null.
     */
    protected byte[] InputData() throws CommControlException
    {
    	return null;
    }



    /**
     * Writes one queued job. GPrinter_iOffset counts the bytes already sent and
     * GPrinter_iDataLength the bytes left, so a 25-byte job goes out as 10, 10 and 5 bytes, with
     * the offset moving 0, 10, 20, 25. Before each chunk it checks for a clear request and waits
     * on flow control; after the last chunk it can send an OutputEmptyEvent to the owner.
     */
    protected void outputData() throws CommControlException
    {
    	Object obj = null;
    	// Stays 1, so the empty event carries the job's output id unchanged.
    	int hitMagnification=1;

        GPrinter_iOffset = 0;
    	OutputDataStructure ods=null;
        ods = GPrinter_outputInfo.getData();
        if(ods != null){
        	GPrinter_bOutputData = true;
        	obj = ods.GPrinter_Obj;

        	PortData objPortData = (PortData)ods.GPrinter_PortData;
        	GPrinter_Data = objPortData.getByteData();
        	int iOutputID = objPortData.getOutputID();
            GPrinter_iFlow =objPortData.getFlowControl();
            boolean bResponse = objPortData.getResponse();
            objPortData = null;

            GPrinter_iDataLength = GPrinter_Data.length;
            int iOrgDataLength = GPrinter_iDataLength;

        	boolean bNotEntry=false;
        	// Reused for every full 10-byte chunk; a smaller array replaces it only for a final
        	// short chunk.
        	byte[] buf = new byte[GPrinter_iOutMaxLen];

            while(GPrinter_iDataLength > 0)
            {
            	// Ends the job without any event when the port is closing and the previous
            	// flow-control wait timed out.
            	if(GPrinter_closing==true && bNotEntry==true)
            	{
                	GPrinter_bOutputData = false;


                	return;
            	}

            	// A pending clear request cancels this job only if it names this job's owner;
            	// otherwise the request is dropped and writing continues. On cancel, and only when
            	// not on Windows and with a pair object set, a fixed byte sequence is written
            	// first, followed by a 100 ms pause.
            	if(GPrinter_objClearFlag != null){
					if(obj.equals(GPrinter_objClearFlag)){
						GPrinter_objClearFlag = null;
						if(GPrinter_bWindows==false && GPrinter_pairObject != null){
							try {

				            	byte buf3[] = new byte[]{(byte)(0x1B),(byte)(0x3d),(byte)(0x01),(byte)(0x10),(byte)(0x14),(byte)(0x08),(byte)(0x01),(byte)(0x03),(byte)(0x14),(byte)(0x01),(byte)(0x06),(byte)(0x02),(byte)(0x08)	,
																		 };
								GPrinter_objOutstream.write(buf3,0,buf3.length);

							}catch(IOException ex){

						    	ex.printStackTrace();
								if (GPrinter_vOutputErrorListener.contains(obj)){
										   OutputErrorEvent oee = new OutputErrorEvent(this,iOutputID,hitMagnification);
										   OutputErrorListener vv = (OutputErrorListener)obj;
										   vv.outputErrorAvailable(oee);
								}
						        throw new CommControlException(1009);
							}
							try{Thread.sleep(100);}catch(Exception eeee){}
						}
						GPrinter_bOutputData = false;

						return;
					}
					GPrinter_objClearFlag = null;
            	}
				long startTime = System.currentTimeMillis();
				long stopTime = 0;
				// Wait until flow control allows output or the timeout expires
				while (true)
				{
					// Records whether the wait ended by timeout rather than by flow control
					// allowing output.
					bNotEntry=false;
                	// The same clear check is repeated on every pass, but a cancel here writes
                	// nothing.
                	if(GPrinter_objClearFlag != null){
						if(obj.equals(GPrinter_objClearFlag)){
							GPrinter_objClearFlag = null;

							GPrinter_bOutputData = false;
							return;
						}
						GPrinter_objClearFlag = null;
		            }

                	try{
						// In this class checkFlowControl returns true, so the first pass breaks
						// out; otherwise the loop sleeps GPrinter_iRetryWait ms between checks.
						if(checkFlowControl(GPrinter_iFlow))
						{

							break;
						}
						else{
							Thread.sleep(GPrinter_iRetryWait);
						}
                	}
                	catch(InterruptedException iex){
                		stopTime = GPrinter_iTimeout;
                	}

                	stopTime = System.currentTimeMillis();
					// For example, with a 5000 ms timeout, the wait ends with bNotEntry set once
					// 5000 ms have passed since startTime.
					if ((stopTime - startTime) >= GPrinter_iTimeout){
						bNotEntry=true;
						break;
					}
                }
            	// On timeout nothing is written and the chunk loop repeats after a fallback. While
            	// closing, the flow value drops to 0, which makes the next pass stop the job. Flow
            	// value 2 switches to 1 if any queued job uses 1, and otherwise the value switches
            	// to 0 if any queued job uses 0. If none of these apply, the owner gets an error
            	// event with the current offset and waiting starts again.
            	if(bNotEntry==true){
            			if(GPrinter_closing==true){
            				GPrinter_iFlow=0;
            				if(GPrinter_bWindows==false && GPrinter_bFlowControl==true){
            					GPrinter_bFlowControl=false;
            				}
            				continue;
            			}
                		if(GPrinter_iFlow==2 && GPrinter_outputInfo.checkDTRDSR()==true){
                			GPrinter_iFlow=1;
                			continue;
                		}
                		if(GPrinter_outputInfo.checkNONFLOW()==true){
                			GPrinter_iFlow = 0;
                			if(GPrinter_bWindows==false && GPrinter_bFlowControl==true){
                				GPrinter_bFlowControl=false;
                			}
                			continue;
                		}
						if(GPrinter_vOutputErrorListener!=null){
    	                	if (GPrinter_vOutputErrorListener.contains(obj)){
	                			OutputErrorEvent oee = new OutputErrorEvent(this,iOutputID,this.GPrinter_iOffset);
	                			OutputErrorListener vv = (OutputErrorListener)obj;
	                			vv.outputErrorAvailable(oee);
    	                	}
                		}
                		continue;
                	}

                // Smaller of the bytes left and 10; with 5 bytes left the chunk is 5.
                int iUnitData = GPrinter_iDataLength >= (GPrinter_iOutMaxLen)? (GPrinter_iOutMaxLen):GPrinter_iDataLength;
		    	try {

	            	if(iUnitData != GPrinter_iOutMaxLen){
	            		buf = new byte[iUnitData];
	            	}
					System.arraycopy(GPrinter_Data,GPrinter_iOffset,buf,0,iUnitData);
					// Offset and remaining count move before the write, so the catch below has to
					// undo them if the write fails.
					GPrinter_iOffset += iUnitData;
					GPrinter_iDataLength -= iUnitData;
	            	GPrinter_objOutstream.write(buf,0,iUnitData);
	            	GPrinter_objOutstream.flush();
				} catch (IOException ex) {
					// A failure whose message contains this CTS text is answered by writing the
					// fixed byte sequence and leaving the chunk loop, so the rest of the job is
					// not sent. If that write fails as well, offset and length go back to cover
					// the whole job and no empty event follows.
					if(ex.getMessage().indexOf("ERROR 11, CTS signal of port")!=-1){
						try{
							byte buf3[] = new byte[]{(byte)(0x1B),(byte)(0x3d),(byte)(0x01),(byte)(0x10),(byte)(0x14),(byte)(0x08),(byte)(0x01),(byte)(0x03),(byte)(0x14),(byte)(0x01),(byte)(0x06),(byte)(0x02),(byte)(0x08)	,
																 };
							GPrinter_objOutstream.write(buf3,0,buf3.length);
							break;
						}catch(IOException exx){
							try{Thread.sleep(100);}catch(Exception eeee){}
							GPrinter_iOffset=0;
							GPrinter_iDataLength = GPrinter_Data.length;
							bResponse=false;
							break;
						}
					}
					// Any other write failure restores the offset and length from before this
					// chunk and fails with 1009.
					GPrinter_iOffset -= iUnitData;
					GPrinter_iDataLength += iUnitData;
				    throw new CommControlException(1009);
				}
        	}
        	// A job that finishes while the port closes ends without an empty event.
        	if(GPrinter_closing==true){
        			if(GPrinter_bWindows==false){
        			}
				GPrinter_bOutputData = false;

        		return;
        	}
        	// The owner is notified only if it is a registered empty listener and the job asked
        	// for a response.
        	if(GPrinter_vOutputEmptyListener != null){
            	if (GPrinter_vOutputEmptyListener.contains(obj) && bResponse==true){
            		OutputEmptyEvent oee = new OutputEmptyEvent(this,iOutputID*hitMagnification);
            		OutputEmptyListener vv = (OutputEmptyListener)obj;
        			vv.outputEmptyAvailable(oee);
            	}
        	}
       		GPrinter_bOutputData = false;

         }
        GPrinter_Data = null;
    }
    
    /**
     * Raises the closing flag so a concurrent outputData gives up instead of waiting, then closes
     * the port and lowers the flag once close returns.
     */
    protected void closeCommPort()
    {
        GPrinter_closing=true;
        GPrinter_parallelPort.removeEventListener();
        GPrinter_parallelPort.close();
       	GPrinter_closing=false;
    }
    
    /**
     * Fixed value; nothing is read from the port.
     */
    public int getBaudRate(){
    	return(19200);
    }
    public void clearPortBuffer()
	{


	}
    
	/**
	 * Always false, for any device.
	 */
	public boolean getLineStatus(int device)  throws CommControlException
	{
		return(false);
	}
	
	
	/**
	 * Power and line status listeners are neither stored nor called on this port.
	 */
	public void removePowerStatusListener(PowerStatusListener listener)
	{
	}
    
	public void addPowerStatusListener(PowerStatusListener listener)
	{
	}
	
	public void removeLineStatusListener(LineStatusListener listener, int device)
	{
	}
	
	public void addLineStatusListener(LineStatusListener listener, int device)
	{
	}
	
	private ParallelPort GPrinter_parallelPort = null;

	private int GPrinter_iOutMaxLen = 0;
	private boolean GPrinter_closing=false;
	private int GPrinter_iOffset;
	private byte[] GPrinter_Data;
	private int GPrinter_iDataLength;
	/**
	 * Flow value of the current job (0, 1 or 2), changed by the timeout fallback in outputData.
	 */
	private int GPrinter_iFlow;
    protected Vector GPrinter_vDSRListener = null;
    protected Vector GPrinter_vCTSListener = null;
	protected Vector GPrinter_vPowerListener = null;

	private boolean GPrinter_bFlowControl=false;
	private boolean GPrinter_bWindows=false;
	
	/**
	 * Always allows output, so outputData in this class never waits on flow control.
	 */
	boolean checkFlowControl(int flow)
	{
		return true;
	}
	
	int getFlowControl()
	{
		return 1;
	}

}
