package jeus.servlet.tcp;

import java.net.DatagramPacket;

import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.io.UDPOutputStream;
import jeus.servlet.engine.io.WebServerOutputStream;

/**
 * The response of a UDP listener, sent back to the sender of the request datagram.
 */
public class UDPServletResponse extends TCPServletResponse {

	public UDPServletResponse(ContextGroup group, TCPDispatcherConfig config, WebServerOutputStream out) {
		super(group, config, out);
	}

	/**
	 * The response goes to the address and port the request datagram came from.
	 */
	public void setRequestPacket(DatagramPacket packet) {
		((UDPOutputStream) out).setDestination(packet.getSocketAddress());
	}
}
