/*
 * Stand-in for javax.comm.CommPortIdentifier (Java Communications API, which no registry here
 * serves), with only the members jpos.PortComm.LptComm calls. Any name identifies a port; opening
 * it gives a ParallelPort whose output goes to a file of that name.
 */
package javax.comm;

import java.io.IOException;

public class CommPortIdentifier {
	private final String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	public static CommPortIdentifier getPortIdentifier(String portName) {
		return new CommPortIdentifier(portName);
	}

	/** The timeout is not used: nothing else holds the file. */
	public ParallelPort open(String appName, int timeout) throws IOException {
		return new ParallelPort(name);
	}
}
