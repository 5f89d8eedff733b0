/*
 * Holds the state and gate checks shared by the printer and cash drawer services, and the event
 * plumbing they both use. The open, claimed and enabled flags are tested in that order by the
 * check methods; each failed check writes a log line when logging is "file" and throws the
 * matching JposException. Events are queued by addEventObject and delivered by an event thread
 * that startJposEventThread creates; notifyJposEvent pushes the current claim, enable and freeze
 * flags to that thread. The port and the two claim flags are static, so every instance in the JVM
 * shares them.
 */
package jpos.services;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import jpos.JposConst;
import jpos.JposException;
import jpos.PortComm.IComm;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.simple.SimpleServiceInstance;

/**
 * Base of the printer and cash drawer services: the jpos.xml entry handed over by the factory,
 * the BaseService state both share, the log and the event thread.
 */
public abstract class CommonService implements SimpleServiceInstance {

    // The printer service and the drawer service of one printer talk through the same port.
    protected static IComm GPrinter_BaseCommPort = null;
    /**
     * Static, so a claim recorded by one service instance is seen by every other instance of
     * either service.
     */
    protected static boolean GPrinter_bClaimed_Printer = false;
    protected static boolean GPrinter_bClaimed_Cash = false;

    protected String GPrinter_strPhysicalDeviceDescription = "";
    protected String GPrinter_strDeviceServiceDescription = "";
    protected int GPrinter_iDeviceServiceVersion = 0;
    protected String GPrinter_strPhysicalDeviceName = "";
    protected String GPrinter_strCheckHealthText = "";

    /**
     * Read by checkOpened, which every other check runs first.
     */
    protected boolean GPrinter_bOpened = false;
    protected boolean GPrinter_bClaimed = false;
    protected boolean GPrinter_bDeviceEnabled = false;
    protected boolean GPrinter_bFreezeEvents = false;
    // getState reports JPOS_S_CLOSED while the service is not open, whatever this holds.
    protected int GPrinter_iState = JposConst.JPOS_S_IDLE;

    protected JposEntry GPrinter_JposEntry = null;
    /**
     * Holds a value from getPortValue.
     */
    protected int GPrinter_iPortType = 0;

    /**
     * These four stay null until startJposEventThread runs.
     */
    protected EventCallbacks GPrinter_EventCallbacks = null;
    protected Object GPrinter_EventSource = null;
    protected GPrinterEventQueue GPrinter_JposEventQueue = null;
    protected GPrinterEventThread GPrinter_JposEventThread = null;

    protected int GPrinter_iPowerNotify = JposConst.JPOS_PN_DISABLED;
    protected int GPrinter_iPowerState = JposConst.JPOS_PS_UNKNOWN;
    protected int GPrinter_iCapPowerReporting = JposConst.JPOS_PR_STANDARD;

    protected String GPrinter_strPaperModel = "";
    protected String GPrinter_strColumns = "";

    // Log: "none", "video" or "file"; with "file" the lines go to out.
    protected String GPrinter_strLogging = "none";
    /**
     * Written by the check methods only while GPrinter_strLogging is "file".
     */
    protected PrintWriter out = null;
    protected File file = null;
    protected FileWriter outFile = null;
    protected String LogFileCreationPath = null;

    public void setEntry(JposEntry entry) {
        GPrinter_JposEntry = entry;
    }

    public void deleteInstance() throws JposException {
    }

    /**
     * Case-insensitive mapping onto the port type numbers Comm uses: "WiFi" lowers to "wifi" and
     * gives 3, the same as "ethernet". Any unrecognised name falls back to 0, the serial port.
     */
    protected int getPortValue(String strVal) {
        strVal = strVal.toLowerCase();
        if (strVal.equals("rs232")) {

            return 0;
        } else if (strVal.equals("lpt")) {
            return 1;
        } else if (strVal.equals("usb")) {
            return 2;
        } else if (strVal.equals("ethernet")) {
            return 3;
        } else if (strVal.equals("wifi")) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Time stamp of a log line.
     */
    protected String PutDateTime() {
        // A new formatter on each call, so no formatter instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so the caller cannot tell a full wait
     * from a cut-short one.
     */
    protected void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    protected void checkOpened() throws JposException {
        if (!GPrinter_bOpened) {
            if (GPrinter_strLogging.equals("file")) {
                out.println("[" + PutDateTime() + "]" + "[CommonService] jpos.JposConst : Control not opened");
                out.flush();
            }
            throw new JposException(JposConst.JPOS_E_CLOSED, "Control not opened");
        }
    }

    protected void checkOpenClaim() throws JposException {
        // Runs first, so a closed service reports JPOS_E_CLOSED rather than JPOS_E_NOTCLAIMED.
        checkOpened();
        if (!GPrinter_bClaimed) {
            if (GPrinter_strLogging.equals("file")) {
                out.println("[" + PutDateTime() + "]" + "[CommonService] jpos.JposConst : Device not claimed");
                out.flush();
            }
            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
        }
    }

    protected void checkOpenClaimEnable() throws JposException {
        // Chains through checkOpenClaim, so the first failing condition among open, claimed and
        // enabled decides the error code.
        checkOpenClaim();
        if (!GPrinter_bDeviceEnabled) {
            if (GPrinter_strLogging.equals("file")) {
                out.println("[" + PutDateTime() + "]" + "[CommonService] jpos.JposConst : Device not enabled");
                out.flush();
            }
            throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
        }
    }

    /**
     * Keeps the callbacks and their event source and starts a new event thread on a new queue.
     * The thread starts frozen; notifyJposEvent lets the queued events through.
     */
    protected void startJposEventThread(EventCallbacks eventCallbacks) {
        GPrinter_EventCallbacks = eventCallbacks;
        GPrinter_EventSource = eventCallbacks.getEventSource();
        // The queue must exist before initialThread, which is handed it; the thread is started
        // only after its flags are set.
        GPrinter_JposEventQueue = new GPrinterEventQueue();
        GPrinter_JposEventThread = new GPrinterEventThread();
        GPrinter_JposEventThread.initialThread(this, GPrinter_JposEventQueue);
        // Neither service has DataEventEnabled, so only claimed and enabled gate the events.
        GPrinter_JposEventThread.setCheckedFlag(true, true, false);
        GPrinter_JposEventThread.start();
    }

    /**
     * Hands the event thread the current claimed, enabled and FreezeEvents state.
     */
    protected void notifyJposEvent() {
        // Before startJposEventThread there is no thread, so setFreezeEvents then only records the
        // flag, which the thread receives on a later notify.
        if (GPrinter_JposEventThread != null) {
            GPrinter_JposEventThread.setFlag(GPrinter_bClaimed, GPrinter_bDeviceEnabled, GPrinter_bFreezeEvents, true);
        }
    }

    protected void callNotify() {
        notifyJposEvent();
    }

    protected void addEventObject(JposEvent event) {
        // Only valid after startJposEventThread, which creates the queue.
        GPrinter_JposEventQueue.addObject(event);
    }

    public void fireDataEvent(DataEvent e) {
        // The fire methods call the callbacks directly, with no queue and no check of the claim,
        // enable or freeze flags.
        GPrinter_EventCallbacks.fireDataEvent(e);
    }

    public void fireDirectIOEvent(DirectIOEvent e) {
        GPrinter_EventCallbacks.fireDirectIOEvent(e);
    }

    public void fireErrorEvent(ErrorEvent e) {
        GPrinter_EventCallbacks.fireErrorEvent(e);
    }

    public void fireOutputCompleteEvent(OutputCompleteEvent e) {
        GPrinter_EventCallbacks.fireOutputCompleteEvent(e);
    }

    public void fireStatusUpdateEvent(StatusUpdateEvent e) {
        GPrinter_EventCallbacks.fireStatusUpdateEvent(e);
    }

    /**
     * Stops the event thread and empties its queue. The queue's flag and the interrupt release
     * the thread when it waits in the queue for an event.
     */
    public void close() throws JposException {
        GPrinter_JposEventThread.stopThread();
        // Set before the interrupt, so a thread woken inside the queue sees the flag and does not
        // wait again.
        GPrinter_JposEventQueue.setFlag(true);
        GPrinter_JposEventThread.interrupt();
        // Cleared last; events still queued at this point are dropped, not delivered.
        GPrinter_JposEventQueue.clearAll();
    }

    public String getCheckHealthText() throws JposException {
        return GPrinter_strCheckHealthText;
    }

    public boolean getClaimed() throws JposException {
        return GPrinter_bClaimed;
    }

    public boolean getDeviceEnabled() throws JposException {
        return GPrinter_bDeviceEnabled;
    }

    public String getDeviceServiceDescription() throws JposException {
        return GPrinter_strDeviceServiceDescription;
    }

    public int getDeviceServiceVersion() throws JposException {
        return GPrinter_iDeviceServiceVersion;
    }

    public boolean getFreezeEvents() throws JposException {
        return GPrinter_bFreezeEvents;
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException {
        // Pushed to the event thread at once, so freezing or thawing takes effect without waiting
        // for another state change.
        GPrinter_bFreezeEvents = freezeEvents;
        notifyJposEvent();
    }

    public String getPhysicalDeviceDescription() throws JposException {
        return GPrinter_strPhysicalDeviceDescription;
    }

    public String getPhysicalDeviceName() throws JposException {
        return GPrinter_strPhysicalDeviceName;
    }

    public int getState() throws JposException {
        if (!GPrinter_bOpened) {
            return JposConst.JPOS_S_CLOSED;
        }
        return GPrinter_iState;
    }

    public int getCapPowerReporting() throws JposException {
        return GPrinter_iCapPowerReporting;
    }

    public int getPowerNotify() throws JposException {
        return GPrinter_iPowerNotify;
    }

    /**
     * UnifiedPOS allows PowerNotify to change only while the device is disabled, and to be enabled
     * only where CapPowerReporting is not JPOS_PR_NONE.
     */
    public void setPowerNotify(int powerNotify) throws JposException {
        // A closed service fails here with JPOS_E_CLOSED before the value itself is checked.
        checkOpened();
        if (GPrinter_bDeviceEnabled) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "PowerNotify cannot be changed while the device is enabled");
        }
        // JPOS_PN_DISABLED always passes. JPOS_PN_ENABLED passes unless CapPowerReporting is
        // JPOS_PR_NONE; for example, with JPOS_PR_STANDARD the inner test is false and the value
        // is kept, but with JPOS_PR_NONE it is true and the call throws. Any other value throws.
        if (powerNotify != JposConst.JPOS_PN_DISABLED && (powerNotify != JposConst.JPOS_PN_ENABLED
                || GPrinter_iCapPowerReporting == JposConst.JPOS_PR_NONE)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid PowerNotify value");
        }
        // Only stored here; nothing in this class reads it apart from getPowerNotify.
        GPrinter_iPowerNotify = powerNotify;
    }

    public int getPowerState() throws JposException {
        return GPrinter_iPowerState;
    }
}
