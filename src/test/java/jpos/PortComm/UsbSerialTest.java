/*
 * Prints a line and a full cut through POSPrinter on USB, RS232 and LPT entries whose device is a
 * file in a temporary folder, then checks that the file holds the text before the cut. Each test
 * registers its own copy of the "POSPrinter" entry under a new logical name, so the shared entry
 * stays unchanged. The LPT test also shows that a port whose device was missing at one claim opens
 * once the device exists.
 */
package jpos.PortComm;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jpos.JposConst;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;
import standin.PrinterFixture;

/**
 * USB and RS232 printers go through USBWinComm and the native driver stand-in (stubs/native),
 * whose device is a file: after a print and a cut that file holds the ESC/POS bytes.
 */
public class UsbSerialTest {
	private static final byte[] TEXT = { 'O', 'v', 'e', 'r', ' ', 't', 'h', 'e', ' ', 'c', 'a', 'b', 'l', 'e', 0x0A };
	/**
	 * GS V 0 is the full cut, the last bytes of each job, so the tests wait for it before checking
	 * the file.
	 */
	private static final byte[] CUT = { 0x1D, 0x56, 0x00 };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void usbPrinterPrintsIntoItsPortNameFile() throws Exception {
		File device = new File(folder.getRoot(), "usb-printer");
		JposEntry entry = printerEntry("UsbPrinter");
		entry.modifyPropertyValue("deviceBus", "USB");
		entry.modifyPropertyValue("PortName", device.getPath());
		printTextAndCut("UsbPrinter", device);
		// release stops the port's read thread, which spins while the port is open
		assertTrue(PrinterFixture.waitFor(2000, () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof USBWinComm.USBReadThread)));
	}

	@Test
	public void serialPrinterPrintsIntoItsPortNameFile() throws Exception {
		File device = new File(folder.getRoot(), "COM7");
		JposEntry entry = printerEntry("SerialPrinter");
		entry.modifyPropertyValue("deviceBus", "RS232");
		// The RS232 entry carries the device path under the key "portName" instead of "PortName".
		entry.removeProperty("PortName");
		entry.addProperty("portName", device.getPath());
		printTextAndCut("SerialPrinter", device);
	}

	@Test
	public void lptPortThatFailedToOpenOpensOnceItsDeviceIsThere() throws Exception {
		// The lpt folder does not exist yet, so the port cannot open its device and the first
		// claim times out.
		File device = new File(folder.getRoot(), "lpt/LPT1");
		JposEntry entry = printerEntry("LptPrinter");
		entry.modifyPropertyValue("deviceBus", "LPT");
		entry.modifyPropertyValue("PortName", device.getPath());
		POSPrinter printer = new POSPrinter();
		printer.open("LptPrinter");
		try {
			PrinterFixture.assertError(JposConst.JPOS_E_TIMEOUT, () -> printer.claim(100));
		} finally {
			printer.close();
		}
		// Only the folder is created here. The test never creates the device file itself.
		device.getParentFile().mkdir();
		printTextAndCut("LptPrinter", device);
	}

	/** A copy of jpos.xml's "POSPrinter" entry under another name, added to the registry. */
	private static JposEntry printerEntry(String name) {
		JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
		JposEntry entry = ((SimpleEntry) registry.getJposEntry("POSPrinter")).copy();
		entry.modifyPropertyValue("logicalName", name);
		registry.addJposEntry(entry);
		return entry;
	}

	private static void printTextAndCut(String name, final File device) throws Exception {
		POSPrinter printer = new POSPrinter();
		printer.open(name);
		try {
			printer.claim(1000);
			printer.setDeviceEnabled(true);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Over the cable\n");
			printer.cutPaper(100);
			// Output reaches the file asynchronously, so this polls up to five seconds for the cut
			// and then reads the file once more.
			assertTrue(PrinterFixture.waitFor(5000, () -> PrinterFixture.indexOf(read(device), CUT) >= 0));
			byte[] written = read(device);
			int text = PrinterFixture.indexOf(written, TEXT);
			assertTrue(text >= 0 && text < PrinterFixture.indexOf(written, CUT));
		} finally {
			// A claim that threw leaves the printer unclaimed, so release runs only after a
			// successful claim, and close always runs.
			if (printer.getClaimed())
				printer.release();
			printer.close();
		}
	}

	private static byte[] read(File device) {
		try {
			return Files.readAllBytes(device.toPath());
		} catch (IOException e) {
			// A device file that is missing or unreadable reads as empty, so the polling keeps
			// waiting instead of failing.
			return new byte[0];
		}
	}
}
