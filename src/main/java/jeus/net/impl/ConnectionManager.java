package jeus.net.impl;

import java.util.ArrayList;
import java.util.List;

import jeus.net.SocketID;
import jeus.net.SocketStream;

/**
 * The open connections of an endpoint, found by the SocketID of their other side.
 */
public class ConnectionManager {

	protected final SocketID mySocketID;
	private final List<SocketStream> streams = new ArrayList<SocketStream>();

	public ConnectionManager(SocketID mySocketID) {
		this.mySocketID = mySocketID;
	}

	public synchronized void add(SocketStream stream) {
		if (!streams.contains(stream))
			streams.add(stream);
	}

	public synchronized boolean remove(SocketStream stream) {
		return streams.remove(stream);
	}

	/**
	 * An open connection to socketID, or null.
	 */
	public synchronized SocketStream get(SocketID socketID) {
		for (SocketStream s : streams) {
			if (!s.isClosed() && socketID.equals(s.getSocketID()))
				return s;
		}
		return null;
	}

	public synchronized SocketStream[] getSocketStreams() {
		return streams.toArray(new SocketStream[streams.size()]);
	}
}
