package jeus.servlet.deployment.descriptor;

import java.io.Serializable;

import jeus.util.net.SocketDispatcher;

/**
 * The &lt;socket-dispatcher&gt; setting of the session router: the backlog of the shared listen
 * socket and the size and keep-alive time of its handler pool.
 */
public class SocketDispatcherDescriptor implements Serializable {
	private int backLog = SocketDispatcher.BACKLOG_SIZE;
	private int min = SocketDispatcher.MIN_POOL_SIZE;
	private int max = SocketDispatcher.MAX_POOL_SIZE;
	private long keepAliveTime = SocketDispatcher.KEEPALIVE_TIME;

	/** Null or a value that is not a number keeps the default. */
	public void setBackLog(String value) {
		try {
			backLog = Integer.parseInt(value.trim());
		} catch (Exception e) {
		}
	}

	public int getBackLog() {
		return backLog;
	}

	public void setMin(String value) {
		try {
			min = Integer.parseInt(value.trim());
		} catch (Exception e) {
		}
	}

	public int getMin() {
		return min;
	}

	public void setMax(String value) {
		try {
			max = Integer.parseInt(value.trim());
		} catch (Exception e) {
		}
	}

	public int getMax() {
		return max;
	}

	public void setKeepAliveTime(String value) {
		try {
			keepAliveTime = Long.parseLong(value.trim());
		} catch (Exception e) {
		}
	}

	public long getKeepAliveTime() {
		return keepAliveTime;
	}
}
