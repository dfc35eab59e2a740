package jeus.servlet.engine.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.SocketAddress;

import jeus.servlet.connection.UDPConnector;

/**
 * Collects a response of a UDP listener and sends it as one datagram to the requester when the
 * response is finished.
 */
public class UDPOutputStream extends WebServerOutputStream {
	private UDPConnector connector;
	private SocketAddress destination;

	/**
	 * @param out where the response is collected; null for a buffer of its own
	 */
	public UDPOutputStream(OutputStream out, int bufsize, UDPConnector connector) {
		super(out != null ? out : new ByteArrayOutputStream(), bufsize);
		this.connector = connector;
		initializeAdaptor();
	}

	public void setDestination(SocketAddress destination) {
		this.destination = destination;
	}

	public int getWebServerHeaderSize() {
		return 0;
	}

	public void setWebServerHeader(boolean last, int totalCount, int off, byte[] buf) {
	}

	protected void webServerFinish() {
		if (!(out instanceof ByteArrayOutputStream))
			return;
		ByteArrayOutputStream collected = (ByteArrayOutputStream) out;
		byte[] data = collected.toByteArray();
		collected.reset();
		if (destination == null || connector == null)
			return;
		try {
			connector.send(new DatagramPacket(data, data.length, destination));
		} catch (IOException e) {
			logger.log(java.util.logging.Level.WARNING, "fail to send the UDP response to " + destination, e);
		}
		destination = null;
	}
}
