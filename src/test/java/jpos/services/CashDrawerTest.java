package jpos.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import jpos.CashDrawer;
import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import standin.NetworkPrinter;
import standin.PrinterFixture;

public class CashDrawerTest {

    @Test
    public void openDrawerReportsOpenThenClosed() throws Exception {
        NetworkPrinter printer = PrinterFixture.printer();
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
            assertArrayEquals(new byte[] { 0x1B, 0x70, 0x30, 0x30, 0x30 }, printer.lastDrawerPulse());
            assertTrue(PrinterFixture.waitFor(2000, () -> opened(drawer)));

            drawer.waitForDrawerClose(5000, 1000, 100, 100);
            assertFalse(drawer.getDrawerOpened());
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
            drawer.waitForDrawerClose(0, 1000, 100, 100);
            fail("beepTimeout 0 accepted");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        } finally {
            drawer.close();
        }
    }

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

    private static boolean opened(CashDrawer drawer) {
        try {
            return drawer.getDrawerOpened();
        } catch (JposException e) {
            return false;
        }
    }
}
