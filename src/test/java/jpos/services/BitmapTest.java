/*
 * Checks bitmap printing on the receipt station. drawPng turns rows of '#' into a PNG in a
 * temporary folder, and printBitmap opens the printer through PrinterFixture, prints the file and
 * releases it. The tests compare the raster bytes that reach the paper and the error codes for an
 * image that is too wide or a file that is not an image. They also load a BMP through ImageUtil
 * and check its colours and rgbToHsv's saturation.
 */
package jpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import standin.PrinterFixture;

public class BitmapTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Draws a PNG: '#' is a black dot, anything else a white one. */
	private String drawPng(String... rows) throws Exception {
		// The width comes from the first row. Pixels not set by a shorter row keep TYPE_INT_RGB's
		// initial value 0, which is black. A longer row writes outside the image and throws.
		BufferedImage image = new BufferedImage(rows[0].length(), rows.length, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				image.setRGB(x, y, rows[y].charAt(x) == '#' ? 0x000000 : 0xFFFFFF);
		File file = folder.newFile();
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	/**
	 * The printer is released and closed in finally, so a failed print still leaves it free for
	 * the next test.
	 */
	private void printBitmap(String fileName) throws JposException {
		POSPrinter printer = PrinterFixture.openPrinter();
		try {
			printer.printBitmap(POSPrinterConst.PTR_S_RECEIPT, fileName, POSPrinterConst.PTR_BM_ASIS,
					POSPrinterConst.PTR_BM_LEFT);
		} finally {
			PrinterFixture.releaseAndClose(printer);
		}
	}

	@Test
	public void printBitmapSendsTheRowsAsARasterImage() throws Exception {
		PrinterFixture.printer();
		// 12 dots wide: 2 bytes a row, the last 4 bits of each row white.
		printBitmap(drawPng(
				"############",
				"#.#.#.#.#.#.",
				"######......",
				"............"));
		// The header holds 2 bytes per row and 4 rows. Traced row by row: twelve '#' give 1111
		// 1111 1111 plus four white padding bits, so 0xFF 0xF0. "#.#.#.#.#.#." gives 1010 1010
		// 1010 0000, so 0xAA 0xA0. "######......" gives 1111 1100 0000 0000, so 0xFC 0x00. The
		// blank row gives 0x00 0x00.
		byte[] raster = { 0x1D, 0x76, 0x30, 0x00, 0x02, 0x00, 0x04, 0x00,
				(byte) 0xFF, (byte) 0xF0,
				(byte) 0xAA, (byte) 0xA0,
				(byte) 0xFC, 0x00,
				0x00, 0x00 };
		assertTrue(PrinterFixture.waitForPaper(3000, raster));
	}

	@Test
	public void printBitmapWiderThan576DotsOrNotAnImageFails() throws Exception {
		PrinterFixture.printer();
		// A single row of 577 black dots is one dot too wide, and printing it must end in
		// JPOS_E_FAILURE.
		char[] row = new char[577];
		Arrays.fill(row, '#');
		try {
			printBitmap(drawPng(new String(row)));
			fail("a 577-dot image printed");
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_FAILURE, e.getErrorCode());
		}
		// The .bmp name does not make the text a bitmap: the test expects JPOS_E_EXTENDED with
		// JPOS_EPTR_BADFORMAT.
		File text = folder.newFile("text.bmp");
		Files.write(text.toPath(), "not an image".getBytes("US-ASCII"));
		try {
			printBitmap(text.getPath());
			fail("a text file printed");
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_EXTENDED, e.getErrorCode());
			assertEquals(POSPrinterConst.JPOS_EPTR_BADFORMAT, e.getErrorCodeExtended());
		}
	}

	@Test
	public void imageUtilLoadsA24BitBmpWithoutImageSizeAndGivesGrayNoSaturation() throws Exception {
		// 2 x 1 dots, white then black, with the image size (file offset 34) zero as BI_RGB allows.
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFFFFFF);
		File file = folder.newFile("plain.bmp");
		ImageIO.write(image, "bmp", file);
		byte[] bmp = Files.readAllBytes(file.toPath());
		// Zeroes the four bytes at offsets 34 to 37 in place before writing the file back.
		Arrays.fill(bmp, 34, 38, (byte) 0);
		Files.write(file.toPath(), bmp);
		BufferedImage loaded = ImageUtil.getBMPImage(file.getPath());
		assertNotNull(loaded);
		// getRGB includes the alpha byte, so white reads 0xFFFFFFFF and black reads 0xFF000000.
		assertEquals(0xFFFFFFFF, loaded.getRGB(0, 0));
		assertEquals(0xFF000000, loaded.getRGB(1, 0));
		// rgbToHsv packs S in bits 8-15: gray (10, 10, 10) has saturation 0.
		image.setRGB(0, 0, 0x0A0A0A);
		assertEquals(0, (ImageUtil.rgbToHsv(image).getRGB(0, 0) >> 8) & 0xFF);
	}
}
