package jeus.net.impl;

import jeus.net.Endpoint;
import jeus.net.SocketID;

/**
 * The connection an endpoint makes; it runs over any connection of the I/O layer, blocking or
 * NIO.
 */
public class SocketStream14 extends SocketStreamImpl {

	public SocketStream14(Endpoint endpoint, SocketID socketID) {
		super(endpoint, socketID);
	}
}
