package jeus.net.impl;

import java.io.Serializable;

/**
 * What a SocketStream sends: a message, a request (with the id its reply carries back), a reply,
 * or a handshake packet.
 */
class NetPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	static final byte MESSAGE = 0;
	static final byte REQUEST = 1;
	static final byte REPLY = 2;
	static final byte CONTROL = 3;

	final byte kind;
	final long id;
	final Object payload;

	NetPacket(byte kind, long id, Object payload) {
		this.kind = kind;
		this.id = id;
		this.payload = payload;
	}
}
