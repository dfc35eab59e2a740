/*
 * Holds one worker thread's connection details: thread id, socket, pipe flag, node id and three
 * ids, plus a display string returned by toString. It is valid until clone or destroy runs, after
 * which validate throws IllegalStateException.
 */
package jeus.servlet.engine;

import java.net.Socket;

public final class WebtobSocketInfo {
	private boolean valid = true;
	private int threadId;
	private Socket socket;
	private boolean pipeSocket;
	private String nodeId;
	private int svri;
	private int clid;
	private int spri;
	private String socketInfo;

	WebtobSocketInfo(int threadId) {
		this.threadId = threadId;
		socket = null;
		pipeSocket = false;
		nodeId = null;
		svri = 0;
		clid = 0;
		spri = 0;
	}

	private WebtobSocketInfo(int threadId, String nodeId, int svri, int clid, int spri) {
		this.threadId = threadId;
		socket = null;
		pipeSocket = false;
		this.nodeId = nodeId;
		this.svri = svri;
		this.clid = clid;
		this.spri = spri;
	}

	void setSocketInfo(Socket socket, boolean ispipe, String nodeId, int svri, int clid, int spri, String sinfo) {
		this.socket = socket;
		this.pipeSocket = ispipe;
		this.nodeId = nodeId;
		this.svri = svri;
		this.clid = clid;
		this.spri = spri;
		this.socketInfo = sinfo;
	}

	void validate() {
		if (!valid)
			throw new IllegalStateException();
	}

	/**
	 * Invalidates this instance and returns a new one with the next thread id from the manager and
	 * the same node and ids. The new instance has no socket, pipe flag false and a null display
	 * string.
	 */
	WebtobSocketInfo clone(ThreadPoolManager manager) {
		valid = false;
		return new WebtobSocketInfo(manager.getAndIncrementThreadId(), nodeId, svri, clid, spri);
	}

	void setThreadId(int id) {
		this.threadId = id;
	}

	public int getThreadId() {
		return threadId;
	}

	Socket getSocket() {
		return socket;
	}

	boolean isPipeSocket() {
		return pipeSocket;
	}

	String getNodeId() {
		return nodeId;
	}

	public int getSvri() {
		return svri;
	}

	public int getClid() {
		return clid;
	}

	public int getSpri() {
		return spri;
	}

	public String toString() {
		return socketInfo;
	}

	/**
	 * Close errors are ignored, and the socket is set to null, so calling close twice is harmless.
	 */
	void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception ignore) {
			}
			socket = null;
		}
	}

	void destroy() {
		valid = false;
		close();
	}
}
