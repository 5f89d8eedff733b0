package jpos.services;

import static jpos.JposConst.JPOS_E_ILLEGAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.PrinterFixture.assertError;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import standin.NetworkPrinter;
import standin.PrinterFixture;

/**
 * The POS printer's jobs through jpos.POSPrinter and jpos.xml ("POSPrinter"), checked against the
 * ESC/POS bytes the network printer stand-in put on its paper.
 */
public class PrinterTest implements POSPrinterConst {
	private static final int REC = PTR_S_RECEIPT;
	/** GS v 0, mode 0, 2 bytes (16 dots) wide, 8 dots high: the raster of the image drawn below. */
	private static final byte[] RASTER_16x8 = bytes(0x1D, 0x76, 0x30, 0, 2, 0, 8, 0);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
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
	public void printNormalTurnsEscSequencesIntoEscPos() throws Exception {
		ptr.printNormal(REC, "\u001b|bC\u001b|uC\u001b|cA\u001b|4CBIG\n");
		// ESC E 1, ESC - 1, ESC a 1, GS ! 0x11 (double width and height), then the text.
		paperWith(0x1B, 0x45, 1, 0x1B, 0x2D, 1, 0x1B, 0x61, 1, 0x1D, 0x21, 0x11, "BIG\n");
		// ESC|20uF feeds 20 units (ESC J 20), ESC|100fP feeds and cuts (GS V 65 0), a bare ESC|P cuts in full (GS V 0)
		ptr.printNormal(REC, "A\u001b|20uFB\u001b|100fPC\u001b|PD\n");
		assertInOrder(paperWith("D\n"), bytes("A", 0x1B, 0x4A, 20, "B\n", 0x1D, 0x56, 65, 0, "C\n", 0x1D, 0x56, 0, "D\n"));
		ptr.printNormal(REC, "Bilugod St 5\n"); // plain text that holds "ilugod" prints too
		paperWith("Bilugod St 5\n");
	}

	@Test
	public void printBarCodeCode128() throws Exception {
		ptr.printBarCode(REC, "{BABC123", PTR_BCS_Code128, 80, 300, PTR_BC_CENTER, PTR_BC_TEXT_BELOW);
		byte[] code = bytes(0x1D, 0x6B, 73, 8, "{BABC123");
		// centred, GS h 80, GS H 2 (text below), then GS k 73 with the data
		assertInOrder(paperWith(code), bytes(0x1B, 0x61, 1), bytes(0x1D, 0x68, 80), bytes(0x1D, 0x48, 2), code);
	}

	@Test
	public void printBarCodeQr() throws Exception {
		ptr.printBarCode(REC, "hello", PTR_BCS_QRCODE, 200, 200, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		byte[] print = bytes(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
		// store the data (GS ( k, pL = 5 + 3), then print the symbol
		assertInOrder(paperWith(print), bytes(0x1D, 0x28, 0x6B, 8, 0, 0x31, 0x50, 0x30, "hello"), print);
	}

	@Test
	public void upcaHoldingLettersIsIllegal() {
		assertError(JPOS_E_ILLEGAL, () -> ptr.printBarCode(REC, "01234ABCDE5", PTR_BCS_UPCA, 80, 300,
				PTR_BC_CENTER, PTR_BC_TEXT_BELOW));
	}

	@Test
	public void setBitmapPrintsOnlyThroughEscB() throws Exception {
		ptr.setBitmap(1, REC, drawImage(), PTR_BM_ASIS, PTR_BM_LEFT);
		ptr.printNormal(REC, "\u001b|1Bend\n");
		byte[] paper = paperWith("end\n");
		assertInOrder(paper, RASTER_16x8, bytes("end\n"));
		assertEquals("the raster once, from ESC|1B", -1,
				indexFrom(paper, RASTER_16x8, indexFrom(paper, RASTER_16x8, 0) + 1));
	}

	@Test
	public void cutPaperFullAndPartial() throws Exception {
		ptr.cutPaper(100);
		assertEquals("full cut: GS V 0", 0, cutMode());
		printer.clearPaper();
		ptr.cutPaper(50);
		assertEquals("partial cut: GS V 1", 1, cutMode());
	}

	@Test
	public void pageModePrintsTheAreaThenTheTextOnPrintSave() throws Exception {
		ptr.pageModePrint(PTR_PM_PAGE_MODE);
		ptr.setPageModePrintArea("0,0,400,300");
		ptr.printNormal(REC, "Page\n");
		ptr.pageModePrint(PTR_PM_PRINT_SAVE);
		byte[] escFF = bytes(0x1B, 0x0C);
		// ESC L; ESC W x=0 y=0 dx=400 dy=600 (the service doubles vertical values); text; ESC FF
		assertInOrder(paperWith(escFF), bytes(0x1B, 0x4C), bytes(0x1B, 0x57, 0, 0, 0, 0, 0x90, 0x01, 0x58, 0x02),
				bytes("Page"), escFF);
		// PTR_PM_NORMAL leaves page mode: the page mode calls are then refused
		ptr.pageModePrint(PTR_PM_NORMAL);
		assertError(JPOS_E_ILLEGAL, () -> ptr.pageModePrint(PTR_PM_NORMAL));
		assertError(JPOS_E_ILLEGAL, () -> ptr.clearPrintArea());
	}

	@Test
	public void transactionPrintHoldsPrintsUntilNormal() throws Exception {
		ptr.transactionPrint(REC, PTR_TP_TRANSACTION);
		ptr.printNormal(REC, "T1\n");
		ptr.printNormal(REC, "T2\n");
		assertFalse("held during the transaction",
				PrinterFixture.waitFor(300, () -> PrinterFixture.indexOf(printer.paper(), bytes("T1")) >= 0));
		ptr.transactionPrint(REC, PTR_TP_NORMAL);
		assertInOrder(paperWith("T2\n"), bytes("T1\n"), bytes("T2\n"));
	}

	@Test
	public void rotatePrintRight90() throws Exception {
		ptr.rotatePrint(REC, PTR_RP_RIGHT90);
		ptr.printNormal(REC, "Side\n");
		assertInOrder(paperWith("Side\n"), bytes(0x1B, 0x56, 1), bytes("Side\n"));
		// CapRecLeft90 is false
		assertError(JPOS_E_ILLEGAL, () -> ptr.rotatePrint(REC, PTR_RP_LEFT90));
	}

	@Test
	public void directIO1018CancelsRotationAndUnknownCodeIsIllegal() throws Exception {
		ptr.rotatePrint(REC, PTR_RP_RIGHT90);
		ptr.directIO(GPrinter_DirectIOConst.SPECIFY_CANCEL_90DEG_RIGHTTURN, new int[1], null); // ESC V 0
		paperWith(0x1B, 0x56, 0);
		ptr.printNormal(REC, "After\n");
		assertEquals("no ESC V 1 after 1018", -1, PrinterFixture.indexOf(paperWith("After\n"), bytes(0x1B, 0x56, 1)));
		assertError(JPOS_E_ILLEGAL, () -> ptr.directIO(9999, new int[1], null));
	}

	@Test
	public void retrieveStatisticsReturnsAndPrintsTheEntrysStatistics() throws Exception {
		String[] stats = { "U_" };
		ptr.retrieveStatistics(stats);
		assertInOrder(paperWith("</UPOSStat>"), bytes("<ModelName >Thermal Printer</ModelName>"),
				bytes("<Interface >Ethernet</Interface>"));
		// the caller's buffer holds them as a well-formed XML document
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(stats[0]))).getDocumentElement();
		assertEquals("Thermal Printer", root.getElementsByTagName("ModelName").item(0).getTextContent());
	}

	@Test
	public void printNormalOnSlipIsIllegal() {
		assertError(JPOS_E_ILLEGAL, () -> ptr.printNormal(PTR_S_SLIP, "slip\n"));
	}

	// ------------------------------------------------------------------------------------------

	/** Integers are single bytes, strings their ASCII bytes, byte arrays themselves. */
	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts) {
			if (p instanceof String || p instanceof byte[]) {
				byte[] s = p instanceof String ? ((String) p).getBytes(StandardCharsets.US_ASCII) : (byte[]) p;
				out.write(s, 0, s.length);
			} else {
				out.write((Integer) p);
			}
		}
		return out.toByteArray();
	}

	/** Waits until the paper holds these bytes and returns the whole paper. */
	private byte[] paperWith(Object... parts) {
		byte[] needle = bytes(parts);
		assertTrue("paper lacks " + hex(needle) + ": " + hex(printer.paper()), PrinterFixture.waitForPaper(5000, needle));
		return printer.paper();
	}

	/** The mode byte after GS V, once the paper holds it. */
	private int cutMode() {
		byte[] gsV = bytes(0x1D, 0x56);
		assertTrue("no GS V m: " + hex(printer.paper()), PrinterFixture.waitFor(5000, () -> {
			byte[] p = printer.paper();
			int i = PrinterFixture.indexOf(p, gsV);
			return i >= 0 && p.length > i + 2;
		}));
		byte[] p = printer.paper();
		return p[PrinterFixture.indexOf(p, gsV) + 2] & 0xFF;
	}

	private static int indexFrom(byte[] paper, byte[] needle, int from) {
		int i = PrinterFixture.indexOf(Arrays.copyOfRange(paper, Math.min(from, paper.length), paper.length), needle);
		return i < 0 ? -1 : from + i;
	}

	private static void assertInOrder(byte[] paper, byte[]... parts) {
		int from = 0;
		for (byte[] part : parts) {
			int i = indexFrom(paper, part, from);
			assertTrue(hex(part) + " missing or out of order in " + hex(paper), i >= 0);
			from = i + part.length;
		}
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02X ", x));
		return s.toString();
	}

	/** A 16 x 8 PNG, its left half black. */
	private String drawImage() throws Exception {
		BufferedImage img = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 16, 8);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, 8, 8);
		g.dispose();
		File f = tmp.newFile();
		ImageIO.write(img, "png", f);
		return f.getPath();
	}
}
