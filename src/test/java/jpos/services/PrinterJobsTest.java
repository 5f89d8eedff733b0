/*
 * Checks logos, mark feed, statistics, health checks, validateData, settable properties,
 * FlagWhenIdle and clearOutput on a claimed and enabled POSPrinter. Each test runs between
 * openClaimEnable and releaseClose and checks the bytes on the NetworkPrinter's paper or the error
 * codes raised. Status and error events arrive on another thread, so they are collected in
 * CopyOnWriteArrayLists and awaited with PrinterFixture.waitFor.
 */
package jpos.services;

import static jpos.JposConst.JPOS_E_ILLEGAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.PrinterFixture.assertError;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
import standin.NetworkPrinter;
import standin.PrinterFixture;

/**
 * Logos, mark feed, statistics, checkHealth, validateData, the settable properties and
 * clearOutput, through jpos.POSPrinter and jpos.xml ("POSPrinter") against the stand-in.
 */
public class PrinterJobsTest implements POSPrinterConst {
	/**
	 * Shorthand for the receipt station, the only station these tests print on.
	 */
	private static final int REC = PTR_S_RECEIPT;
	private NetworkPrinter printer;
	private POSPrinter ptr;

	@Before
	public void openClaimEnable() throws Exception {
		ptr = PrinterFixture.openPrinter();
		printer = PrinterFixture.printer();
	}

	@After
	public void releaseClose() throws Exception {
		PrinterFixture.releaseAndClose(ptr);
	}

	@Test
	public void logosPrintThroughEscTLAndEscBL() throws Exception {
		// The top logo carries a bold sequence, so the paper must show it translated into ESC E 1
		// followed by the text.
		ptr.setLogo(PTR_L_TOP, "\u001b|bCTOP\n");
		ptr.setLogo(PTR_L_BOTTOM, "BOTTOM\n");
		// ESC|tL prints the top logo, then "mid", then ESC|bL prints the bottom logo.
		ptr.printNormal(REC, "\u001b|tLmid\n\u001b|bL");
		byte[] top = { 0x1B, 0x45, 1, 'T', 'O', 'P', '\n' }; // ESC E 1 (bold), then the text
		// BOTTOM is the last piece printed, so once it is on the paper the earlier ones are there
		// too.
		assertTrue(PrinterFixture.waitForPaper(3000, ascii("BOTTOM\n")));
		byte[] paper = printer.paper();
		int t = PrinterFixture.indexOf(paper, top);
		int m = PrinterFixture.indexOf(paper, ascii("mid\n"));
		assertTrue(t >= 0 && t < m && m < PrinterFixture.indexOf(paper, ascii("BOTTOM\n")));
		// Searching again from one byte past the first TOP sequence must find nothing, so the top
		// logo printed exactly once.
		assertEquals("setLogo itself prints nothing", -1,
				PrinterFixture.indexOf(Arrays.copyOfRange(paper, t + 1, paper.length), top));
	}

	@Test
	public void markFeedToCutterFeedsRecLinesToPaperCut() throws Exception {
		ptr.markFeed(PTR_MF_TO_CUTTER);
		assertTrue(PrinterFixture.waitForPaper(3000, new byte[] { 0x1B, 0x64, 5 })); // ESC d 5
		// Only PTR_MF_TO_CUTTER is accepted; the test expects PTR_MF_TO_TAKEUP to be refused.
		assertError(JPOS_E_ILLEGAL, () -> ptr.markFeed(PTR_MF_TO_TAKEUP));
	}

	@Test
	public void updateStatisticsIsRefused() throws Exception {
		assertError(JPOS_E_ILLEGAL, () -> ptr.updateStatistics("U_HoursPoweredCount=0"));
		// Both a named statistic and the empty string are refused.
		assertError(JPOS_E_ILLEGAL, () -> ptr.updateStatistics(""));
	}

	@Test
	public void checkHealthInternalAndExternal() throws Exception {
		ptr.checkHealth(JposConst.JPOS_CH_INTERNAL);
		assertEquals("Internal HCheck: Successful", ptr.getCheckHealthText());
		ptr.checkHealth(JposConst.JPOS_CH_EXTERNAL);
		assertEquals("External HCheck: Successful", ptr.getCheckHealthText());
		// Only the external check is expected to print; its text must reach the paper.
		assertTrue(PrinterFixture.waitForPaper(3000, ascii("Health check\nThermal Printer\n")));
		assertError(JPOS_E_ILLEGAL, () -> ptr.checkHealth(JposConst.JPOS_CH_INTERACTIVE));

		printer.setCoverOpen(true);
		// The cover state arrives asynchronously, so the test waits until getCoverOpen reports it
		// before the internal check reads it.
		assertTrue(PrinterFixture.waitFor(3000, () -> cover(ptr)));
		ptr.checkHealth(JposConst.JPOS_CH_INTERNAL);
		assertEquals("Internal HCheck: Cover open", ptr.getCheckHealthText());
	}

	@Test
	public void validateDataRefusesWhatPrintDataCannotPrint() throws Exception {
		// Bold, double underline, centring and a feed-and-cut are all accepted in one string.
		ptr.validateData(REC, "\u001b|bC\u001b|2uC\u001b|cAText ESC|100fP");
		assertError(JPOS_E_ILLEGAL, () -> ptr.validateData(REC, "\u001b|iCitalic"));
		assertError(JPOS_E_ILLEGAL, () -> ptr.validateData(REC, "ok ESC|rvC"));
		assertError(JPOS_E_ILLEGAL, () -> ptr.validateData(REC, "\u001b|5Cx")); // PrintData knows 1C to 4C
	}

	@Test
	public void settablePropertiesTakeEffectAndRefuseValuesOutsideTheirLists() throws Exception {
		assertError(JPOS_E_ILLEGAL, () -> ptr.setCharacterSet(999));
		assertError(JPOS_E_ILLEGAL, () -> ptr.setRecLineChars(57)); // above the largest of "42,56"
		assertError(JPOS_E_ILLEGAL, () -> ptr.setMapMode(5));

		ptr.setMapMode(PTR_MM_TWIPS);
		// 512 dots at 203 dpi in twips (1/1440 inch): 512 × 1440 / 203 = 3631.9, rounded to 3632.
		assertEquals(3632, ptr.getRecLineWidth()); // 512 dots at 203 dpi
		ptr.setMapMode(PTR_MM_DOTS);
		ptr.setRecLineSpacing(50);
		ptr.setRecLineChars(50); // the font of 56
		ptr.setCharacterSet(850);
		ptr.printNormal(REC, "cp850 \u00e9\n");
		// the print carries ESC M 1, ESC 3 50 and ESC t 2 (code page 850's table); e acute is its 0x82
		assertTrue(PrinterFixture.waitForPaper(3000, new byte[] { 'c', 'p', '8', '5', '0', ' ', (byte) 0x82, '\n' }));
		// Each setup command only needs to appear somewhere on the paper; their order is not
		// checked.
		for (byte[] command : new byte[][] { { 0x1B, 0x4D, 1 }, { 0x1B, 0x33, 50 }, { 0x1B, 0x74, 2 } })
			assertTrue(PrinterFixture.indexOf(printer.paper(), command) >= 0);
	}

	@Test
	public void flagWhenIdleReportsIdleAtOnceWhenNothingIsQueued() throws Exception {
		List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		ptr.addStatusUpdateListener(e -> statuses.add(e.getStatus()));
		ptr.setFlagWhenIdle(true);
		assertTrue(statuses.toString(), PrinterFixture.waitFor(3000, () -> statuses.contains(PTR_SUE_IDLE)));
		// After the idle event fires, FlagWhenIdle reads false again.
		assertFalse(ptr.getFlagWhenIdle());
	}

	/**
	 * With the cover open, an asynchronous print fails and queues an ErrorEvent. Frozen events
	 * keep it from being delivered, and clearOutput must drop it before unfreezing.
	 */
	@Test
	public void clearOutputDropsTheQueuedOutputErrorEvent() throws Exception {
		List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		List<ErrorEvent> errors = new CopyOnWriteArrayList<ErrorEvent>();
		ptr.addStatusUpdateListener(e -> statuses.add(e.getStatus()));
		ptr.addErrorListener(errors::add);
		printer.setCoverOpen(true);
		// The print must only be queued after the cover-open state has reached the service, or it
		// might not fail.
		assertTrue(PrinterFixture.waitFor(3000, () -> statuses.contains(PTR_SUE_COVER_OPEN)));

		ptr.setFreezeEvents(true);
		ptr.setAsyncMode(true);
		ptr.printNormal(REC, "DROPPED\n"); // queues an output ErrorEvent, held while frozen
		ptr.clearOutput();
		ptr.setFreezeEvents(false);
		printer.setCoverOpen(false);
		// events come in order: once COVER_OK arrives, a kept ErrorEvent would have come first
		assertTrue(PrinterFixture.waitFor(3000, () -> statuses.contains(PTR_SUE_COVER_OK)));
		assertTrue("error events after clearOutput: " + errors.size(), errors.isEmpty());
	}

	// ------------------------------------------------------------------------------------------

	private static boolean cover(POSPrinter ptr) {
		try {
			return ptr.getCoverOpen();
		} catch (JposException e) {
			return false;
		}
	}

	/**
	 * Test text is plain ASCII, matching the bytes the printer receives.
	 */
	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
