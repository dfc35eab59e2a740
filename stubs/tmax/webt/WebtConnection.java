// Stand-in for the Tmax WebT client library's tmax.webt.WebtConnection (no registry serves it): a connection to a Tmax
// server. No server is on the other end here, so a connection is alive for as long as it is open.
package tmax.webt;

public class WebtConnection {
	private final String address;
	private final int checkConnectTimeout;
	private volatile boolean closed;

	public WebtConnection(String address, int checkConnectTimeout) {
		this.address = address;
		this.checkConnectTimeout = checkConnectTimeout;
	}

	/** Seconds a live check of the connection may take. */
	public int getCheckConnectTimeout() {
		return checkConnectTimeout;
	}

	public boolean isClosed() {
		return closed;
	}

	/** Whether the connection still answers within timeout seconds. */
	public boolean checkConnection(int timeout) {
		return !isClosed();
	}

	public void close() {
		closed = true;
	}

	public String toString() {
		return "WebtConnection[" + address + (isClosed() ? ", closed]" : "]");
	}
}
