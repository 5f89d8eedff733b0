/*
 * Checks the printer's cover and paper status, the StatusUpdateEvents and print errors they cause,
 * and asynchronous output on a claimed and enabled POSPrinter. openClaimEnable attaches listeners
 * that fill three CopyOnWriteArrayLists from the event thread: statuses, completed output IDs and
 * error events. The tests poll these lists with PrinterFixture.waitFor. In the asynchronous error
 * test, an extra listener blocks on the volatile answer field until the test thread sets the
 * response.
 */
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
	/**
	 * Written by listeners on the event thread and read by the test thread, hence the concurrent
	 * list type.
	 */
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
		// The status reaches the service asynchronously, so the test waits for its event before
		// checking getCoverOpen or printing.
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
		// Read right after the asynchronous printNormal, so it is the ID of that print.
		final int id = ptr.getOutputID();
		assertTrue(PrinterFixture.waitForPaper(2000, "ASYNC\n".getBytes(StandardCharsets.US_ASCII)));
		assertTrue(PrinterFixture.waitFor(2000, () -> completed.contains(id)));
		// Completion alone is not enough: the state must also return to JPOS_S_IDLE with the queue
		// empty.
		assertTrue("idle once the queue is empty", PrinterFixture.waitFor(2000, () -> ptr.getState() == JposConst.JPOS_S_IDLE));
	}

	@Test
	public void asyncErrorHoldsTheJobsUntilAnsweredRetryOrClear() throws Exception {
		// Blocks the event thread until answer is non-zero (up to 5 seconds), then uses it as the
		// error response. This keeps both jobs held while the test changes the printer's state.
		ptr.addErrorListener(e -> {
			PrinterFixture.waitFor(5000, () -> answer != 0);
			e.setErrorResponse(answer);
		});
		printer.setCoverOpen(true);
		assertTrue(PrinterFixture.waitFor(2000, () -> statuses.contains(PTR_SUE_COVER_OPEN)));
		ptr.setAsyncMode(true);
		ptr.printNormal(REC, "JOB1\n");
		ptr.printNormal(REC, "JOB2\n");
		// Requests PTR_SUE_IDLE, which is awaited below once the retried jobs finish.
		ptr.setFlagWhenIdle(true);
		assertTrue(PrinterFixture.waitFor(2000, () -> !errors.isEmpty()));
		assertEquals(JposConst.JPOS_E_EXTENDED, errors.get(0).getErrorCode());
		assertEquals(JPOS_EPTR_COVER_OPEN, errors.get(0).getErrorCodeExtended());
		assertEquals(JposConst.JPOS_EL_OUTPUT, errors.get(0).getErrorLocus());
		// RETRY, answered once the cover is closed again: each job once, one error in all
		printer.setCoverOpen(false);
		assertTrue(PrinterFixture.waitFor(2000, () -> !coverOpen()));
		// Set only after the cover reads closed, so the retry succeeds and produces no second
		// error.
		answer = JposConst.JPOS_ER_RETRY;
		assertTrue(PrinterFixture.waitFor(2000, () -> completed.size() == 2 && statuses.contains(PTR_SUE_IDLE)));
		assertTrue(PrinterFixture.waitForPaper(2000, "JOB2\n".getBytes(StandardCharsets.US_ASCII)));
		assertEquals(1, count("JOB1\n"));
		assertEquals(1, count("JOB2\n"));
		assertEquals(1, errors.size());

		// CLEAR drops both jobs
		answer = 0;
		errors.clear();
		printer.setPaperOut(true);
		assertTrue(PrinterFixture.waitFor(2000, () -> statuses.contains(PTR_SUE_REC_EMPTY)));
		ptr.printNormal(REC, "DROP1\n");
		ptr.printNormal(REC, "DROP2\n");
		assertTrue(PrinterFixture.waitFor(2000, () -> !errors.isEmpty()));
		assertEquals(JPOS_EPTR_REC_EMPTY, errors.get(0).getErrorCodeExtended());
		answer = JposConst.JPOS_ER_CLEAR;
		assertTrue(PrinterFixture.waitFor(2000, () -> ptr.getState() == JposConst.JPOS_S_IDLE));
		// Gives any wrongly kept job time to reach the paper before counting.
		Thread.sleep(300);
		assertEquals(0, count("DROP"));
		// Still 2 from the first part: cleared jobs produce no OutputCompleteEvent.
		assertEquals(2, completed.size());
	}

	/**
	 * 0 means no response yet; volatile because the event thread reads what the test thread
	 * writes.
	 */
	private volatile int answer;

	/**
	 * Treats an error as still open, so waitFor keeps waiting rather than passing early.
	 */
	private boolean coverOpen() {
		try {
			return ptr.getCoverOpen();
		} catch (JposException e) {
			return true;
		}
	}

	/**
	 * Counts non-overlapping matches by searching and then cutting the paper just past each match.
	 * For paper "JOB1\nJOB1\n" and "JOB1\n" it finds 0, cuts to "JOB1\n", finds 0 again, cuts to
	 * empty and returns 2.
	 */
	private int count(String text) {
		byte[] paper = printer.paper(), needle = text.getBytes(StandardCharsets.US_ASCII);
		int n = 0;
		for (int i = PrinterFixture.indexOf(paper, needle); i >= 0; i = PrinterFixture.indexOf(paper, needle)) {
			n++;
			paper = java.util.Arrays.copyOfRange(paper, i + needle.length, paper.length);
		}
		return n;
	}

	/**
	 * A synchronous printNormal is expected to throw at once with JPOS_E_EXTENDED and the given
	 * extended code.
	 */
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
