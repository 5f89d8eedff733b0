/*
 * Serves a receipt-only POS printer over a port it may share with the cash drawer. open reads the
 * JposEntry, lets the subclass fill in the commands and properties, and starts the event and async
 * threads. claim then opens or reuses the port and registers for its data updates, whose four-byte
 * status replies set the cover and paper flags and raise StatusUpdateEvents. Print calls become
 * ESC/POS bytes through PrintData, CreateBarCode or the bitmap handler, and pass through
 * outputData, which keeps them for an open transaction, queues them for AsyncThreadHandler or
 * writes them after a status check. Journal and slip requests are refused.
 */
package jpos.services;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.PortComm.CommControl;
import jpos.PortComm.IComm;
import jpos.PortComm.events.DataUpdateEvent;
import jpos.PortComm.events.DataUpdateListener;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;

/**
 * POS printer service of the receipt station. The subclass sets the capabilities and properties
 * (setSpecificProperties, then setJposSetting) and builds the directIO commands; this class opens
 * the port shared with the cash drawer and turns the print calls into ESC/POS bytes.
 */
public abstract class BasePrinterService extends CommonService implements POSPrinterService114,
        POSPrinterConst, DataUpdateListener {

    // Read by USBWinComm's read thread, which polls the printer while Intializeenable is set (from
    // the first claim on). Nothing sets Chk_PI to 1, the value that would switch its poll.
    public static int Chk_PI = 0;
    public static boolean Intializeenable = false;

    // ESC/POS code pages (ESC t n) of the character sets that have a standard one.
    private static final int[] CHARACTER_SETS = {437, 850, 860, 863, 865, 851, 857, 737, 1252, 866, 852, 858, 720, 855, 861, 862, 864, 869, 1250, 1251, 1255, 1256, 1257};
    /**
     * Parallel to CHARACTER_SETS, index for index: 850 at index 1 selects code page 2, and 1252 at
     * index 8 selects 16.
     */
    private static final int[] CODE_PAGES = {0, 2, 3, 4, 5, 11, 13, 14, 16, 17, 18, 19, 32, 34, 35, 36, 37, 38, 45, 46, 49, 50, 51};

    // The escape sequences PrintData turns into printer commands: the named ones without a number,
    // 1C to 4C, and the rest after an optional number.
    private static final Pattern PRINTABLE_ESC = Pattern.compile("tL|bL|!bC|bC|cA|rA|lA|N|[1-4]C|\\d*(fP|P|B|lF|uF|rF|E|fT|!uC|uC|hC|vC)");

    /**
     * Null until open runs setSpecificProperties; cutPaper, markFeed, alignmentCommand and every
     * PrintData take their commands from it.
     */
    protected IPrinterEquivalentCommands printerCommands = null;
    /**
     * Holds the dots per inch that changeMapMode uses for PTR_MM_DOTS, the logos, stored bitmaps,
     * font and line spacing; PrintData and CreateBarCode read it.
     */
    protected CurrentPrinterSetting GPrinter_CurrentPrinterSetting = null;
    /**
     * Taken from the entry's PortName, or from portName when that is missing; openPort's error
     * message names it.
     */
    protected String GPrinter_strPortName = null;

    // Capabilities
    protected int GPrinter_iCapCharacterSet;
    protected boolean GPrinter_bCapConcurrentJrnRec, GPrinter_bCapConcurrentJrnSlp, GPrinter_bCapConcurrentRecSlp;
    protected boolean GPrinter_bCapCoverSensor, GPrinter_bCapMapCharacterSet, GPrinter_bCapTransaction;
    protected boolean GPrinter_bCapJrnPresent, GPrinter_bCapJrn2Color, GPrinter_bCapJrnBold, GPrinter_bCapJrnDhigh,
            GPrinter_bCapJrnDwide, GPrinter_bCapJrnDwideDhigh, GPrinter_bCapJrnEmptySensor, GPrinter_bCapJrnItalic,
            GPrinter_bCapJrnNearEndSensor, GPrinter_bCapJrnUnderline;
    protected int GPrinter_iCapJrnCartridgeSensor, GPrinter_iCapJrnColor;
    /**
     * CapRecPapercut gates cutPaper, and CapRecLeft90, CapRecRight90 and CapRecRotate180 gate
     * checkRotation.
     */
    protected boolean GPrinter_bCapRecPresent, GPrinter_bCapRec2Color, GPrinter_bCapRecBarCode, GPrinter_bCapRecBitmap,
            GPrinter_bCapRecBold, GPrinter_bCapRecDhigh, GPrinter_bCapRecDwide, GPrinter_bCapRecDwideDhigh,
            GPrinter_bCapRecEmptySensor, GPrinter_bCapRecItalic, GPrinter_bCapRecLeft90, GPrinter_bCapRecNearEndSensor,
            GPrinter_bCapRecPapercut, GPrinter_bCapRecRight90, GPrinter_bCapRecRotate180, GPrinter_bCapRecStamp,
            GPrinter_bCapRecUnderline;
    /**
     * CapRecMarkFeed is a bit mask that markFeed tests; while CapRecCartridgeSensor is zero,
     * CartridgeNotify accepts only disabled.
     */
    protected int GPrinter_iCapRecCartridgeSensor, GPrinter_iCapRecColor, GPrinter_iCapRecMarkFeed;
    protected boolean GPrinter_bCapSlpPresent, GPrinter_bCapSlpFullslip, GPrinter_bCapSlp2Color, GPrinter_bCapSlpBarCode,
            GPrinter_bCapSlpBitmap, GPrinter_bCapSlpBothSidesPrint, GPrinter_bCapSlpBold, GPrinter_bCapSlpDhigh,
            GPrinter_bCapSlpDwide, GPrinter_bCapSlpDwideDhigh, GPrinter_bCapSlpEmptySensor, GPrinter_bCapSlpItalic,
            GPrinter_bCapSlpLeft90, GPrinter_bCapSlpNearEndSensor, GPrinter_bCapSlpRight90, GPrinter_bCapSlpRotate180,
            GPrinter_bCapSlpUnderline;
    protected int GPrinter_iCapSlpCartridgeSensor, GPrinter_iCapSlpColor;

    // Properties
    protected boolean GPrinter_bAsyncMode, GPrinter_bMapCharacterSet, GPrinter_bCoverOpen;
    /**
     * GPrinter_iCodePage goes to PrintData with each print and changes only through
     * setCharacterSet; GPrinter_iMapMode is the unit of the heights, widths and line metrics the
     * application gives.
     */
    protected int GPrinter_iCharacterSet, GPrinter_iCodePage, GPrinter_iMapMode, GPrinter_iCartridgeNotify, GPrinter_iRotateSpecial;
    protected String GPrinter_strCharacterSetList, GPrinter_strFontTypefaceList;
    protected boolean GPrinter_bJrnEmpty, GPrinter_bJrnNearEnd;
    protected String GPrinter_strJrnLineCharsList;
    protected int GPrinter_iJrnLineWidth, GPrinter_iJrnCartridgeState, GPrinter_iJrnCurrentCartridge;
    /**
     * RecEmpty and RecNearEnd follow the printer's status replies in dataUpdateAvailable; an empty
     * receipt blocks synchronous printing through statusError.
     */
    protected boolean GPrinter_bRecEmpty, GPrinter_bRecNearEnd, GPrinter_bRecLetterQuality;
    // RecLineChars, RecLineHeight and RecLineSpacing
    protected int GPrinter_iLineChars, GPrinter_iLineHeight, GPrinter_iLineSpacing;
    /**
     * RecLineWidth is kept in dots and converted on read; RecLinesToPaperCut goes to PrintData and
     * is the feed markFeed asks for.
     */
    protected int GPrinter_iRecLineWidth, GPrinter_iRecLinesToPaperCut, GPrinter_iRecSidewaysMaxChars,
            GPrinter_iRecSidewaysMaxLines, GPrinter_iRecCartridgeState, GPrinter_iRecCurrentCartridge;
    protected String GPrinter_strRecLineCharsList, GPrinter_strRecBarCodeRotationList, GPrinter_strRecBitmapRotationList;
    protected boolean GPrinter_bSlpEmpty, GPrinter_bSlpNearEnd;
    protected String GPrinter_strSlpLineCharsList, GPrinter_strSlpBarCodeRotationList, GPrinter_strSlpBitmapRotationList;
    protected int GPrinter_iSlpLineWidth, GPrinter_iSlpSidewaysMaxLines, GPrinter_iSlpSidewaysMaxChars, GPrinter_iSlpMaxLines,
            GPrinter_iSlpLinesNearEndToEnd, GPrinter_iSlpPrintSide, GPrinter_iSlpCartridgeState, GPrinter_iSlpCurrentCartridge;
    protected int GPrinter_iErrorLevel, GPrinter_iErrorStation;
    protected String GPrinter_strErrorString;

    // The rotation rotatePrint selected; PrintData sends it before each print.
    protected int GPrinter_iRotateMode = PTR_RP_NORMAL;

    // Page mode
    protected boolean PageMode = false;
    protected int GPrinter_PageModeStation = PTR_S_RECEIPT;
    protected String GPrinter_PageModePrintArea = "";
    protected int GPrinter_PageModePrintDirection = PTR_PD_LEFT_TO_RIGHT;
    protected int GPrinter_PageModeHorizontalPosition = 0;
    protected int GPrinter_PageModeVerticalPosition = 0;

    // Transaction: the prints kept until transactionPrint(PTR_TP_NORMAL)
    protected boolean GPrinter_bTransactionPrint = false;
    /**
     * Replaced by a new empty buffer, not cleared, both after a transaction is printed and in
     * clearOutput.
     */
    protected GPrinter_PrintDataByteArray GPrinter_TransactionData = new GPrinter_PrintDataByteArray();

    // Async output, read by AsyncThreadHandler
    protected GPrinterAsyncThreadQueue GPrinter_JposAsyncQueue = new GPrinterAsyncThreadQueue();
    /**
     * asyncError sets it when it fails a queued job because of the printer's status.
     */
    protected volatile boolean GPrinter_bOutputPending = false;
    /**
     * The last error asyncError raised; fireErrorEvent matches it by identity, and clearOutput
     * answers it with CLEAR.
     */
    protected ErrorEvent GPrinter_eErrorEvent = null;
    // Set while the application has not answered GPrinter_eErrorEvent: its listeners are to return.
    protected volatile boolean GPrinter_bErrorUnanswered = false;
    /**
     * Incremented before use, so the first async job gets 1; getOutputID reports the last one
     * given out.
     */
    protected int GPrinter_iOutputID;
    /**
     * Stays true only if async jobs were queued at the moment it was set.
     */
    protected boolean GPrinter_bFlagWhenIdle;
    /**
     * Created and started by open, stopped by close.
     */
    protected AsyncThreadHandler GPrinter_AsyncThread = null;

    // Creates printerCommands and GPrinter_CurrentPrinterSetting and the printer's own values.
    protected abstract void setSpecificProperties();

    // Sets the capabilities and properties; reads what setSpecificProperties made.
    protected abstract void setJposSetting();

    // The bytes of a directIO command, or null for a command the printer does not know.
    protected abstract GPrinter_PrintDataByteArray performDirectIO(int command, int[] data, Object object) throws JposException;

    // The printer reports no power state; the cash drawer does.
    public BasePrinterService() {
        GPrinter_iCapPowerReporting = JposConst.JPOS_PR_NONE;
    }

    // ---------------------------------------------------------------- open, claim, enable

    public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
        // A second open on the same object fails without touching the running threads.
        if (GPrinter_bOpened) {
            throw illegal("Control already open.");
        }
        readJposEntry();
        Statistics.entry = GPrinter_JposEntry;
        Statistics.instance();
        setSpecificProperties();
        setJposSetting();
        startJposEventThread(eventCallbacks);
        GPrinter_AsyncThread = new AsyncThreadHandler(this);
        GPrinter_AsyncThread.start();
        // The state and the opened flag are set last, so if any step above throws, the control
        // stays closed and open can be tried again.
        GPrinter_iState = JposConst.JPOS_S_IDLE;
        GPrinter_bOpened = true;
    }

    /**
     * The entry's deviceBus (mapped by getPortValue), PortName or
     * portName, and logging: "none", "video" or "file(path)".
     */
    private void readJposEntry() {
        // Without deviceBus, the port type keeps the value it already had.
        String bus = (String) GPrinter_JposEntry.getPropertyValue("deviceBus");
        if (bus != null) {
            GPrinter_iPortType = getPortValue(bus);
        }
        GPrinter_strPortName = (String) GPrinter_JposEntry.getPropertyValue("PortName");
        if (GPrinter_strPortName == null) {
            GPrinter_strPortName = (String) GPrinter_JposEntry.getPropertyValue("portName");
        }
        String logging = (String) GPrinter_JposEntry.getPropertyValue("logging");
        // Only the lowercased copy is tested for "file("; the path is cut from the original
        // string, so its case survives: "File(Pos.log)" gives Pos.log.
        GPrinter_strLogging = logging == null ? "none" : logging.toLowerCase();
        if (GPrinter_strLogging.startsWith("file(") && logging.endsWith(")")) {
            LogFileCreationPath = logging.substring(5, logging.length() - 1);
            try {
                file = new File(LogFileCreationPath);
                // Opened for appending, so an existing log keeps its lines, and every later
                // illegal() writes to it.
                outFile = new FileWriter(file, true);
                out = new PrintWriter(outFile);
                GPrinter_strLogging = "file";
            } catch (IOException e) {
                // If the file can not be opened, logging falls back to "video", and illegal() then
                // writes nothing.
                GPrinter_strLogging = "video";
            }
        }
    }

    /**
     * Timeout 0 tries once, a positive timeout retries until it runs out, -1 retries for ever.
     */
    public void claim(int timeout) throws JposException {
        checkOpened();
        if (GPrinter_bClaimed) {
            // A second claim returns at once, without reopening the port or checking the timeout.
            return;
        }
        // JPOS_FOREVER is the smallest accepted value, so -2 and below are rejected.
        if (timeout < JposConst.JPOS_FOREVER) {
            throw illegal("Invalid timeout value specified");
        }
        long end = System.currentTimeMillis() + timeout;
        // Set before the port opens, and left set even if every attempt fails.
        Intializeenable = true;
        while (true) {
            try {
                openPort();
                break;
            } catch (JposException e) {
                // A zero timeout passes openPort's own NOHARDWARE error back unchanged.
                if (timeout == 0) {
                    throw e;
                }
                // With a timeout of 1000 the loop retries, 10 ms apart, until a second has passed,
                // then reports JPOS_E_TIMEOUT with the last failure as its cause; with
                // JPOS_FOREVER the deadline is never checked.
                if (timeout != JposConst.JPOS_FOREVER && System.currentTimeMillis() >= end) {
                    throw new JposException(JposConst.JPOS_E_TIMEOUT, "The port did not open before the timeout", e);
                }
                sleep(10);
            }
        }
        // The claim flags are set only after the port is open, so a failed claim leaves the
        // service unclaimed.
        GPrinter_bClaimed = true;
        GPrinter_bClaimed_Printer = true;
        notifyJposEvent();
    }

    // Opens the port, or takes the one the cash drawer already holds.
    private void openPort() throws JposException {
        try {
            // A port the cash drawer already opened is reused, not opened again, so both services
            // write through the same port object.
            if (GPrinter_BaseCommPort == null) {
                GPrinter_BaseCommPort = (IComm) CommControl.instance().portOpen(GPrinter_iPortType, GPrinter_strPortName, GPrinter_JposEntry);
            }
            // Registers on every claim; Comm's own add method keeps nothing, so status replies
            // reach dataUpdateAvailable only from ports that keep their listeners.
            GPrinter_BaseCommPort.addDataUpdateListener(this);
        } catch (Exception e) {
            // Any failure, runtime ones included, becomes NOHARDWARE, which claim retries until
            // its timeout.
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "The port " + GPrinter_strPortName + " can not be opened", e);
        }
    }

    public void release() throws JposException {
        checkOpened();
        if (!GPrinter_bClaimed) {
            throw illegal("Device not claimed");
        }
        // The device is disabled before the claim flag drops, because setDeviceEnabled itself
        // requires a claim.
        if (GPrinter_bDeviceEnabled) {
            setDeviceEnabled(false);
        }
        GPrinter_bClaimed = false;
        GPrinter_bClaimed_Printer = false;
        GPrinter_BaseCommPort.removeDataUpdateListener(this);
        // The cash drawer keeps using the port while it has claimed it.
        if (!GPrinter_bClaimed_Cash) {
            try {
                // Errors on close are ignored and the reference is dropped, so the next claim
                // opens the port afresh.
                GPrinter_BaseCommPort.portClose();
            } catch (Exception e) {
            }
            GPrinter_BaseCommPort = null;
        }
        // Events still queued for the application are discarded on release.
        GPrinter_JposEventQueue.clearAll();
        GPrinter_iState = JposConst.JPOS_S_IDLE;
        notifyJposEvent();
    }

    public void close() throws JposException {
        checkOpened();
        if (GPrinter_bClaimed) {
            // Releasing first disables the device and lets go of the port before the base class
            // shuts the event thread down.
            release();
        }
        super.close();
        // As for the event thread: the flag and the interrupt release it from the queue's wait.
        GPrinter_AsyncThread.stopThread();
        GPrinter_JposAsyncQueue.setFlag(true);
        GPrinter_AsyncThread.interrupt();
        GPrinter_bOpened = false;
    }

    public void setDeviceEnabled(boolean enable) throws JposException {
        checkOpenClaim();
        // Sends nothing to the printer; the flag only decides whether status changes are queued as
        // events and whether print calls pass checkOpenClaimEnable.
        GPrinter_bDeviceEnabled = enable;
        notifyJposEvent();
    }

    /**
     * The replies to DLE EOT 1..4, one byte each: data[1] & 0x04 the cover open, data[3] & 0x60
     * the paper out, data[3] & 0x0C the paper near its end. While enabled, each change is queued
     * as a StatusUpdateEvent.
     */
    public void dataUpdateAvailable(DataUpdateEvent dataUpdateEvent) {
        byte[] data = dataUpdateEvent.getData();
        // Whole replies only: a read that split one would shift the bytes.
        if (data.length < 4 || data.length % 4 != 0) {
            // Of 8 bytes, two whole replies, only the first four are read; 6 bytes are dropped
            // entirely.
            return;
        }
        // The paper state before this reply, compared at the end so that an event fires only on a
        // change.
        int paper = recStatus();
        boolean coverOpen = (data[1] & 0x04) != 0;
        // Empty wins over near end: a data[3] of 0x0C gives near end alone and
        // PTR_SUE_REC_NEAREMPTY, while 0x6C sets both flags and gives REC_EMPTY.
        GPrinter_bRecEmpty = (data[3] & 0x60) != 0;
        GPrinter_bRecNearEnd = (data[3] & 0x0C) != 0;
        if (coverOpen != GPrinter_bCoverOpen) {
            GPrinter_bCoverOpen = coverOpen;
            statusUpdate(coverOpen ? PTR_SUE_COVER_OPEN : PTR_SUE_COVER_OK);
        }
        // Going from near end to empty, the status changes from NEAREMPTY to REC_EMPTY, so one
        // event reports the new state.
        if (recStatus() != paper) {
            statusUpdate(recStatus());
        }
    }

    private int recStatus() {
        return GPrinter_bRecEmpty ? PTR_SUE_REC_EMPTY : GPrinter_bRecNearEnd ? PTR_SUE_REC_NEAREMPTY : PTR_SUE_REC_PAPEROK;
    }

    private void statusUpdate(int status) {
        // While disabled, the flags still follow the printer but no event is queued, so enabling
        // later reports no earlier change.
        if (GPrinter_bDeviceEnabled) {
            addEventObject(new StatusUpdateEvent(GPrinter_EventSource, status));
        }
    }

    // The ResultCodeExtended of a print while the cover is open or the paper is out, else 0.
    private int statusError() {
        // An open cover is checked before empty paper; near end never blocks printing.
        return GPrinter_bCoverOpen ? JPOS_EPTR_COVER_OPEN : GPrinter_bRecEmpty ? JPOS_EPTR_REC_EMPTY : 0;
    }

    private void checkStatus() throws JposException {
        if (statusError() != 0) {
            // An open cover, for example, gives JPOS_E_EXTENDED with ResultCodeExtended
            // JPOS_EPTR_COVER_OPEN.
            throw new JposException(JposConst.JPOS_E_EXTENDED, statusError(), GPrinter_bCoverOpen ? "Cover open" : "Receipt paper empty");
        }
    }

    /**
     * AsyncThreadHandler calls it before it writes a queued job: while the cover is open or the
     * paper is out, the job fails with the error whose response (retry, or clear) the handler
     * reads once the application has answered. A job clearOutput dropped raises none.
     */
    synchronized void asyncError() {
        // With an empty queue, as after clearOutput, nothing is raised; otherwise the error is
        // output level, with RETRY as its default response.
        if (statusError() != 0 && !GPrinter_JposAsyncQueue.isEmpty()) {
            GPrinter_eErrorEvent = new ErrorEvent(GPrinter_EventSource, JposConst.JPOS_E_EXTENDED, statusError(),
                    JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_RETRY);
            // The flag goes up before the event is queued, so the handler can not read a response
            // before the listeners have had their turn.
            GPrinter_bErrorUnanswered = true;
            addEventObject(GPrinter_eErrorEvent);
            GPrinter_bOutputPending = true;
        }
    }

    // The application's error listeners have returned, so AsyncThreadHandler may read the answer.
    public void fireErrorEvent(ErrorEvent e) {
        super.fireErrorEvent(e);
        // Only the event asyncError kept clears the flag; an older or unrelated error event leaves
        // it as it is.
        if (e == GPrinter_eErrorEvent) {
            GPrinter_bErrorUnanswered = false;
        }
    }

    // ---------------------------------------------------------------- printing

    public void printNormal(int station, String data) throws JposException {
        checkOpenClaimEnable();
        checkStation(station);
        // Goes through outputData, so an open transaction and async mode both apply.
        outputData(toBytes(data));
    }

    // Prints at once, outside a transaction.
    public void printImmediate(int station, String data) throws JposException {
        checkOpenClaimEnable();
        checkStation(station);
        // Unlike printNormal, it checks status and writes at once, even in async mode or inside a
        // transaction.
        checkStatus();
        writePort(toBytes(data));
    }

    // Both of its stations would have to be present; this printer has the receipt only.
    public void printTwoNormal(int stations, String data1, String data2) throws JposException {
        checkOpenClaimEnable();
        // The open, claim and enable checks come first, so a disabled device reports that rather
        // than the missing station.
        throw noStation();
    }

    public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
            int textPosition) throws JposException {
        checkOpenClaimEnable();
        checkStation(station);
        // The text position becomes its index in this list, the value CreateBarCode receives: none
        // 0, above 1, below 2.
        int position = Arrays.asList(PTR_BC_TEXT_NONE, PTR_BC_TEXT_ABOVE, PTR_BC_TEXT_BELOW).indexOf(textPosition);
        if (position < 0) {
            throw illegal("Invalid Barcode text position specified");
        }
        CreateBarCode barCode = new CreateBarCode(station, GPrinter_CurrentPrinterSetting);
        // Height and width are converted to dots: in twips at 203 dpi, a height of 1440 becomes
        // 203, and an unknown map mode gives 0.
        height = changeMapMode(GPrinter_iMapMode, PTR_MM_DOTS, height);
        width = changeMapMode(GPrinter_iMapMode, PTR_MM_DOTS, width);
        // The alignment command goes first, so that it applies to the barcode bytes that follow.
        GPrinter_PrintDataByteArray bytes = new GPrinter_PrintDataByteArray(alignmentCommand(alignment));
        // PDF417 and QR code go to the two-dimensional builder; every other symbology goes to
        // create.
        if (symbology == PTR_BCS_PDF417 || symbology == PTR_BCS_QRCODE) {
            bytes.append(barCode.create2DBarcode(data, symbology, height, width, position, 0));
        } else {
            bytes.append(barCode.create(data, symbology, height, width, position, 0));
        }
        outputData(bytes.getBytes());
    }

    public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
        checkOpenClaimEnable();
        checkStation(station);
        outputData(bitmapCommand(fileName, width, alignment));
    }

    // Keeps the bitmap's command for ESC|#B.
    public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
        checkOpenClaimEnable();
        checkStation(station);
        // Numbers 1 to 20 are kept; a later ESC|nB prints number n.
        if (bitmapNumber < 1 || bitmapNumber > 20) {
            throw illegal("Invalid bitmap number");
        }
        // The file is read and converted during this call, so later changes to the file or to
        // MapMode do not affect the stored command.
        GPrinter_CurrentPrinterSetting.addBMPImage(bitmapNumber, new GPrinter_PrintDataByteArray(bitmapCommand(fileName, width, alignment)));
    }

    // Keeps the logo's bytes for ESC|tL and ESC|bL.
    public void setLogo(int location, String data) throws JposException {
        checkOpenClaimEnable();
        if (location != PTR_L_TOP && location != PTR_L_BOTTOM) {
            throw illegal("Invalid logo location");
        }
        // Converted with the code page, rotation and map settings in force now; the logo is stored
        // as bytes, not as text.
        GPrinter_PrintDataByteArray logo = new GPrinter_PrintDataByteArray(toBytes(data));
        if (location == PTR_L_TOP) {
            GPrinter_CurrentPrinterSetting.setTopLogo(logo, 0, 0);
        } else {
            GPrinter_CurrentPrinterSetting.setBottomLogo(logo, 0, 0);
        }
    }

    public void cutPaper(int percentage) throws JposException {
        checkOpenClaimEnable();
        // Without a cutter every percentage is refused; with one, 0 and 100 are both accepted.
        if (!GPrinter_bCapRecPapercut || percentage < 0 || percentage > 100) {
            throw illegal("The invalid percentage was specified");
        }
        outputData(printerCommands.getPaperCutCommand(percentage));
    }

    // Feeding to the cutter is the only mark feed the printer has.
    public void markFeed(int type) throws JposException {
        checkOpenClaimEnable();
        // Only PTR_MF_TO_CUTTER is accepted, and only if that bit is set in CapRecMarkFeed.
        if (type != PTR_MF_TO_CUTTER || (GPrinter_iCapRecMarkFeed & type) == 0) {
            throw illegal("Unsupported mark feed type");
        }
        outputData(printerCommands.getMarkFeed(GPrinter_iRecLinesToPaperCut));
    }

    // Takes effect with the next print, which PrintData starts with the rotation.
    public void rotatePrint(int station, int rotation) throws JposException {
        checkOpenClaimEnable();
        checkStation(station);
        // The barcode and bitmap flags are masked off first, so RIGHT90 with PTR_RP_BARCODE is
        // stored as plain RIGHT90.
        GPrinter_iRotateMode = checkRotation(rotation & ~(PTR_RP_BARCODE | PTR_RP_BITMAP));
    }

    public void transactionPrint(int station, int control) throws JposException {
        checkOpenClaimEnable();
        checkStation(station);
        // A transaction needs CapTransaction; TRANSACTION while one is open keeps collecting
        // without printing.
        if (!GPrinter_bCapTransaction || (control != PTR_TP_TRANSACTION && control != PTR_TP_NORMAL)) {
            throw illegal("Invalid transaction control");
        }
        if (control == PTR_TP_NORMAL && GPrinter_bTransactionPrint) {
            // The flag drops before outputData, so the collected bytes go to the async queue or
            // the port instead of back into the buffer.
            GPrinter_bTransactionPrint = false;
            byte[] data = GPrinter_TransactionData.getBytes();
            GPrinter_TransactionData = new GPrinter_PrintDataByteArray();
            outputData(data);
        }
        // NORMAL with no open transaction prints nothing and leaves the flag false.
        GPrinter_bTransactionPrint = control == PTR_TP_TRANSACTION;
    }

    /**
     * JPOS_E_ILLEGAL when the station is absent or an escape sequence is one the printer can not
     * print.
     */
    public void validateData(int station, String data) throws JposException {
        checkOpenClaimEnable();
        checkStation(station);
        // The spelled-out form "ESC|" counts the same as the escape character followed by |.
        String text = data.replace("ESC|", "\u001b|");
        // Each search resumes two characters on, just past the prefix it found.
        for (int i = text.indexOf("\u001b|"); i >= 0; i = text.indexOf("\u001b|", i + 2)) {
            // The sequence must start right after the prefix: ESC|3lF and ESC|bC pass, while
            // ESC|5C fails, because only 1C to 4C take a bare number before C.
            if (!PRINTABLE_ESC.matcher(text).region(i + 2, text.length()).lookingAt()) {
                throw illegal("Unsupported escape sequence at " + i);
            }
        }
    }

    // An error still waiting for the application's answer goes with the output, answered CLEAR.
    public synchronized void clearOutput() throws JposException {
        checkOpenClaim();
        // Queued async jobs are dropped without being printed.
        GPrinter_JposAsyncQueue.clearAll();
        if (GPrinter_eErrorEvent != null) {
            // The kept error's response becomes CLEAR whether or not the application has already
            // answered it.
            GPrinter_eErrorEvent.setErrorResponse(JposConst.JPOS_ER_CLEAR);
        }
        GPrinter_bErrorUnanswered = false;
        GPrinter_bTransactionPrint = false;
        // An open transaction is discarded without printing.
        GPrinter_TransactionData = new GPrinter_PrintDataByteArray();
        try {
            // Jobs this service has already handed to the port are dropped too; a failure here is
            // ignored.
            GPrinter_BaseCommPort.clearWriteData(this);
        } catch (Exception e) {
        }
        // Output events still queued are removed before the state returns to idle.
        GPrinter_JposEventQueue.clearOutput();
        GPrinter_iState = JposConst.JPOS_S_IDLE;
    }

    public void directIO(int command, int[] data, Object object) throws JposException {
        checkOpenClaimEnable();
        GPrinter_PrintDataByteArray bytes = performDirectIO(command, data, object);
        // A null from the subclass, meaning the command is unknown, is reported as JPOS_E_ILLEGAL.
        if (bytes == null) {
            throw illegal("Unknown directIO command " + command);
        }
        // Written straight to the port: no transaction, async queue or status check applies.
        writePort(bytes.getBytes());
    }

    public void checkHealth(int level) throws JposException {
        checkOpenClaimEnable();
        if (level == JposConst.JPOS_CH_INTERNAL) {
            // The internal check sends nothing; it reports the cover and paper flags last set by
            // status replies, cover first.
            GPrinter_strCheckHealthText = "Internal HCheck: " + (GPrinter_bCoverOpen ? "Cover open"
                    : GPrinter_bRecEmpty ? "Receipt paper empty" : GPrinter_bRecNearEnd ? "Receipt paper near end" : "Successful");
        } else if (level == JposConst.JPOS_CH_EXTERNAL) {
            // The external check prints a page with the device description and reports success
            // once the port has accepted it.
            writePort(toBytes("Health check\n" + GPrinter_strPhysicalDeviceDescription + "\n"));
            GPrinter_strCheckHealthText = "External HCheck: Successful";
        } else {
            throw illegal("Unsupported health check level");
        }
    }

    // Journal and slip are not present.
    public void beginInsertion(int timeout) throws JposException { throw noStation(); }
    /**
     * These refuse without checking the open or claim state.
     */
    public void endInsertion() throws JposException { throw noStation(); }
    public void beginRemoval(int timeout) throws JposException { throw noStation(); }
    public void endRemoval() throws JposException { throw noStation(); }
    public void changePrintSide(int side) throws JposException { throw noStation(); }

    // ---------------------------------------------------------------- output

    // The text and its ESC| sequences as ESC/POS bytes.
    private byte[] toBytes(String data) throws JposException {
        // A new PrintData for each call, given the settings in force now, so a setting changed
        // later affects only later prints.
        PrintData printData = new PrintData(printerCommands);
        printData.setProperties(GPrinter_iCodePage, GPrinter_iMapMode, GPrinter_iRecLinesToPaperCut, GPrinter_iRotateMode,
                GPrinter_CurrentPrinterSetting, GPrinter_bTransactionPrint);
        return printData.create(mapCharacterSet(data));
    }

    // With MapCharacterSet, each character as its byte in the CharacterSet's code page, one char a
    // byte as PrintData sends it; a set Java has no code page for goes as it is.
    private String mapCharacterSet(String data) {
        // CharacterSet 850, for example, looks up Cp850.
        String codePage = "Cp" + GPrinter_iCharacterSet;
        if (!GPrinter_bMapCharacterSet || !Charset.isSupported(codePage)) {
            return data;
        }
        // ISO-8859-1 maps each byte to the char of the same value, so é, byte 0x82 in Cp850,
        // reaches PrintData as char 0x82; characters the code page lacks become Java's replacement
        // byte.
        return new String(data.getBytes(Charset.forName(codePage)), StandardCharsets.ISO_8859_1);
    }

    // A print job's bytes: kept while a transaction is open, queued for AsyncThreadHandler in
    // async mode, else sent.
    protected void outputData(byte[] data) throws JposException {
        if (GPrinter_bTransactionPrint) {
            // Inside a transaction nothing is checked or sent; the bytes wait for
            // transactionPrint(PTR_TP_NORMAL).
            GPrinter_TransactionData.append(data);
        } else if (GPrinter_bAsyncMode) {
            // Queued with its OutputID; the status check for these jobs happens in asyncError, not
            // here.
            GPrinter_JposAsyncQueue.addObject(new AsyncDataStructure(data, ++GPrinter_iOutputID));
            GPrinter_AsyncThread.setFlag();
        } else {
            // Synchronous prints fail up front while the cover is open or the paper is out.
            checkStatus();
            writePort(data);
        }
    }

    protected void writePort(byte[] data) throws JposException {
        try {
            // Passes output id 1, as Comm expects of its callers; Comm's writeData only queues the
            // job, so this returns before the job is printed.
            GPrinter_BaseCommPort.writeData(this, data, 1);
        } catch (Exception e) {
            // Every port failure, a closed port included, is reported as NOHARDWARE.
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "The physical device is not connected to the system or is not powered on", e);
        }
    }

    // The alignment, then a raster bit image: GS v 0, width in bytes, height in dots, the rows.
    private byte[] bitmapCommand(String fileName, int width, int alignment) throws JposException {
        GPrinter_BitMapHandler bitmap = new GPrinter_BitMapHandler();
        byte[] raster;
        try {
            // width is in the current map mode; this call also sets the handler's width and height
            // fields, which are read below.
            raster = bitmap.getBMPBytes(fileName, width, GPrinter_iMapMode, false);
        } catch (JposException e) {
            // The handler's own JposException passes through unchanged.
            throw e;
        } catch (Exception e) {
            // A file that exists but can not be converted is a bad format; a missing or unreadable
            // one is NOEXIST.
            if (new File(fileName).exists()) {
                throw new JposException(JposConst.JPOS_E_EXTENDED, JPOS_EPTR_BADFORMAT, "The bitmap " + fileName + " is not an image", e);
            }
            throw new JposException(JposConst.JPOS_E_NOEXIST, "The bitmap " + fileName + " can not be read", e);
        }
        GPrinter_PrintDataByteArray bytes = new GPrinter_PrintDataByteArray(alignmentCommand(alignment));
        // GS v 0 with mode 0 and little-endian sizes: 48 bytes by 300 rows gives 48, 0, 44, 1.
        bytes.append(new byte[] {0x1D, 0x76, 0x30, 0, (byte) bitmap.width, (byte) (bitmap.width >> 8),
                (byte) bitmap.height, (byte) (bitmap.height >> 8)});
        bytes.append(raster);
        return bytes.getBytes();
    }

    // PTR_BC_ and PTR_BM_ share the values: left, centre, right; a position counts as left.
    private byte[] alignmentCommand(int alignment) throws JposException {
        // Any value other than centre and right, a numeric position included, gets the left
        // command.
        if (alignment == PTR_BC_CENTER) {
            return printerCommands.getCenterAllignCommand();
        }
        return alignment == PTR_BC_RIGHT ? printerCommands.getRightAllignCommand() : printerCommands.getLeftAllignCommand();
    }

    /**
     * Converts a value between the map modes: dots at the setting's dpi, twips (1/1440 inch),
     * English (1/1000 inch) and metric (1/100 mm); 0 where a mode is unknown.
     */
    protected int changeMapMode(int fromMode, int toMode, int value) {
        int from = unitsPerInch(fromMode), to = unitsPerInch(toMode);
        if (from == 0 || to == 0) {
            return 0;
        }
        // Rounded, not truncated: 1000 English units at 203 dpi give 203 dots, and 720 twips give
        // 1270 metric units.
        return (int) Math.round((double) value * to / from);
    }

    private int unitsPerInch(int mapMode) {
        switch (mapMode) {
            case PTR_MM_DOTS:
                // Depends on the printer setting, so dot conversion works only after open.
                return GPrinter_CurrentPrinterSetting.getHDPI();
            case PTR_MM_TWIPS:
                return 1440;
            case PTR_MM_ENGLISH:
                return 1000;
            case PTR_MM_METRIC:
                return 2540;
        }
        return 0;
    }

    private void checkStation(int station) throws JposException {
        // Only the receipt station is accepted.
        if (station != PTR_S_RECEIPT) {
            throw noStation();
        }
    }

    private int checkRotation(int rotation) throws JposException {
        // Normal is always accepted; each turn needs its own receipt capability.
        if (rotation != PTR_RP_NORMAL && !(rotation == PTR_RP_RIGHT90 && GPrinter_bCapRecRight90)
                && !(rotation == PTR_RP_LEFT90 && GPrinter_bCapRecLeft90) && !(rotation == PTR_RP_ROTATE180 && GPrinter_bCapRecRotate180)) {
            throw illegal("Unsupported rotation");
        }
        return rotation;
    }

    private JposException noStation() {
        return illegal("The specified station does not exist");
    }

    // JPOS_E_ILLEGAL, logged when logging goes to a file.
    private JposException illegal(String message) {
        // Only the "file" mode writes, with a timestamp, and flushes at once.
        if (GPrinter_strLogging.equals("file")) {
            out.println("[" + PutDateTime() + "][BasePrinterService] jpos.JposException : " + message);
            out.flush();
        }
        return new JposException(JposConst.JPOS_E_ILLEGAL, message);
    }

    // The index of value in a comma separated list, -1 when absent.
    private static int indexInList(String list, int value) {
        // Spaces are stripped first: "437, 850,1252" with 850 gives 1, and a missing value or an
        // empty list gives -1.
        return Arrays.asList(list.replace(" ", "").split(",")).indexOf(String.valueOf(value));
    }

    // ---------------------------------------------------------------- capabilities

    public int getCapCharacterSet() throws JposException { return GPrinter_iCapCharacterSet; }
    /**
     * Capabilities hold what setJposSetting set; the getters check neither open nor claim.
     */
    public boolean getCapConcurrentJrnRec() throws JposException { return GPrinter_bCapConcurrentJrnRec; }
    public boolean getCapConcurrentJrnSlp() throws JposException { return GPrinter_bCapConcurrentJrnSlp; }
    public boolean getCapConcurrentRecSlp() throws JposException { return GPrinter_bCapConcurrentRecSlp; }
    public boolean getCapCoverSensor() throws JposException { return GPrinter_bCapCoverSensor; }
    public boolean getCapMapCharacterSet() throws JposException { return GPrinter_bCapMapCharacterSet; }
    public boolean getCapTransaction() throws JposException { return GPrinter_bCapTransaction; }
    public boolean getCapJrnPresent() throws JposException { return GPrinter_bCapJrnPresent; }
    public boolean getCapJrn2Color() throws JposException { return GPrinter_bCapJrn2Color; }
    public boolean getCapJrnBold() throws JposException { return GPrinter_bCapJrnBold; }
    public boolean getCapJrnDhigh() throws JposException { return GPrinter_bCapJrnDhigh; }
    public boolean getCapJrnDwide() throws JposException { return GPrinter_bCapJrnDwide; }
    public boolean getCapJrnDwideDhigh() throws JposException { return GPrinter_bCapJrnDwideDhigh; }
    public boolean getCapJrnEmptySensor() throws JposException { return GPrinter_bCapJrnEmptySensor; }
    public boolean getCapJrnItalic() throws JposException { return GPrinter_bCapJrnItalic; }
    public boolean getCapJrnNearEndSensor() throws JposException { return GPrinter_bCapJrnNearEndSensor; }
    public boolean getCapJrnUnderline() throws JposException { return GPrinter_bCapJrnUnderline; }
    public int getCapJrnCartridgeSensor() throws JposException { return GPrinter_iCapJrnCartridgeSensor; }
    public int getCapJrnColor() throws JposException { return GPrinter_iCapJrnColor; }
    public boolean getCapRecPresent() throws JposException { return GPrinter_bCapRecPresent; }
    public boolean getCapRec2Color() throws JposException { return GPrinter_bCapRec2Color; }
    public boolean getCapRecBarCode() throws JposException { return GPrinter_bCapRecBarCode; }
    public boolean getCapRecBitmap() throws JposException { return GPrinter_bCapRecBitmap; }
    public boolean getCapRecBold() throws JposException { return GPrinter_bCapRecBold; }
    public boolean getCapRecDhigh() throws JposException { return GPrinter_bCapRecDhigh; }
    public boolean getCapRecDwide() throws JposException { return GPrinter_bCapRecDwide; }
    public boolean getCapRecDwideDhigh() throws JposException { return GPrinter_bCapRecDwideDhigh; }
    public boolean getCapRecEmptySensor() throws JposException { return GPrinter_bCapRecEmptySensor; }
    public boolean getCapRecItalic() throws JposException { return GPrinter_bCapRecItalic; }
    public boolean getCapRecLeft90() throws JposException { return GPrinter_bCapRecLeft90; }
    public boolean getCapRecNearEndSensor() throws JposException { return GPrinter_bCapRecNearEndSensor; }
    public boolean getCapRecPapercut() throws JposException { return GPrinter_bCapRecPapercut; }
    public boolean getCapRecRight90() throws JposException { return GPrinter_bCapRecRight90; }
    public boolean getCapRecRotate180() throws JposException { return GPrinter_bCapRecRotate180; }
    public boolean getCapRecStamp() throws JposException { return GPrinter_bCapRecStamp; }
    public boolean getCapRecUnderline() throws JposException { return GPrinter_bCapRecUnderline; }
    public int getCapRecCartridgeSensor() throws JposException { return GPrinter_iCapRecCartridgeSensor; }
    public int getCapRecColor() throws JposException { return GPrinter_iCapRecColor; }
    public int getCapRecMarkFeed() throws JposException { return GPrinter_iCapRecMarkFeed; }
    /**
     * Slip capabilities are reported as set, while every slip print call is refused.
     */
    public boolean getCapSlpPresent() throws JposException { return GPrinter_bCapSlpPresent; }
    public boolean getCapSlpFullslip() throws JposException { return GPrinter_bCapSlpFullslip; }
    public boolean getCapSlp2Color() throws JposException { return GPrinter_bCapSlp2Color; }
    public boolean getCapSlpBarCode() throws JposException { return GPrinter_bCapSlpBarCode; }
    public boolean getCapSlpBitmap() throws JposException { return GPrinter_bCapSlpBitmap; }
    public boolean getCapSlpBothSidesPrint() throws JposException { return GPrinter_bCapSlpBothSidesPrint; }
    public boolean getCapSlpBold() throws JposException { return GPrinter_bCapSlpBold; }
    public boolean getCapSlpDhigh() throws JposException { return GPrinter_bCapSlpDhigh; }
    public boolean getCapSlpDwide() throws JposException { return GPrinter_bCapSlpDwide; }
    public boolean getCapSlpDwideDhigh() throws JposException { return GPrinter_bCapSlpDwideDhigh; }
    public boolean getCapSlpEmptySensor() throws JposException { return GPrinter_bCapSlpEmptySensor; }
    public boolean getCapSlpItalic() throws JposException { return GPrinter_bCapSlpItalic; }
    public boolean getCapSlpLeft90() throws JposException { return GPrinter_bCapSlpLeft90; }
    public boolean getCapSlpNearEndSensor() throws JposException { return GPrinter_bCapSlpNearEndSensor; }
    public boolean getCapSlpRight90() throws JposException { return GPrinter_bCapSlpRight90; }
    public boolean getCapSlpRotate180() throws JposException { return GPrinter_bCapSlpRotate180; }
    public boolean getCapSlpUnderline() throws JposException { return GPrinter_bCapSlpUnderline; }
    public int getCapSlpCartridgeSensor() throws JposException { return GPrinter_iCapSlpCartridgeSensor; }
    public int getCapSlpColor() throws JposException { return GPrinter_iCapSlpColor; }

    // ---------------------------------------------------------------- properties

    public boolean getAsyncMode() throws JposException { return GPrinter_bAsyncMode; }
    /**
     * Takes effect with the next output call; jobs already queued stay queued when it is turned
     * off.
     */
    public void setAsyncMode(boolean asyncMode) throws JposException { GPrinter_bAsyncMode = asyncMode; }

    public int getCharacterSet() throws JposException { return GPrinter_iCharacterSet; }
    public String getCharacterSetList() throws JposException { return GPrinter_strCharacterSetList; }

    // Also selects the set's ESC/POS code page where it has a standard one.
    public void setCharacterSet(int characterSet) throws JposException {
        // The value must appear in CharacterSetList, spaces ignored.
        if (indexInList(GPrinter_strCharacterSetList, characterSet) < 0) {
            throw illegal("Character set " + characterSet + " is not in CharacterSetList");
        }
        GPrinter_iCharacterSet = characterSet;
        // A set with no entry here, such as 932, leaves the previous code page in force; 1252
        // selects 16.
        for (int i = 0; i < CHARACTER_SETS.length; i++) {
            if (CHARACTER_SETS[i] == characterSet) {
                GPrinter_iCodePage = CODE_PAGES[i];
            }
        }
    }

    public boolean getFlagWhenIdle() throws JposException { return GPrinter_bFlagWhenIdle; }
    // With nothing queued the printer is idle already: PTR_SUE_IDLE comes at once, the flag cleared.
    public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
        // Set to true with two jobs queued, the flag stays true; with none queued, the flag reads
        // false and PTR_SUE_IDLE is queued now.
        GPrinter_bFlagWhenIdle = flagWhenIdle && !GPrinter_JposAsyncQueue.isEmpty();
        if (flagWhenIdle && !GPrinter_bFlagWhenIdle) {
            addEventObject(new StatusUpdateEvent(GPrinter_EventSource, PTR_SUE_IDLE));
        }
    }

    public int getMapMode() throws JposException { return GPrinter_iMapMode; }

    public void setMapMode(int mapMode) throws JposException {
        // The line metrics are stored in dots, so switching the mode changes what their getters
        // report, without converting the stored values.
        if (mapMode < PTR_MM_DOTS || mapMode > PTR_MM_METRIC) {
            throw illegal("Invalid map mode");
        }
        GPrinter_iMapMode = mapMode;
    }

    public boolean getMapCharacterSet() throws JposException { return GPrinter_bMapCharacterSet; }

    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
        // Turning it off is always allowed.
        if (mapCharacterSet && !GPrinter_bCapMapCharacterSet) {
            throw illegal("CapMapCharacterSet is false");
        }
        GPrinter_bMapCharacterSet = mapCharacterSet;
    }

    public int getRotateSpecial() throws JposException { return GPrinter_iRotateSpecial; }
    /**
     * Checked like rotatePrint's rotation, but without masking off the barcode and bitmap bits.
     */
    public void setRotateSpecial(int rotateSpecial) throws JposException { GPrinter_iRotateSpecial = checkRotation(rotateSpecial); }

    public int getCartridgeNotify() throws JposException { return GPrinter_iCartridgeNotify; }

    public void setCartridgeNotify(int notify) throws JposException {
        // Disabled is always allowed; enabled needs a cartridge sensor.
        if (notify != PTR_CN_DISABLED && (notify != PTR_CN_ENABLED || GPrinter_iCapRecCartridgeSensor == 0)) {
            throw illegal("Invalid CartridgeNotify value");
        }
        GPrinter_iCartridgeNotify = notify;
    }

    public boolean getCoverOpen() throws JposException { return GPrinter_bCoverOpen; }
    public int getErrorLevel() throws JposException { return GPrinter_iErrorLevel; }
    public int getErrorStation() throws JposException { return GPrinter_iErrorStation; }
    public String getErrorString() throws JposException { return GPrinter_strErrorString; }
    public String getFontTypefaceList() throws JposException { return GPrinter_strFontTypefaceList; }
    /**
     * The id of the most recent async job, 0 before any.
     */
    public int getOutputID() throws JposException { return GPrinter_iOutputID; }

    public boolean getRecEmpty() throws JposException { return GPrinter_bRecEmpty; }
    public boolean getRecNearEnd() throws JposException { return GPrinter_bRecNearEnd; }
    public String getRecBarCodeRotationList() throws JposException { return GPrinter_strRecBarCodeRotationList; }
    public String getRecBitmapRotationList() throws JposException { return GPrinter_strRecBitmapRotationList; }
    // RecLineWidth, RecLineHeight and RecLineSpacing are kept in dots and given in the map mode.
    public int getRecLineWidth() throws JposException { return changeMapMode(PTR_MM_DOTS, GPrinter_iMapMode, GPrinter_iRecLineWidth); }
    public int getRecLinesToPaperCut() throws JposException { return GPrinter_iRecLinesToPaperCut; }
    public int getRecSidewaysMaxChars() throws JposException { return GPrinter_iRecSidewaysMaxChars; }
    public int getRecSidewaysMaxLines() throws JposException { return GPrinter_iRecSidewaysMaxLines; }
    public int getRecCartridgeState() throws JposException { return GPrinter_iRecCartridgeState; }
    public int getRecCurrentCartridge() throws JposException { return GPrinter_iRecCurrentCartridge; }

    // Only a colour of CapRecColor.
    public void setRecCurrentCartridge(int cartridge) throws JposException {
        // Exactly one bit, naming a colour in CapRecColor: 3 names two colours and is refused.
        if (Integer.bitCount(cartridge) != 1 || (cartridge & GPrinter_iCapRecColor) == 0) {
            throw illegal("Invalid cartridge");
        }
        GPrinter_iRecCurrentCartridge = cartridge;
    }

    public boolean getRecLetterQuality() throws JposException { return GPrinter_bRecLetterQuality; }

    public void setRecLetterQuality(boolean letterQuality) throws JposException {
        GPrinter_bRecLetterQuality = letterQuality;
        // Also passed to the printer setting, which PrintData reads on later prints.
        GPrinter_CurrentPrinterSetting.setLetterQuality(letterQuality);
    }

    public int getRecLineChars() throws JposException { return GPrinter_iLineChars; }
    public String getRecLineCharsList() throws JposException { return GPrinter_strRecLineCharsList; }

    // Up to the largest value of RecLineCharsList; the place in the list of the smallest value that
    // holds it is the font PrintData selects (ESC M).
    public void setRecLineChars(int lineChars) throws JposException {
        // With RecLineCharsList "42,56": 40 and 42 select font 0, 48 selects font 1, and 60
        // exceeds every entry and is refused.
        String[] list = GPrinter_strRecLineCharsList.replace(" ", "").split(",");
        int font = 0;
        while (font < list.length && Integer.parseInt(list[font]) < lineChars) {
            font++;
        }
        // Zero and negative counts are refused, even though the loop stops at font 0 for them.
        if (lineChars < 1 || font == list.length) {
            throw illegal("Line chars " + lineChars + " is more than RecLineCharsList holds");
        }
        GPrinter_iLineChars = lineChars;
        GPrinter_CurrentPrinterSetting.setLineChars(font);
    }

    public int getRecLineHeight() throws JposException { return changeMapMode(PTR_MM_DOTS, GPrinter_iMapMode, GPrinter_iLineHeight); }

    public void setRecLineHeight(int lineHeight) throws JposException {
        if (lineHeight < 1) {
            throw illegal("Invalid line height");
        }
        // Stored in dots: 1000 English units at 203 dpi are kept as 203.
        GPrinter_iLineHeight = changeMapMode(GPrinter_iMapMode, PTR_MM_DOTS, lineHeight);
    }

    public int getRecLineSpacing() throws JposException { return changeMapMode(PTR_MM_DOTS, GPrinter_iMapMode, GPrinter_iLineSpacing); }

    public void setRecLineSpacing(int lineSpacing) throws JposException {
        // A spacing of zero is accepted.
        if (lineSpacing < 0) {
            throw illegal("Invalid line spacing");
        }
        GPrinter_iLineSpacing = changeMapMode(GPrinter_iMapMode, PTR_MM_DOTS, lineSpacing);
        // PrintData sends it (ESC 3 n) with each print, and directIO 1005 feeds by it.
        GPrinter_CurrentPrinterSetting.setLineSpace(GPrinter_iLineSpacing);
    }

    // Journal: not present, so its settable properties refuse every value.
    public boolean getJrnEmpty() throws JposException { return GPrinter_bJrnEmpty; }
    public boolean getJrnNearEnd() throws JposException { return GPrinter_bJrnNearEnd; }
    public String getJrnLineCharsList() throws JposException { return GPrinter_strJrnLineCharsList; }
    public int getJrnLineWidth() throws JposException { return GPrinter_iJrnLineWidth; }
    public int getJrnCartridgeState() throws JposException { return GPrinter_iJrnCartridgeState; }
    public int getJrnCurrentCartridge() throws JposException { return GPrinter_iJrnCurrentCartridge; }
    /**
     * The getters return a fixed false or 0, or the stored fields, and check no state.
     */
    public void setJrnCurrentCartridge(int cartridge) throws JposException { throw noStation(); }
    public boolean getJrnLetterQuality() throws JposException { return false; }
    public void setJrnLetterQuality(boolean letterQuality) throws JposException { throw noStation(); }
    public int getJrnLineChars() throws JposException { return 0; }
    public void setJrnLineChars(int lineChars) throws JposException { throw noStation(); }
    public int getJrnLineHeight() throws JposException { return 0; }
    public void setJrnLineHeight(int lineHeight) throws JposException { throw noStation(); }
    public int getJrnLineSpacing() throws JposException { return 0; }
    public void setJrnLineSpacing(int lineSpacing) throws JposException { throw noStation(); }

    // Slip: not present either.
    public boolean getSlpEmpty() throws JposException { return GPrinter_bSlpEmpty; }
    public boolean getSlpNearEnd() throws JposException { return GPrinter_bSlpNearEnd; }
    public String getSlpLineCharsList() throws JposException { return GPrinter_strSlpLineCharsList; }
    public String getSlpBarCodeRotationList() throws JposException { return GPrinter_strSlpBarCodeRotationList; }
    public String getSlpBitmapRotationList() throws JposException { return GPrinter_strSlpBitmapRotationList; }
    public int getSlpLineWidth() throws JposException { return GPrinter_iSlpLineWidth; }
    public int getSlpLinesNearEndToEnd() throws JposException { return GPrinter_iSlpLinesNearEndToEnd; }
    public int getSlpMaxLines() throws JposException { return GPrinter_iSlpMaxLines; }
    public int getSlpSidewaysMaxChars() throws JposException { return GPrinter_iSlpSidewaysMaxChars; }
    public int getSlpSidewaysMaxLines() throws JposException { return GPrinter_iSlpSidewaysMaxLines; }
    public int getSlpPrintSide() throws JposException { return GPrinter_iSlpPrintSide; }
    public int getSlpCartridgeState() throws JposException { return GPrinter_iSlpCartridgeState; }
    public int getSlpCurrentCartridge() throws JposException { return GPrinter_iSlpCurrentCartridge; }
    /**
     * As with the journal, the slip's setters refuse before any open or claim check.
     */
    public void setSlpCurrentCartridge(int cartridge) throws JposException { throw noStation(); }
    public boolean getSlpLetterQuality() throws JposException { return false; }
    public void setSlpLetterQuality(boolean letterQuality) throws JposException { throw noStation(); }
    public int getSlpLineChars() throws JposException { return 0; }
    public void setSlpLineChars(int lineChars) throws JposException { throw noStation(); }
    public int getSlpLineHeight() throws JposException { return 0; }
    public void setSlpLineHeight(int lineHeight) throws JposException { throw noStation(); }
    public int getSlpLineSpacing() throws JposException { return 0; }
    public void setSlpLineSpacing(int lineSpacing) throws JposException { throw noStation(); }
}
