/*
 * Stand-in for javax.comm.ParallelPort (Java Communications API, which no registry here serves),
 * with only the members jpos.PortComm.LptComm calls: its output is appended to a file named as
 * the port.
 */
package javax.comm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ParallelPort {
	private final OutputStream out;

	ParallelPort(String name) throws IOException {
		out = new FileOutputStream(name, true);
	}

	public OutputStream getOutputStream() throws IOException {
		return out;
	}

	/** No events are sent, so there is nothing to remove. */
	public void removeEventListener() {
	}

	public void close() {
		try {
			out.close();
		} catch (IOException e) {
		}
	}
}
