/*
 * Drives CashDrawer through jpos.xml's "CashDrawer" entry against the NetworkPrinter from
 * PrinterFixture. The tests cover the drawer pulse and its open and closed status events, argument
 * checks on waitForDrawerClose, and a drawer release that must leave a printer opened alongside it
 * usable. They also cover power reporting over USB and RS232 copies of the entry, and claim
 * refused when os.name is not Windows. Status events arrive on another thread, so each test
 * collects them in a CopyOnWriteArrayList and polls with PrinterFixture.waitFor.
 */
package jpos.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jpos.CashDrawer;
import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.loader.JposServiceLoader;
import standin.NetworkPrinter;
import standin.PrinterFixture;

public class CashDrawerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openDrawerReportsOpenThenClosed() throws Exception {
        NetworkPrinter printer = PrinterFixture.printer();
        // A non-zero close delay lets the test see getDrawerOpened turn true before the drawer is
        // reported closed again.
        printer.setDrawerCloseDelay(500);
        final CashDrawer drawer = new CashDrawer();
        final List<Integer> events = new CopyOnWriteArrayList<Integer>();
        drawer.addStatusUpdateListener(new StatusUpdateListener() {
            public void statusUpdateOccurred(StatusUpdateEvent e) {
                events.add(e.getStatus());
            }
        });
        drawer.open("CashDrawer");
        try {
            drawer.claim(1000);
            drawer.setDeviceEnabled(true);
            drawer.openDrawer();
            assertTrue(PrinterFixture.waitFor(2000, () -> printer.lastDrawerPulse() != null));
            // The exact pulse bytes the printer must have received after openDrawer.
            assertArrayEquals(new byte[] { 0x1B, 0x70, 0x30, 0x30, 0x30 }, printer.lastDrawerPulse());
            assertTrue(PrinterFixture.waitFor(2000, () -> opened(drawer)));

            // The JavaPOS arguments are beepTimeout, beepFrequency, beepDuration and beepDelay,
            // and the call returns once the drawer reads closed.
            drawer.waitForDrawerClose(5000, 1000, 100, 100);
            assertFalse(drawer.getDrawerOpened());
            // The two status events arrive asynchronously, so the test waits for both before
            // checking their order, open first.
            assertTrue(PrinterFixture.waitFor(2000, () -> events.size() >= 2));
            assertEquals(CashDrawerConst.CASH_SUE_DRAWEROPEN, (int) events.get(0));
            assertEquals(CashDrawerConst.CASH_SUE_DRAWERCLOSED, (int) events.get(1));
        } finally {
            drawer.close();
        }
    }

    @Test
    public void waitForDrawerCloseRefusesZeroTimeout() throws Exception {
        CashDrawer drawer = new CashDrawer();
        drawer.open("CashDrawer");
        try {
            // Called right after open, without claim or enable; the test expects JPOS_E_ILLEGAL
            // for a beepTimeout of 0.
            drawer.waitForDrawerClose(0, 1000, 100, 100);
            fail("beepTimeout 0 accepted");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        } finally {
            drawer.close();
        }
    }

    /**
     * The printer and the drawer reach the same device. Claiming, enabling, releasing and closing
     * the drawer while the printer stays claimed must not stop the printer's later printNormal
     * from reaching the paper.
     */
    @Test
    public void drawerReleaseKeepsThePrintersPort() throws Exception {
        PrinterFixture.printer();
        POSPrinter printer = new POSPrinter();
        CashDrawer drawer = new CashDrawer();
        printer.open("POSPrinter");
        try {
            printer.claim(1000);
            printer.setDeviceEnabled(true);
            drawer.open("CashDrawer");
            try {
                drawer.claim(1000);
                drawer.setDeviceEnabled(true);
                drawer.release();
            } finally {
                drawer.close();
            }
            printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "after the drawer\n");
            assertTrue(PrinterFixture.waitForPaper(2000, "after the drawer\n".getBytes("US-ASCII")));
        } finally {
            printer.close();
        }
    }

    @Test
    public void enablingWithPowerNotifyReportsOnline() throws Exception {
        // Power states come from the line status of a USB or RS232 port: copies of "CashDrawer"
        // whose device, named by PortName alone, is a file of the native driver stand-in.
        for (String bus : new String[] { "USB", "RS232" }) {
            JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
            JposEntry entry = ((SimpleEntry) registry.getJposEntry("CashDrawer")).copy();
            // Each copy gets its own logical name, e.g. "USBDrawer", so both buses can be
            // registered side by side with the original entry.
            entry.modifyPropertyValue("logicalName", bus + "Drawer");
            entry.modifyPropertyValue("deviceBus", bus);
            File device = folder.newFile();
            // PortName points at an empty temporary file, and a non-zero length afterwards shows
            // that enabling wrote to the device.
            entry.modifyPropertyValue("PortName", device.getPath());
            registry.addJposEntry(entry);
            final List<Integer> events = new CopyOnWriteArrayList<Integer>();
            CashDrawer drawer = new CashDrawer();
            drawer.addStatusUpdateListener(e -> events.add(e.getStatus()));
            drawer.open(bus + "Drawer");
            try {
                drawer.claim(1000);
                // PowerNotify is set before enabling, since JavaPOS allows that property to change
                // only while the device is disabled.
                drawer.setPowerNotify(JposConst.JPOS_PN_ENABLED);
                drawer.setDeviceEnabled(true);
                assertTrue(PrinterFixture.waitFor(2000, () -> device.length() > 0));
                assertTrue(PrinterFixture.waitFor(2000, () -> events.contains(JposConst.JPOS_SUE_POWER_ONLINE)));
                assertEquals(JposConst.JPOS_PS_ONLINE, drawer.getPowerState());
                // A second setDeviceEnabled(true) while already enabled is expected to be refused
                // with JPOS_E_ILLEGAL.
                PrinterFixture.assertError(JposConst.JPOS_E_ILLEGAL, () -> drawer.setDeviceEnabled(true));
            } finally {
                drawer.close();
            }
        }
    }

    @Test
    public void claimRefusedWhereOsNameIsNotWindows() throws Exception {
        PrinterFixture.printer();
        CashDrawer drawer = new CashDrawer();
        drawer.open("CashDrawer");
        // Saves the real os.name so finally can restore it, keeping the faked "Linux" from leaking
        // into later tests.
        String osName = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Linux");
            drawer.claim(0);
            fail("claimed on Linux");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
            // After the refused claim the control must not report itself claimed.
            assertFalse(drawer.getClaimed());
        } finally {
            System.setProperty("os.name", osName);
            drawer.close();
        }
    }

    /**
     * Returns false instead of throwing, so waitFor keeps polling while getDrawerOpened is not yet
     * readable.
     */
    private static boolean opened(CashDrawer drawer) {
        try {
            return drawer.getDrawerOpened();
        } catch (JposException e) {
            return false;
        }
    }
}
