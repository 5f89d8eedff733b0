/*
 * Tests the network port that CommControl opens from the shared "POSPrinter" entry: jobs from two
 * owners reach the printer whole and in write order, a claim that cannot connect leaves no output
 * thread running, and a connection that gets no reply or is dropped is replaced. Each test that
 * changes PortNumber puts it back in a finally block, since later tests read the same entry.
 */
package jpos.PortComm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import jpos.JposConst;
import jpos.POSPrinter;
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
			// Waits until at least all expected bytes have arrived. The exact comparison after it
			// then also fails on extra or interleaved bytes.
			PrinterFixture.waitFor(3000, () -> printer.paper().length >= expected.length);
			assertArrayEquals(expected, printer.paper());
		} finally {
			port.portClose();
		}
	}

	@Test
	public void aFailedClaimLeavesNoPortThreadBehind() throws Exception {
		PrinterFixture.printer();
		Object port = entry().getPropertyValue("PortNumber");
		// Binding port 0 and closing at once yields a local port number with no listener, so every
		// connection attempt is refused.
		ServerSocket nobody = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		nobody.close();
		entry().modifyPropertyValue("PortNumber", String.valueOf(nobody.getLocalPort()));
		PrinterFixture.waitFor(1000, () -> outputThreads() == 0); // ports closed before have stopped theirs
		// Taken after earlier ports' threads have wound down, so the final assertion compares
		// against this baseline rather than against zero.
		long threads = outputThreads();
		POSPrinter ptr = new POSPrinter();
		ptr.open("POSPrinter");
		try {
			PrinterFixture.assertError(JposConst.JPOS_E_TIMEOUT, () -> ptr.claim(100));
		} finally {
			ptr.close();
			entry().modifyPropertyValue("PortNumber", port);
		}
		// The failed claim must not have left an output thread of its own running.
		assertEquals(threads, outputThreads());
	}

	/**
	 * A printer that never answers: each stalled reply opens a new connection and closes the one
	 * before. A printer that goes away and comes back is connected to again.
	 */
	@Test
	public void stalledOrDroppedConnectionsAreReplaced() throws Exception {
		final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final AtomicInteger accepted = new AtomicInteger();
		final AtomicInteger open = new AtomicInteger();
		final Socket[] last = new Socket[1];
		Thread acceptor = new Thread() {
			public void run() {
				try {
					while (true) {
						final Socket s = silent.accept();
						last[0] = s;
						accepted.incrementAndGet();
						open.incrementAndGet();
						// Each connection gets a reader that drains input until the peer closes
						// and then decrements open, so open counts the connections the port still
						// holds.
						new Thread() {
							public void run() {
								try {
									while (s.getInputStream().read(new byte[64]) >= 0) { }
								} catch (Exception e) { }
								open.decrementAndGet();
							}
						}.start();
					}
				} catch (Exception e) { }
			}
		};
		acceptor.start();
		Object portNumber = entry().getPropertyValue("PortNumber");
		entry().modifyPropertyValue("PortNumber", String.valueOf(silent.getLocalPort()));
		IComm port = (IComm) CommControl.instance().portOpen(3, "127.0.0.1", entry());
		try {
			// No reply ever comes, so reaching three accepted connections within five seconds
			// shows that the port keeps reconnecting.
			assertTrue(PrinterFixture.waitFor(5000, () -> accepted.get() >= 3));
			// Each new connection closes the one before, so only one should stay open.
			assertTrue(PrinterFixture.waitFor(1000, () -> open.get() == 1));
			// the printer goes away for two seconds, then comes back on the same port
			int number = silent.getLocalPort();
			silent.close();
			last[0].close();
			Thread.sleep(2000);
			ServerSocket back = new ServerSocket(number, 50, InetAddress.getByName("127.0.0.1"));
			try {
				// accept throws after three seconds if the port never reconnects, which fails the
				// test.
				back.setSoTimeout(3000);
				back.accept().close();
			} finally {
				back.close();
			}
		} finally {
			entry().modifyPropertyValue("PortNumber", portNumber);
			port.portClose();
		}
	}

	private static long outputThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Comm output")).count();
	}
}
