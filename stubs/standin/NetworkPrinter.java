/*
 * Stand-in for the network ESC/POS receipt printer (with a cash drawer on its kick-out port) that
 * jpos.PortComm.EnetComm talks to over TCP. It listens on 127.0.0.1 and accepts several
 * connections at once. It answers DLE EOT n (n = 1..4) with one status byte and GS I n with its
 * identity text; ESC p opens its drawer, which closes again after a set delay. Every other byte
 * goes to its paper, a file.
 *
 * Run: java -cp <classes> standin.NetworkPrinter <port> <paperFile>   (port 0 = a free port)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class NetworkPrinter {
	private static final byte DLE = 0x10, EOT = 0x04, GS = 0x1D, ESC = 0x1B;
	private static final String IDENTITY = "NetworkPrinter stand-in";
	private static final String FIRMWARE = "1.0";

	private final ServerSocket server;
	private final File paperFile;
	private volatile boolean coverOpen, paperNearEnd, paperOut, drawerOpen;
	private volatile long drawerCloseDelay = 1000;
	private volatile byte[] lastDrawerPulse;
	private long drawerGeneration;
	private boolean log;

	public NetworkPrinter(int port, File paperFile) throws IOException {
		this.paperFile = paperFile;
		new FileOutputStream(paperFile).close();
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread("NetworkPrinter accept") {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread t = new Thread("NetworkPrinter connection") {
							public void run() {
								serve(s);
							}
						};
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Every byte that went to paper so far. */
	public synchronized byte[] paper() {
		try {
			return Files.readAllBytes(paperFile.toPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void clearPaper() {
		try {
			new FileOutputStream(paperFile).close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void setCoverOpen(boolean b) {
		coverOpen = b;
	}

	public void setPaperNearEnd(boolean b) {
		paperNearEnd = b;
	}

	public void setPaperOut(boolean b) {
		paperOut = b;
	}

	public synchronized void setDrawerOpen(boolean b) {
		drawerGeneration++; // cancels a pending close
		drawerOpen = b;
	}

	public void setDrawerCloseDelay(long ms) {
		drawerCloseDelay = ms;
	}

	/** The last whole ESC p command received (5 bytes), null if none. */
	public byte[] lastDrawerPulse() {
		return lastDrawerPulse;
	}

	void resetPulse() {
		lastDrawerPulse = null;
	}

	private void serve(Socket s) {
		byte[] held = new byte[5]; // the start of a command not yet complete
		int n = 0;
		byte[] buf = new byte[4096];
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			int len;
			while ((len = in.read(buf)) > 0) {
				ByteArrayOutputStream toPaper = new ByteArrayOutputStream();
				for (int i = 0; i < len; i++) {
					held[n++] = buf[i];
					n = take(held, n, toPaper, out);
				}
				if (toPaper.size() > 0)
					print(toPaper.toByteArray());
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Runs a complete command, or sends to paper the bytes that cannot start one; returns what is left held. */
	private int take(byte[] held, int n, ByteArrayOutputStream toPaper, OutputStream out) throws IOException {
		while (n > 0) {
			int need = commandLength(held, n);
			if (need == 0) {
				toPaper.write(held[0]);
				System.arraycopy(held, 1, held, 0, --n);
			} else if (n < need) {
				return n;
			} else {
				execute(held, out);
				return 0;
			}
		}
		return 0;
	}

	/** The length of the command held starts, 0 when it starts none. */
	private static int commandLength(byte[] held, int n) {
		if (held[0] == DLE) {
			if (n >= 2 && held[1] != EOT)
				return 0;
			if (n >= 3 && (held[2] < 1 || held[2] > 4))
				return 0;
			return 3;
		}
		if (held[0] == GS)
			return n >= 2 && held[1] != 0x49 ? 0 : 3;
		if (held[0] == ESC)
			return n >= 2 && held[1] != 0x70 ? 0 : 5;
		return 0;
	}

	private void execute(byte[] cmd, OutputStream out) throws IOException {
		if (cmd[0] == DLE) {
			int status = 0x12;
			if (cmd[2] == 1 && !drawerOpen)
				status |= 0x04;
			if (cmd[2] == 2 && coverOpen)
				status |= 0x04;
			if (cmd[2] == 4 && paperNearEnd)
				status |= 0x0C;
			if (cmd[2] == 4 && paperOut)
				status |= 0x60;
			out.write(status);
			out.flush();
		} else if (cmd[0] == GS) {
			out.write((cmd[2] == 'A' ? FIRMWARE : IDENTITY).getBytes("US-ASCII"));
			out.flush();
		} else {
			openDrawer(new byte[] { cmd[0], cmd[1], cmd[2], cmd[3], cmd[4] });
		}
	}

	private synchronized void print(byte[] bytes) throws IOException {
		FileOutputStream f = new FileOutputStream(paperFile, true);
		try {
			f.write(bytes);
		} finally {
			f.close();
		}
	}

	private synchronized void openDrawer(byte[] pulse) {
		lastDrawerPulse = pulse;
		drawerOpen = true;
		final long generation = ++drawerGeneration;
		final long delay = drawerCloseDelay;
		if (log)
			System.out.println("drawer opened");
		Thread closer = new Thread("NetworkPrinter drawer") {
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (NetworkPrinter.this) {
					if (generation == drawerGeneration) {
						drawerOpen = false;
						if (log)
							System.out.println("drawer closed");
					}
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java standin.NetworkPrinter <port> <paperFile>");
			System.exit(2);
		}
		NetworkPrinter printer = new NetworkPrinter(Integer.parseInt(args[0]), new File(args[1]));
		printer.log = true;
		System.out.println("printer stand-in on 127.0.0.1:" + printer.getPort() + ", paper: " + args[1]);
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
