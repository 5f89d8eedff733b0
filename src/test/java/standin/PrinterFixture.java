package standin;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import jpos.BaseJposControl;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.config.JposEntryRegistry;
import jpos.loader.JposServiceLoader;

/**
 * The one network printer stand-in of the test JVM, with the jpos.xml entries pointed at it.
 */
public class PrinterFixture {
	private static NetworkPrinter printer;

	/**
	 * Starts the stand-in on first use and points "POSPrinter" and "CashDrawer" at its port; every
	 * call resets its cover, paper and drawer state and clears its paper.
	 */
	public static synchronized NetworkPrinter printer() {
		if (printer == null) {
			try {
				File paper = File.createTempFile("paper", ".bin");
				paper.deleteOnExit();
				printer = new NetworkPrinter(0, paper);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
			String port = String.valueOf(printer.getPort());
			registry.getJposEntry("POSPrinter").modifyPropertyValue("PortNumber", port);
			registry.getJposEntry("CashDrawer").modifyPropertyValue("PortNumber", port);
		}
		printer.setCoverOpen(false);
		printer.setPaperNearEnd(false);
		printer.setPaperOut(false);
		printer.setDrawerOpen(false);
		printer.setDrawerCloseDelay(1000);
		printer.resetPulse();
		printer.clearPaper();
		return printer;
	}

	/** Resets the stand-in, then opens, claims and enables jpos.xml's "POSPrinter". */
	public static POSPrinter openPrinter() throws JposException {
		printer();
		POSPrinter ptr = new POSPrinter();
		ptr.open("POSPrinter");
		try {
			ptr.claim(1000);
			ptr.setDeviceEnabled(true);
		} catch (JposException e) {
			ptr.close();
			throw e;
		}
		return ptr;
	}

	public static void releaseAndClose(BaseJposControl control) throws JposException {
		try {
			control.release();
		} finally {
			control.close();
		}
	}

	public static boolean waitFor(long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** The first index of needle in haystack, -1 when absent. */
	public static int indexOf(byte[] haystack, byte[] needle) {
		outer: for (int i = 0; i <= haystack.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (haystack[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	public static boolean waitForPaper(long ms, final byte[] needle) {
		return waitFor(ms, () -> indexOf(printer.paper(), needle) >= 0);
	}

	public interface Call {
		void run() throws JposException;
	}

	/** The call fails with a JposException of that error code. */
	public static void assertError(int code, Call call) {
		try {
			call.run();
			org.junit.Assert.fail("expected JposException " + code);
		} catch (JposException e) {
			org.junit.Assert.assertEquals(code, e.getErrorCode());
		}
	}
}
