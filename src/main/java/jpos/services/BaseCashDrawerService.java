/*
 * Implements a JavaPOS cash drawer service that drives the drawer through a printer port opened
 * with CommControl. open reads the JposEntry settings and starts the event thread, claim opens the
 * shared GPrinter_BaseCommPort and retries according to the timeout, and setDeviceEnabled works
 * out the power state, queues a status event and probes the device. The drawer state is kept in
 * GPrinter_bCashDrawer_Open: only dataUpdateAvailable updates it from status bytes, and
 * getDrawerOpened and waitForDrawerClose read it. Line and power callbacks update
 * GPrinter_iPowerState and queue StatusUpdateEvent objects through addEventObject, but only while
 * GPrinter_bFireEvent and GPrinter_bDeviceEnabled are set. Calls must go open, claim,
 * setDeviceEnabled, and release and close undo them in reverse.
 */
package jpos.services;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.PortComm.CommControl;
import jpos.PortComm.CommControlException;
import jpos.PortComm.IComm;
import jpos.PortComm.events.DataUpdateEvent;
import jpos.PortComm.events.DataUpdateListener;
import jpos.PortComm.events.LineStatusEvent;
import jpos.PortComm.events.LineStatusListener;
import jpos.PortComm.events.PowerStatusEvent;
import jpos.PortComm.events.PowerStatusListener;
import jpos.events.StatusUpdateEvent;

public class BaseCashDrawerService extends CommonService implements CashDrawerService114,
        LineStatusListener, PowerStatusListener, DataUpdateListener {

    /**
     * Port name from the PortName entry, falling back to portName; for port type 0 a non-null
     * portName entry replaces it.
     */
    private String GPrinter_strPortName;
    private String GPrinter_PID;
    private int GPrinter_iBaudRate;
    /**
     * Set to true by claim and by setDeviceEnabled before each attempt to open or probe the port.
     */
    private boolean Intializeenable;
    /**
     * Tracks the last power report: powerStatusAvailable sets it when the value is 1, and claim
     * also sets it. setDeviceEnabled reads it under advanced reporting to choose between offline
     * and off.
     */
    private boolean GPrinter_bPowerOn;
    /**
     * Set when openPort has a port and has added the data listener. The claim retry loops stop on
     * it. It is cleared only in openPort's CommControlException branch.
     */
    private boolean PortOpen;
    /**
     * Gates all three listener callbacks. setDeviceEnabled holds it false while it recomputes the
     * power state and queues its own event, so a callback cannot queue a competing one.
     */
    private boolean GPrinter_bFireEvent;
    private boolean GPrinter_bPowerOff;
    /**
     * Connector pin, pulse on time and pulse off time from the entry. They default to "2", "0" and
     * "0" when the entry is absent, and openDrawer reads them to build its command bytes.
     */
    private String s_ConnectorPin;
    private String s_PulseOnTime;
    private String s_PulseOffTime;
    /**
     * Read from the "Pin Enable/Disable" and "Pin3 Status" entries, each defaulting to "0" when
     * absent.
     */
    private String s_Pin_Enable_Disable;
    private String s_Pin3_Status;
    /**
     * Written only by dataUpdateAvailable and polled by waitForDrawerClose. Being volatile, a
     * change made by the callback becomes visible to the polling loop.
     */
    volatile boolean GPrinter_bCashDrawer_Open = false;
    private String strDeviceName;

    /**
     * Fills the inherited description and version fields, so they hold values before open is
     * called.
     */
    public BaseCashDrawerService() {
        GPrinter_strPhysicalDeviceDescription = "Thermal Printer";
        GPrinter_strDeviceServiceDescription = "Thermal Printer Service";
        GPrinter_iDeviceServiceVersion = 1014000;

    }

    /**
     * Refuses with JPOS_E_ILLEGAL unless the service is open and claimed.
     */
    public void release() throws JposException {

        checkOpened();
        if (!(GPrinter_bClaimed)) {
            if (GPrinter_strLogging.equals("file")) {
                out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposConst : Device not claimed");
                out.flush();
            }

            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device not claimed");
        } else {

            // Disabling must come before GPrinter_bClaimed is cleared, because setDeviceEnabled
            // starts with checkOpenClaim and would refuse an unclaimed device.
            if (GPrinter_bDeviceEnabled) {

                setDeviceEnabled(false);
            }
            GPrinter_bClaimed = false;
// The port is closed only when GPrinter_bClaimed_Printer is false, so the shared
// GPrinter_BaseCommPort stays open while that flag is set.
if (!(GPrinter_bClaimed_Printer)) {
            closePort();
}
            // Pending events are dropped and the state returns to idle. The cash claim flag is
            // then copied from GPrinter_bClaimed, which is false at this point.
            GPrinter_JposEventQueue.clearAll();
            // idle
            GPrinter_iState = JposConst.JPOS_S_IDLE;
            GPrinter_bClaimed_Cash = GPrinter_bClaimed;
        }

    }

    /**
     * Every exception from the close is swallowed, including one caused by a null port. The
     * reference is always cleared, so the next openPort builds a fresh port.
     */
    protected void closePort() {
        try
        {
        if ( GPrinter_BaseCommPort.isAlive() ) {
            GPrinter_BaseCommPort.portClose();
        }
        } catch (Exception e) {}
        GPrinter_BaseCommPort = null;
    }

    /**
     * A second open while already open is refused.
     */
    public void open(String deviceName, EventCallbacks eventCallbacks) throws JposException {

        //check is open
        if (GPrinter_bOpened) {

            if (GPrinter_strLogging.equals("file")) {
                out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposConst :Control already open");
                out.flush();
            }
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Control already open.");
        }

        strDeviceName = deviceName;

        // The entry settings, including the logging target that the later error paths write to,
        // are read before the event thread starts. GPrinter_bOpened is set only after both steps
        // return.
        readJposEntry(deviceName);
        startJposEventThread(eventCallbacks);
        GPrinter_bOpened = true;

    }

    /**
     * Any claim is released first, so that the device is disabled and the port closed before the
     * inherited close runs.
     */
    public synchronized void close() throws JposException {

        checkOpened();

        if (GPrinter_bClaimed) {
            release();
        }
        super.close();
        GPrinter_bOpened = false;
    }

    /**
     * Neither directIO nor checkHealth is supported. Both throw UnsupportedOperationException,
     * which is a runtime exception and not a JposException.
     */
    public void directIO(int command, int[] result, Object obj)
            throws JposException {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void checkHealth(int level) throws JposException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Takes the claim in one of three ways, chosen by timeout. With 0 there is a single attempt,
     * and a failure from openPort propagates directly. With a positive value attempts repeat until
     * a port opens or the time passes. With -1 attempts repeat until a port opens. Any value below
     * -1 is rejected.
     */
    public void claim(int timeout) throws JposException {

        //If the device has been claimed throw exception
        if (GPrinter_bClaimed) {
            if (GPrinter_strLogging.equals("file")) {
                out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposConst : Control already claimed");
                out.flush();
            }

            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Control already claimed.");
        }

        //if device not open then throw
        checkOpened();

        //check timeout value
        if (timeout < -1) {
            if (GPrinter_strLogging.equals("file")) {
                out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposConst : Invalid timeout value specified");
                out.flush();
            }

            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid timeout value specified");
        }
        // Once openPort has returned, GPrinter_bClaimed is set, so the check that follows
        // callNotify fails only if callNotify cleared that flag.
        if (timeout == 0) {
            Intializeenable = true;
            openPort();
            GPrinter_bClaimed = true;
            GPrinter_bPowerOn = true;
            super.callNotify();

            if (!(GPrinter_bClaimed)) {
                if (GPrinter_strLogging.equals("file")) {
                    out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposException : Device was not claimed");
                    out.flush();
                }
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device was not claimed-");
            }

        } else if (timeout != -1) {
            // EndTime is the start time plus timeout milliseconds. For example, a timeout of 50
            // started at t = 1000 allows attempts while the sampled time is below 1050, with
            // sleep(10) between failed attempts.
            long StartTime;
            long EndTime;
            StartTime = System.currentTimeMillis();
            EndTime = StartTime + timeout;

            long CurrentTime = 0;

            // CurrentTime is sampled before the attempt. A port that opens at the last moment
            // still ends the loop through PortOpen, and the claim succeeds.
            do {
                try {
                    CurrentTime = System.currentTimeMillis();
                     Intializeenable = true;
                   openPort();
                    GPrinter_bClaimed = true;
                    GPrinter_bPowerOn = true;
                    super.callNotify();
                    if (!(GPrinter_bClaimed)) {
                        if (GPrinter_strLogging.equals("file")) {
                            out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposException : Device was not claimed");
                            out.flush();
                        }
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device was not claimed");
                    }
                } catch (Exception e) {
                    System.out.println("Waiting");
                    sleep(10);
                }
            } while (!(PortOpen) && CurrentTime < EndTime);
            // Timeout is reported when the last attempt failed and its sampled time reached EndTime.
            if (!(GPrinter_bClaimed) && CurrentTime >= EndTime) {
                if (GPrinter_strLogging.equals("file")) {
                    out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposException : Another application has exclusive access to the device, and did not relinquish control before timeout milliseconds expired.");
                    out.flush();
                }
                GPrinter_bClaimed = false;
                throw new JposException(JposConst.JPOS_E_TIMEOUT, "Another application has exclusive access to the device, and did not relinquish control before timeout milliseconds expired.");
            }
        } else {
            // With -1 the loop has no time limit. Every failure is printed, followed by sleep(10)
            // and another try.
            do {
                try {
                    Intializeenable = true;
                    openPort();
                    GPrinter_bClaimed = true;
                    GPrinter_bPowerOn = true;
                    super.callNotify();
                    if (!(GPrinter_bClaimed)) {
                        if (GPrinter_strLogging.equals("file")) {
                            out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposException : Device was not claimed");
                            out.flush();
                        }
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device was not claimed");
                    }

                } catch (Exception e) {
                    System.out.println("Waiting....");
                    sleep(10);
                }
            } while (!(PortOpen));

        }

        // Final guard for every path. The cash claim flag mirrors GPrinter_bClaimed only after the
        // claim has succeeded.
        if (!(GPrinter_bClaimed)) {
            if (GPrinter_strLogging.equals("file")) {
                out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposException : Device was not claimed" );
                out.flush();
            }

            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device was not claimed");
        }
        GPrinter_bClaimed_Cash = GPrinter_bClaimed;

    }

    /**
     * Only an os.name containing "win" is accepted. Any failure, including that OS check, reaches
     * the outer catch, which logs and rethrows one generic JPOS_E_ILLEGAL message, so the specific
     * OS message is replaced.
     */
    protected void openPort() throws JposException {

        String driverName = null;

        try {
            String osName = System.getProperty("os.name").toLowerCase();
            if (osName.indexOf("win") == -1) {
                if (GPrinter_strLogging.equals("file")) {
                    out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposConst :The invalid percentage was specified");
                    out.flush();
                }

                throw new JposException(JposConst.JPOS_E_ILLEGAL, "The printer driver can not work on " + osName + " Operating System.");
            } else {
                driverName = "com.sun.comm.Win32Driver";
            }

            try {

                CommControl GPrinter_CommPortControl = CommControl.instance();

                // An existing GPrinter_BaseCommPort is reused rather than reopened. The data
                // listener is added on every call, including calls that reuse a port.
                if (GPrinter_BaseCommPort == null) {
                    GPrinter_BaseCommPort = (IComm) GPrinter_CommPortControl.portOpen(GPrinter_iPortType, GPrinter_strPortName, GPrinter_JposEntry);

                }
                GPrinter_BaseCommPort.addDataUpdateListener(this);
                PortOpen = true;

            } catch (CommControlException e) {
                e.printStackTrace();
                PortOpen = false;
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "The physical device can not be claimed for exclusive access.");
            }

        } catch (Exception commException) { 
            commException.printStackTrace();
            if (GPrinter_strLogging.equals("file")) {
                out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposConst :The physical device can not be claimed for exclusive access.");
                out.flush();
            }

            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The physical device can not be claimed for exclusive access.");
        }
    }

    /**
     * Refuses with JPOS_E_ILLEGAL when the requested state equals the current one, in either
     * direction. Otherwise it switches the flag, queues a power status event when enabling, fires
     * queued events, and when enabling probes the device, reverting to disabled if the probe
     * fails.
     */
    public void setDeviceEnabled(boolean enable) throws JposException {
        checkOpenClaim();
        try {
            if (GPrinter_bDeviceEnabled == enable) {
                if (enable) {
                    if (GPrinter_strLogging.equals("file")) {
                        out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposConst : Control already enabled");
                        out.flush();
                    }
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Control already enabled.");
                } else if (!enable) {
                    if (GPrinter_strLogging.equals("file")) {
                        out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposConst : Control already disabled");
                        out.flush();
                    }
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Control already disabled.");
                }
            } else {
                // Listener events stay suppressed until the power state and its event have been
                // set up below.
                GPrinter_bFireEvent = false;

                if (enable) {
                    GPrinter_bDeviceEnabled = enable;
                } else {
                    GPrinter_bDeviceEnabled = enable;
                }

                if (enable) {
                    // RS232 or USB port
                    if (GPrinter_iPortType == 0 || GPrinter_iPortType == 2) {
                        if (GPrinter_iPowerNotify == JposConst.JPOS_PN_ENABLED) {
                            // 2001: online
                            char statusCode = JposConst.JPOS_PS_ONLINE;
                            GPrinter_iPowerState = JposConst.JPOS_PS_ONLINE;

                            try {
                                // Line status 4 decides the state. When it is true the device is
                                // online. Otherwise standard reporting gives off-offline, and
                                // advanced reporting gives offline if the last power report was on
                                // and off if it was not.
                                if (GPrinter_BaseCommPort.getLineStatus(4)) {
                                    GPrinter_iPowerState = JposConst.JPOS_PS_ONLINE;
                                    statusCode = JposConst.JPOS_PS_ONLINE;
                                } else {
                                    if (GPrinter_iCapPowerReporting == JposConst.JPOS_PR_STANDARD) {
                                        // off or offline
                                        GPrinter_iPowerState = JposConst.JPOS_PS_OFF_OFFLINE;
                                        statusCode = JposConst.JPOS_PS_OFF_OFFLINE;
                                    } else if (GPrinter_iCapPowerReporting == JposConst.JPOS_PR_ADVANCED) {
                                        if (GPrinter_bPowerOn) {
                                            // offline
                                            GPrinter_iPowerState = JposConst.JPOS_PS_OFFLINE;
                                            statusCode = JposConst.JPOS_PS_OFFLINE;
                                        } else {
                                            // off
                                            GPrinter_iPowerState = JposConst.JPOS_PS_OFF;
                                            statusCode = JposConst.JPOS_PS_OFF;
                                        }
                                    }
                                }

                            } catch (Exception CommException) {
                                // On a query failure the power state becomes unknown, but
                                // statusCode keeps its value from above. The queued event
                                // therefore carries that code, not unknown.
                                if (GPrinter_strLogging.equals("file")) {
                                    out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] " + CommException.getMessage());
                                    out.flush();
                                }
                                // unknown
                                GPrinter_iPowerState = JposConst.JPOS_PS_UNKNOWN;
                            }

                            StatusUpdateEvent sue = new StatusUpdateEvent(GPrinter_EventSource, statusCode);
                            addEventObject(sue);

                        }

                    }
                } else {
                    // Disabling sets the power state to unknown without queuing an event.
                    GPrinter_iPowerState = JposConst.JPOS_PS_UNKNOWN;
                }

                // Event firing resumes here, and notifyJposEvent is called so that the event just
                // queued, if any, can be delivered.
                GPrinter_bFireEvent = true;
                notifyJposEvent();

                if (enable) {
                    Intializeenable = false;
                    boolean bInitialized = true;

                    try {
                        Intializeenable = true;
                        if (GPrinter_iPortType == 0 || GPrinter_iPortType == 2) {

                            // The probe needs line status 1 or 2 to be true before it writes its
                            // three bytes. If neither is true, or the write throws
                            // CommControlException, the device counts as not present.
                            if (GPrinter_BaseCommPort.getLineStatus(1) || GPrinter_BaseCommPort.getLineStatus(2)) {
                                GPrinter_BaseCommPort.writeData(this, new byte[]{0x1D, (byte) 0xE0, 0x0F}, 1);
                            } else {
                                bInitialized = false;
                            }
                        }

                    } catch (CommControlException e) {
                        bInitialized = false;
                    }

                    // On a failed probe the enabled flag goes back to false and the caller gets
                    // JPOS_E_NOHARDWARE.
                    if (!(bInitialized)) {
                        if (GPrinter_strLogging.equals("file")) {
                            out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] jpos.JposConst : The physical device is not connected to the system or is not powered on");
                            out.flush();
                        }

                        GPrinter_bDeviceEnabled = false;
                        throw new JposException(JposConst.JPOS_E_NOHARDWARE, "The physical device is not connected to the system or is not powered on");
                    }
                }

            }

        } catch (Exception e) {
            // Every exception is logged, but only a JposException is rethrown. Any other exception
            // leaves the flag as set above, and execution continues to the two writes below.
            e.printStackTrace();
            if (GPrinter_strLogging.equals("file")) {
                out.println("[" + PutDateTime() + "]" + "" + "[BasePrinterService] Exception :" + e.getMessage());
                out.flush();
            }
            if (e instanceof JposException) {
                throw (JposException) e;
            }
        }
            // These two writes run on every call that is not refused, whether enabling or
            // disabling, and any failure is ignored.
            byte[] commandArray = {0x1B, 0x32};
            try {
                GPrinter_BaseCommPort.writeData(this, commandArray, 1);
            } catch (Exception e) { }
            try {
                GPrinter_BaseCommPort.writeData(this, new byte[]{0x1D, 0x50, (byte) 0xB4, 0x68}, 1);
            } catch (Exception e) { }
    }

    /**
     * Firmware and statistics capabilities report false, and the matching methods return without
     * doing anything.
     */
    public boolean getCapCompareFirmwareVersion() throws JposException {
        return false;
    }

    public boolean getCapUpdateFirmware() throws JposException {
        return false;
    }

    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
    }

    public void updateFirmware(String firmwareFileName) throws JposException {
    }

    public boolean getCapStatisticsReporting() throws JposException {
        return false;
    }

    public boolean getCapUpdateStatistics() throws JposException {
        return false;
    }

    public void resetStatistics(String statisticsBuffer) throws JposException {
    }

    public void retrieveStatistics(String[] statisticsBuffer)
            throws JposException {
    }

    public void updateStatistics(String statisticsBuffer) throws JposException {
    }

    /**
     * Status capabilities report false, yet getDrawerOpened still returns the state tracked from
     * data updates.
     */
    public boolean getCapStatusMultiDrawerDetect() throws JposException {
        return false;
    }

    public boolean getCapStatus() throws JposException {
        return false;
    }

    public boolean getDrawerOpened() throws JposException {

        return GPrinter_bCashDrawer_Open;
    }

    /**
     * Builds a five-byte command from the entry settings. ConnectorPin "5" picks 0x31 for the
     * third byte, and "2", any other value or null picks 0x30. Each pulse setting gives 0x30 for
     * "0" and 0x31 for anything else, including null. For example, pin "5", on "0" and off "3"
     * give 1B 70 31 30 31. Any failure, including a null port, becomes JPOS_E_FAILURE.
     */
    public void openDrawer() throws JposException {

        try {

            byte commandArray[] = new byte[5];
            commandArray[0] = (byte) 0x1B;
            commandArray[1] = (byte) 0X70;
            
            if (s_ConnectorPin != null && s_ConnectorPin.equals("2")) {
                commandArray[2] = (byte) 0X30;
            } else if (s_ConnectorPin != null && s_ConnectorPin.equals("5")) {
                commandArray[2] = (byte) 0X31;
            } else {
                commandArray[2] = (byte) 0X30;
            }
            
            if (s_PulseOnTime != null && s_PulseOnTime.equals("0")) {
                commandArray[3] = (byte) 0X30;
            } else {
                commandArray[3] = (byte) 0X31;
            }
            
            if (s_PulseOffTime != null && s_PulseOffTime.equals("0")) {
                commandArray[4] = (byte) 0X30;
            } else {
                commandArray[4] = (byte) 0X31;
            }

            // All the byte values are below 0x80, so the round trip through String and getBytes
            // leaves them unchanged under an ASCII-compatible default charset.
            String command = new String(commandArray);
            GPrinter_BaseCommPort.writeData(this, command.getBytes(), 1);


        } catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE);
        }
    }

    /**
     * Each argument must lie between 1 and 30000. They are checked in the order timeout,
     * frequency, duration, delay, and the first one out of range gives JPOS_E_ILLEGAL. Frequency
     * and duration are only range-checked. The call returns at once if the drawer is already
     * closed.
     */
    public void waitForDrawerClose(int beepTimeout, int beepFrequency,
            int beepDuration, int beepDelay) throws JposException {

        if (beepTimeout >= 1 && beepTimeout <= 30000) {
            if (beepFrequency >= 1 && beepFrequency <= 30000) {

                if (beepDuration >= 1 && beepDuration <= 30000) {
                    if (beepDelay >= 1 && beepDelay <= 30000) {

                        // Polls every 10 ms until beepTimeout has been used up, then beeps with
                        // the default toolkit and waits beepDelay ms between beeps. For example,
                        // beepTimeout 100 gives ten silent polls before the first beep. The loop
                        // ends only when dataUpdateAvailable records a closed drawer, and an
                        // interrupt gives JPOS_E_FAILURE.
                        int elapsed = 0;
                        while (getDrawerOpened()) {
                            if (elapsed < beepTimeout) {
                                try {
                                    Thread.sleep(10);
                                    elapsed += 10;
                                } catch (InterruptedException e) {

                                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            "Internal delay failure");
                                }
                                continue;
                            }
                            Toolkit.getDefaultToolkit().beep();
                            try {
                                Thread.sleep(beepDelay);
                            } catch (InterruptedException e) {

                                throw new JposException(JposConst.JPOS_E_FAILURE,
                                        "Internal delay failure");
                            }
                        }
                    } else {

                        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                                "Invalid beepDelay argument");
                    }
                } else {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL,
                            "Invalid beepDuration argument");
                }
            } else {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "Invalid beepFrequency argument");
            }
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "Invalid beepTimeout argument");
        }
    }

    /**
     * Works only while events fire and the device is enabled. An event is queued only when the
     * status byte disagrees with the tracked state. For example, 0x14 has bit 2 set, which gives
     * drawer closed if the drawer was open, and a repeat of the same report queues nothing. An
     * empty data array makes data[0] throw.
     */
    public void dataUpdateAvailable(DataUpdateEvent dataUpdateEvent) {

        if ((GPrinter_bFireEvent)
                && (GPrinter_bDeviceEnabled)) {
            byte[] data = dataUpdateEvent.getData();
            // bit 2 of the status byte reports the drawer state
            if (((data[0] & 0x04) == 0) && (!GPrinter_bCashDrawer_Open)) {
                StatusUpdateEvent sue = new StatusUpdateEvent(GPrinter_EventSource, CashDrawerConst.CASH_SUE_DRAWEROPEN);
                addEventObject(sue);
                GPrinter_bCashDrawer_Open = true;
            } else if (((data[0] & 0x04) == 4) && (GPrinter_bCashDrawer_Open)) {
                StatusUpdateEvent sue = new StatusUpdateEvent(GPrinter_EventSource, CashDrawerConst.CASH_SUE_DRAWERCLOSED);
                addEventObject(sue);
                GPrinter_bCashDrawer_Open = false;
            }

        }
          
        
    }

    /**
     * A true value means online. A false value means off-offline under standard reporting or
     * offline under advanced reporting, and any other reporting capability leaves the state
     * unchanged. An event is queued only when the state actually changes, so repeated reports
     * queue nothing.
     */
    public void lineStatusAvailable(LineStatusEvent lineStatusEvent) {

        if ((GPrinter_bFireEvent) && (GPrinter_iPowerNotify == JposConst.JPOS_PN_ENABLED)
                && (GPrinter_bDeviceEnabled)) {
            char statusCode = JposConst.JPOS_PS_ONLINE;
            boolean changed = false;

            if (lineStatusEvent.getValue()) {
                if (GPrinter_iPowerState != JposConst.JPOS_PS_ONLINE) {
                    changed = true;
                }
                GPrinter_iPowerState = JposConst.JPOS_PS_ONLINE;
                statusCode = JposConst.JPOS_PS_ONLINE;
            } else if (GPrinter_iCapPowerReporting == JposConst.JPOS_PR_STANDARD) {
                if (GPrinter_iPowerState != JposConst.JPOS_PS_OFF_OFFLINE) {
                    changed = true;
                }
                GPrinter_iPowerState = JposConst.JPOS_PS_OFF_OFFLINE;
                statusCode = JposConst.JPOS_PS_OFF_OFFLINE;
            } else if (GPrinter_iCapPowerReporting == JposConst.JPOS_PR_ADVANCED) {
                if (GPrinter_iPowerState != JposConst.JPOS_PS_OFFLINE) {
                    changed = true;
                }
                GPrinter_iPowerState = JposConst.JPOS_PS_OFFLINE;
                statusCode = JposConst.JPOS_PS_OFFLINE;
            }

            if (changed) {
                StatusUpdateEvent statusUpdateEvent = new StatusUpdateEvent(GPrinter_EventSource, statusCode);
                addEventObject(statusUpdateEvent);
            }

        }

    }

    /**
     * Power-on tracking is updated on every call, even when the service is not claimed, because
     * setDeviceEnabled later reads it. Status events need a claim, a value other than 1, fired
     * events, power notification and an enabled device.
     */
    public void powerStatusAvailable(PowerStatusEvent powerStatusEvent) {

        if (powerStatusEvent.getValue() == 1) {
            GPrinter_bPowerOn = true;
        } else {
            GPrinter_bPowerOn = false;
        }


        // While the service is claimed, GPrinter_bPowerOff ends true on either branch.
        if (GPrinter_bClaimed) {
            if (powerStatusEvent.getValue() == 1) {
                if (!GPrinter_bPowerOff){

                GPrinter_bPowerOff = true;
                }
            } else {

                if ((GPrinter_bFireEvent) && (GPrinter_iPowerNotify == JposConst.JPOS_PN_ENABLED)
                        && (GPrinter_bDeviceEnabled)) {
                    char statusCode = JposConst.JPOS_PS_OFF_OFFLINE;
                    boolean changed = false;
                    // Standard reporting maps a power loss to off-offline and advanced reporting
                    // maps it to off, and an event is queued only when the state changes.
                    if (GPrinter_iCapPowerReporting == JposConst.JPOS_PR_STANDARD) {
                        if (GPrinter_iPowerState != JposConst.JPOS_PS_OFF_OFFLINE) {
                            changed = true;
                        }
                        GPrinter_iPowerState = JposConst.JPOS_PS_OFF_OFFLINE;
                        statusCode = JposConst.JPOS_PS_OFF_OFFLINE;
                    } else if (GPrinter_iCapPowerReporting == JposConst.JPOS_PR_ADVANCED) {
                        if (GPrinter_iPowerState != JposConst.JPOS_PS_OFF) {
                            changed = true;
                        }
                        GPrinter_iPowerState = JposConst.JPOS_PS_OFF;
                        statusCode = JposConst.JPOS_PS_OFF;
                    }

                    if (changed) {
                        StatusUpdateEvent statusUpdateEvent = new StatusUpdateEvent(GPrinter_EventSource, statusCode);
                        addEventObject(statusUpdateEvent);
                    }

                }
                GPrinter_bPowerOff = true;
            }
        }

    }

    /**
     * Each property is read in its own try block, so a missing or mistyped entry leaves only its
     * own field at a default or unchanged. Every value comes from GPrinter_JposEntry, and open
     * calls this before the event thread starts.
     */
    protected void readJposEntry(String deviceName) {

        String logicalDevice = deviceName;

        try {
            logicalDevice = (String) GPrinter_JposEntry.getPropertyValue("LogicalDevice");

        } catch (Exception e) {

        }

        try {
            // getPortValue turns the deviceBus text into the port type. Type 0 is handled below as
            // RS232, and types 0 and 2 are the ones probed in setDeviceEnabled.
            GPrinter_iPortType = getPortValue((String) GPrinter_JposEntry.getPropertyValue("deviceBus"));

        } catch (Exception e) {
        }
        
        try
        {

            GPrinter_strPortName = (String) GPrinter_JposEntry.getPropertyValue("PortName");
            if (GPrinter_strPortName == null) {
                GPrinter_strPortName = (String) GPrinter_JposEntry.getPropertyValue("portName");
            }
            GPrinter_PID = (String) GPrinter_JposEntry.getPropertyValue("PID");
        

        }
        catch (Exception e){}


        try {
            // Absent PaperModel and Columns entries become empty strings.
            Object regValue = (String) GPrinter_JposEntry.getPropertyValue("PaperModel");
            if (regValue == null)
            GPrinter_strPaperModel  = "";
            else
            GPrinter_strPaperModel  = (String) regValue;
        } catch (Exception e) { }

        try {
            Object regValue = (String) GPrinter_JposEntry.getPropertyValue("Columns");
            if (regValue == null)
            GPrinter_strColumns  = "";
            else
            GPrinter_strColumns  = (String) regValue;
        } catch (Exception e) { }
        try {
            Object regValue = (String) GPrinter_JposEntry.getPropertyValue("ConnectorPin");
            if (regValue == null)
            s_ConnectorPin  = "2";
            else
            s_ConnectorPin  = (String) regValue;
        } catch (Exception e) { }
        try {
            Object regValue = (String) GPrinter_JposEntry.getPropertyValue("PulseOnTime");
            if (regValue == null)
            s_PulseOnTime  = "0";
            else
            s_PulseOnTime  = (String) regValue;
        } catch (Exception e) { }
        
        try {
            Object regValue = (String) GPrinter_JposEntry.getPropertyValue("PulseOffTime");
            if (regValue == null)
            s_PulseOffTime  = "0";
            else
            s_PulseOffTime  = (String) regValue;
        } catch (Exception e) { }

        try {
            Object regValue = (String) GPrinter_JposEntry.getPropertyValue("Pin Enable/Disable");
            if (regValue == null)
           s_Pin_Enable_Disable = "0";
            else
           s_Pin_Enable_Disable = (String) regValue;
        } catch (Exception e) { }

        try {
            Object regValue = (String) GPrinter_JposEntry.getPropertyValue("Pin3 Status");
           if (regValue == null)
            s_Pin3_Status = "0";
           else
            s_Pin3_Status = (String) regValue;
        } catch (Exception e) { }
        
        try {
            // The logging value is lowercased and stored. A missing entry means "none". A value
            // starting with "file" opens the log file in append mode, and an IOException switches
            // logging to "video".
            Object regValue = (String) GPrinter_JposEntry.getPropertyValue("logging"); if (regValue == null) { GPrinter_strLogging = "none"; } else { String temp = (String) regValue; GPrinter_strLogging = temp.toLowerCase();
            } if (GPrinter_strLogging.startsWith("file")) {
                try {
                    // The path is the text after the first five characters minus the last one,
                    // taken from the lowercased value, e.g. "file(C:\Log.txt)" gives "c:\log.txt".
                    // A bare "file" makes substring throw, which falls to "none".
                    // A log file over 1 MB is begun afresh.
                    LogFileCreationPath = GPrinter_strLogging.substring(5, GPrinter_strLogging.length() - 1); if (LogFileCreationPath != null) { GPrinter_strLogging = "file"; try { file = new File(LogFileCreationPath); outFile = new FileWriter(file, true); out = new PrintWriter(outFile); long fileLength; fileLength = file.length(); if (fileLength > 1048576L) { outFile.close(); outFile = new FileWriter(LogFileCreationPath, false);
                            out = new PrintWriter(outFile);
                        }
                    } catch (IOException e) {
                        GPrinter_strLogging = "video";
                    }
                }
                } catch (Exception ex) {
                    GPrinter_strLogging = "none";
                    System.out.println("Wrong LogFile path specified in jpos.xml");
                }
            } } catch (Exception e) { }
            // RS232 port
            if (GPrinter_iPortType == 0) {
                try {
                    // A missing or non-numeric BaudRate becomes -1, since the Throwable catch also
                    // covers the NumberFormatException from parsing null.
                    GPrinter_iBaudRate = Integer.parseInt((String) GPrinter_JposEntry.getPropertyValue("BaudRate"));
                } catch (Throwable t) {
                    GPrinter_iBaudRate = -1;
                }

                try {
                    // For RS232 a lowercase portName entry, if any, replaces the port name chosen above.
                    if (GPrinter_JposEntry.getPropertyValue("portName") != null)
                    GPrinter_strPortName = (String) GPrinter_JposEntry.getPropertyValue("portName");

                } catch (Exception e) {
                }
            }

            try {
                GPrinter_strPhysicalDeviceName = (String) GPrinter_JposEntry.getPropertyValue("PhysicalDevice");
            } catch (Exception e) { }

    }
}
