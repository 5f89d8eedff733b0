package jpos.PortComm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.PortComm.events.DataUpdateEvent;
import jpos.PortComm.events.DataUpdateListener;
import jpos.PortComm.events.LineStatusListener;
import jpos.PortComm.events.PowerStatusListener;
import jpos.config.JposEntry;
import jpos.services.Statistics;

/**
 **************************************************************************************************
 * FileName：EnetComm.java
 * 
 * Func：Derived from Comm.java to use sockets for TCP/IP communication.
 * 
 **************************************************************************************************
 **/
public class EnetComm extends Comm {
	protected Vector GPrinter_vDataAvailableListener = null;
	protected volatile boolean GPrinter_shouldContinue = true;
	Socket client;
	String strPortNumber;
	String strDeviceName;
	DataOutputStream out;
	DataInputStream in;
	boolean cover = true;
	/**
	 * Writes are split into chunks of at most this many bytes.
	 */
	protected int GPrinter_iOutMaxLen = 255;
	/**
	 * This is static, so every EnetComm shares it. Any successful open sets it true, and nothing
	 * in this class clears it.
	 */
	public static boolean b_handle;
	private String serverName;
	private int port;

	public EnetComm() {

	}

	public EnetComm(String deviceName, JposEntry entry)
			throws CommControlException, JposException {
		super(deviceName, entry);
		// PortNumber must hold a decimal string. openDevice parses it and throws
		// NumberFormatException if it is absent or not a number.
		strPortNumber = (String) entry.getPropertyValue("PortNumber");
		strDeviceName = deviceName;
		openDevice(deviceName);
		GPrinter_strPortName = deviceName;
		// 3 is the Ethernet type used by CommControl.portOpen.
		GPrinter_iPortType = 3;
	}

	/**
	 * Opens the socket specified as device name.
	 */
	public void openDevice(String deviceName)
			throws CommControlException, JposException {
		// Find the server using its host name and port number.
		serverName = deviceName;
		port = Integer.parseInt(strPortNumber);
		try {
			// The constructor blocks until the connection is made. Any IOException during the open
			// becomes JposException 106.
			client = new Socket(serverName, port);
			client.getRemoteSocketAddress();
			OutputStream outToServer = client.getOutputStream();
			out = new DataOutputStream(outToServer);
			InputStream inFromServer = client.getInputStream();
			in = new DataInputStream(inFromServer);
			// The identification query runs before the reader thread starts, so the two never read
			// the stream at the same time.
			getSerialNoAndFirmwareVersion();
			startEthInputThread();
			b_handle = true;
		} catch (IOException e) {
			e.printStackTrace();
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device was not claimed-");
		}
	}

	/**
	 * Replaces the socket and streams after a stalled reply or a dropped connection, and closes the
	 * previous socket. Failures are only printed, and the previous socket and streams stay in place.
	 */
	private void reconnect() {
		try {
			Socket previous = client;
			client = new Socket(serverName, port);
			client.getRemoteSocketAddress();
			OutputStream outToServer = client.getOutputStream();
			out = new DataOutputStream(outToServer);
			InputStream inFromServer = client.getInputStream();
			in = new DataInputStream(inFromServer);
			previous.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the thread that polls the printer status over the socket.
	 */
	public void startEthInputThread() {
		GPrinter_shouldContinue = true;
		EthReadThread ethReadThread = new EthReadThread();
		ethReadThread.start();
	}

	/**
	 * Gets serial no and firmware version from the printer.
	 */
	void getSerialNoAndFirmwareVersion() {

		// Each query writes the status bytes, waits 50 ms and drains what arrived. It then sends
		// the identification bytes and keeps whatever came back within 50 ms; a slower reply is
		// left for the reader thread. Any exception leaves the Statistics fields unchanged.
		try {
			int noOfBytes;
			byte[] Cmd_For_SerialNo = {29,73,68};
			byte[] status_cmd = {16, 4, 1, 16, 4, 2, 16, 4, 3, 16, 4, 4};
			out.write(status_cmd);
			Thread.sleep(50);
			noOfBytes = in.available();
			if (noOfBytes > 0) {
				byte[] readDataBytes = new byte[noOfBytes];
				// The status reply is read only to clear it from the stream.
				in.read(readDataBytes);
			}
			out.write(Cmd_For_SerialNo);
			Thread.sleep(50);
			noOfBytes = in.available();
			if (noOfBytes > 0) {
				byte[] readDataBytes = new byte[noOfBytes];
				in.read(readDataBytes);
				Statistics.strSerialNumber = new String(readDataBytes);
			}
			// switch the command to the firmware version request
			Cmd_For_SerialNo[2] = 65;
			out.write(status_cmd);
			Thread.sleep(50);
			noOfBytes = in.available();
			if (noOfBytes > 0) {
				byte[] readDataBytes = new byte[noOfBytes];
				in.read(readDataBytes);
			}
			out.write(Cmd_For_SerialNo);
			Thread.sleep(50);
			noOfBytes = in.available();
			if (noOfBytes > 0) {
				byte[] readDataBytes = new byte[noOfBytes];
				in.read(readDataBytes);
				Statistics.strFirmwareVersion = new String(readDataBytes);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when nothing is buffered or the read fails. A read may fill the array only in
	 * part.
	 */
	byte[] InputData() throws CommControlException {
		int available = 0;
		try {
			available = in.available();
		} catch (IOException e1) {
		}
		if (available == 0) {
			return null;
		}
		byte[] data = new byte[available];
		try {
			in.read(data);
		} catch (IOException e) {
			return null;
		}
		return data;
	}

	/**
	 * This class is meant to handle reads from ehernet port. This class extends
	 * Thread and it starts whenever the port opens and to continually read from
	 * the port.
	 */
	class EthReadThread extends Thread {
		byte[] readDataBytes;
		int noOfBytes;
		long tStart;
		long tEnd;

		/**
		 * Each pass drains stale input, sends the status query and waits for a reply. With no
		 * reply after 0.5 s it reconnects, resends and restarts the timer. A failed read or write
		 * (the connection dropped) reconnects after 0.5 s. Only the reply goes to listeners,
		 * together with GPrinter_lockObject.
		 */
		public void run() {
			while (GPrinter_shouldContinue) {
				try {
					noOfBytes = in.available();
					if (noOfBytes > 0) {
						readDataBytes = new byte[noOfBytes];
						in.read(readDataBytes);
					}
					out.write(new byte[] { 16, 4, 1, 16, 4, 2, 16, 4, 3, 16, 4, 4 });
					Thread.sleep(50);
					tStart = System.currentTimeMillis();
					// Loops until at least one byte is available. A zero-length read returns at
					// once, so this loop polls without sleeping.
					do {
						noOfBytes = in.available();
						readDataBytes = new byte[noOfBytes];
						in.read(readDataBytes);
						tEnd = System.currentTimeMillis();
						long tDelta = tEnd - tStart;
						double elapsedSeconds = tDelta / 1000.0;
						// no answer within half a second: reconnect and ask again
						if (elapsedSeconds > 0.5) {
							reconnect();
							out.write(new byte[] { 16, 4, 1, 16, 4, 2, 16, 4, 3, 16, 4, 4 });
							Thread.sleep(50);
							tStart = System.currentTimeMillis();
						}
					} while (noOfBytes == 0);
					// Now we have the data, notify appropriately.
					if (noOfBytes > 0 && GPrinter_vDataAvailableListener != null && !GPrinter_vDataAvailableListener.isEmpty()) {
						Enumeration listeners = GPrinter_vDataAvailableListener.elements(); // all data update
																							// listeners.
						DataUpdateEvent dataUpdateEvent = new DataUpdateEvent(this, readDataBytes, GPrinter_lockObject);
						while (listeners.hasMoreElements()) {
							((DataUpdateListener) listeners.nextElement()).dataUpdateAvailable(dataUpdateEvent);
						}
					}
					if (noOfBytes > 0) {
					}
				} catch (IOException e) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
					}
					if (GPrinter_shouldContinue)
						reconnect();
				} catch (Exception e) {
				}
			}
		}
	}; // EthReadThread

	/**
	 * sends the data through port to external printer
	 */
	void outputData() throws CommControlException { // outputData
		// Takes one queued item and writes it in chunks, each preceded by the status query bytes.
		// For example, 600 bytes go as 255, 255 and 90. A failed write is printed, and the next
		// chunk is still tried.
		OutputDataStructure dataStruct;
		PortData portData = null;
		byte[] bytes;

		dataStruct = GPrinter_outputInfo.getData();

		if (dataStruct != null) {
			GPrinter_bOutputData = true;
			Object obj = dataStruct.GPrinter_Obj;
			portData = (PortData) dataStruct.GPrinter_PortData;
			bytes = portData.getByteData();
			portData.getOutputID();
			portData.getResponse();
			int nDataLen = bytes.length;			// data length;
			int offset = 0;				// position of the next chunk
			while (nDataLen > 0) { // data length greater than zero
				int startTime = (int) java.lang.System.currentTimeMillis();
				long timeCount = 0;
				// the length of data chunk to be written. usually this
				// equals the GPrinter_iOutMaxLen
				int nLen = nDataLen >= GPrinter_iOutMaxLen ? GPrinter_iOutMaxLen : nDataLen;
				try {
					byte[] b = new byte[nLen];
					for (int i = 0; i < nLen; i++)
						b[i] = bytes[offset + i];

					if (cover) {
						out.write(new byte[] { 16, 4, 1, 16, 4, 2, 16, 4,
								3, 16, 4, 4 });
						out.write(b);
						if (!b_handle) {
						}
					}
				} catch (Exception e) {
					System.out.println("Exception on write...");
					e.printStackTrace();
				}
				nDataLen -= nLen; // adjust the data length
				offset += nLen;
			}
		}
		// Reset even when the queue was empty.
		GPrinter_bOutputData = false;
	} // end of outputData

	/**
	 * Adds the data update listener to this port.
	 * @param listener
	 */
	public void addDataUpdateListener(DataUpdateListener listener) {
		// Each listener is kept once, in the order added; the reader thread notifies them.
		if (GPrinter_vDataAvailableListener == null)
			GPrinter_vDataAvailableListener = new Vector();

		if (!GPrinter_vDataAvailableListener.contains(listener))
			GPrinter_vDataAvailableListener.addElement(listener);
	}

	/**
	 * Remove the data update listener to this port.
	 * @param listener
	 */
	public void removePowerStatusListener(DataUpdateListener listener) {
		// Removes a data update listener, then trimToSize shrinks the storage.
		if (GPrinter_vDataAvailableListener != null)
			if (GPrinter_vDataAvailableListener.contains(listener)) {
				GPrinter_vDataAvailableListener.removeElement(listener);
				GPrinter_vDataAvailableListener.trimToSize();
			}
	}

	/**
	 * Don't use this listener in Ethernet Port type.
	 * @param listener
	 */
	public void removePowerStatusListener(PowerStatusListener listener) {
	}

	/**
	 * Don't use this listener in Ethernet Port type.
	 * @param listener
	 */
	public void addPowerStatusListener(PowerStatusListener listener) {
	}

	/**
	 * Don't use this listener in Ethernet Port type.
	 * @param listener
	 */
	public void removeLineStatusListener(LineStatusListener listener,
			int portType) {
	}

	/**
	 * Don't use this listener in Ethernet Port type.
	 * @param listener
	 */
	public void addLineStatusListener(LineStatusListener listener, int portType) {
	}

	/**
	 * Does nothing in Ethernet Port type.
	 */
	public int getBaudRate() {
		// -1 means no baud rate.
		return -1;
	}

	/**
	 * @return   always true in Ethernet Port type
	 */
	public boolean getLineStatus(int statusLine) throws CommControlException {
		return true;
	}

	/**
	 * Does nothing in Ethernet Port type.
	 */
	public void clearPortBuffer() {
	}

	void closeCommPort() {
		try {
			// Clearing the flag first lets the reader loop end once its next stream call fails on
			// the closed socket.
			GPrinter_shouldContinue = false;
			client.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}

	boolean checkFlowControl(int flowControl) {
		return true;
	}

	int getFlowControl() {
		return -1;
	}
}
