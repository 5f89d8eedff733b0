package jpos.PortComm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;
import standin.NetworkPrinter;
import standin.PrinterFixture;

public class PortTest {

	private static JposEntry entry() {
		return JposServiceLoader.getManager().getEntryRegistry().getJposEntry("POSPrinter");
	}

	@Test
	public void jobsOfTwoOwnersArriveWholeAndInOrder() throws Exception {
		final NetworkPrinter printer = PrinterFixture.printer();
		IComm port = (IComm) CommControl.instance().portOpen(3, "127.0.0.1", entry());
		try {
			final byte[] first = new byte[600]; // more than one 255-byte chunk
			for (int i = 0; i < first.length; i++)
				first[i] = (byte) ('A' + i % 26);
			byte[] second = { 'o', 'w', 'n', 'e', 'r', ' ', '2', 0x0A };
			port.writeData(new Object(), first, 1);
			port.writeData(new Object(), second, 2);
			final byte[] expected = new byte[first.length + second.length];
			System.arraycopy(first, 0, expected, 0, first.length);
			System.arraycopy(second, 0, expected, first.length, second.length);
			PrinterFixture.waitFor(3000, () -> printer.paper().length >= expected.length);
			assertArrayEquals(expected, printer.paper());
		} finally {
			port.portClose();
		}
	}

	@Test
	public void lastPortCloseClosesTheSocketAndTheNextOpenConnectsAgain() throws Exception {
		PrinterFixture.printer();
		EnetComm port = (EnetComm) CommControl.instance().portOpen(3, "127.0.0.1", entry());
		try {
			assertSame(port, CommControl.instance().portOpen(3, "127.0.0.1", entry()));
			port.portClose();
			assertFalse(port.client.isClosed());
		} finally {
			port.portClose();
		}
		assertTrue(port.client.isClosed());
		try {
			port.writeData(this, new byte[] { 'x' }, 1);
			fail("writing to a closed port");
		} catch (CommControlException expected) {
		}

		EnetComm reopened = (EnetComm) CommControl.instance().portOpen(3, "127.0.0.1", entry());
		try {
			assertNotSame(port, reopened);
			reopened.writeData(this, new byte[] { 'a', 'g', 'a', 'i', 'n' }, 1);
			assertTrue(PrinterFixture.waitForPaper(3000, new byte[] { 'a', 'g', 'a', 'i', 'n' }));
		} finally {
			reopened.portClose();
		}
	}
}
