package jpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import standin.NetworkPrinter;
import standin.PrinterFixture;

/**
 * The printer's status (cover, paper) from the stand-in's replies, its StatusUpdateEvents and
 * print errors, and async output, through jpos.POSPrinter and jpos.xml ("POSPrinter").
 */
public class PrinterStatusTest implements POSPrinterConst {
	private static final int REC = PTR_S_RECEIPT;
	private NetworkPrinter printer;
	private POSPrinter ptr;
	private final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
	private final List<Integer> completed = new CopyOnWriteArrayList<Integer>();
	private final List<ErrorEvent> errors = new CopyOnWriteArrayList<ErrorEvent>();

	@Before
	public void openClaimEnable() throws Exception {
		ptr = PrinterFixture.openPrinter();
		printer = PrinterFixture.printer();
		ptr.addStatusUpdateListener((StatusUpdateEvent e) -> statuses.add(e.getStatus()));
		ptr.addOutputCompleteListener(e -> completed.add(e.getOutputID()));
		ptr.addErrorListener(errors::add);
	}

	@After
	public void releaseClose() throws Exception {
		PrinterFixture.releaseAndClose(ptr);
	}

	@Test
	public void coverOpenFailsPrintsUntilItCloses() throws Exception {
		printer.setCoverOpen(true);
		assertTrue(PrinterFixture.waitFor(2000, () -> statuses.contains(PTR_SUE_COVER_OPEN)));
		assertTrue(ptr.getCoverOpen());
		printFails(JPOS_EPTR_COVER_OPEN);

		printer.setCoverOpen(false);
		assertTrue(PrinterFixture.waitFor(2000, () -> statuses.contains(PTR_SUE_COVER_OK)));
		ptr.printNormal(REC, "AFTER\n");
		assertTrue(PrinterFixture.waitForPaper(2000, "AFTER\n".getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	public void paperOutFailsPrints() throws Exception {
		printer.setPaperOut(true);
		assertTrue(PrinterFixture.waitFor(2000, () -> statuses.contains(PTR_SUE_REC_EMPTY)));
		assertTrue(ptr.getRecEmpty());
		printFails(JPOS_EPTR_REC_EMPTY);
	}

	@Test
	public void asyncPrintCompletesWithItsOutputID() throws Exception {
		ptr.setAsyncMode(true);
		ptr.printNormal(REC, "ASYNC\n");
		final int id = ptr.getOutputID();
		assertTrue(PrinterFixture.waitForPaper(2000, "ASYNC\n".getBytes(StandardCharsets.US_ASCII)));
		assertTrue(PrinterFixture.waitFor(2000, () -> completed.contains(id)));
	}

	@Test
	public void asyncPrintWhileCoverOpenReportsErrorEvent() throws Exception {
		printer.setCoverOpen(true);
		assertTrue(PrinterFixture.waitFor(2000, () -> statuses.contains(PTR_SUE_COVER_OPEN)));
		ptr.setAsyncMode(true);
		ptr.printNormal(REC, "ASYNC\n");
		assertTrue(PrinterFixture.waitFor(2000, () -> !errors.isEmpty()));
		assertEquals(JposConst.JPOS_E_EXTENDED, errors.get(0).getErrorCode());
		assertEquals(JPOS_EPTR_COVER_OPEN, errors.get(0).getErrorCodeExtended());
		assertEquals(JposConst.JPOS_EL_OUTPUT, errors.get(0).getErrorLocus());
	}

	private void printFails(int extended) {
		try {
			ptr.printNormal(REC, "BLOCKED\n");
			fail("printNormal accepted");
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_EXTENDED, e.getErrorCode());
			assertEquals(extended, e.getErrorCodeExtended());
		}
	}
}
