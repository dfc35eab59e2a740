package jeus.servlet.tcp;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;

import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ServletInputStreamImpl;
import jeus.servlet.engine.ThreadPoolManager;

/**
 * A request of a UDP listener: the received datagram holds the header the dispatcher config
 * describes, then the body. The sender of the datagram is the remote address.
 */
public class UDPServletRequestImpl extends TCPServletRequestImpl {
	private DatagramPacket packet;

	public UDPServletRequestImpl(ContextGroup ctxGroup, ThreadPoolManager manager, TCPDispatcherConfig config) {
		super(ctxGroup, manager, config);
	}

	/**
	 * Makes the datagram the content the request is read from.
	 */
	public void setRequestPacket(DatagramPacket packet) {
		this.packet = packet;
		in = new ServletInputStreamImpl(new ByteArrayInputStream(packet.getData(), packet.getOffset(),
				packet.getLength()));
	}

	public String getRemoteAddr() {
		if (packet != null && packet.getAddress() != null)
			return packet.getAddress().getHostAddress();
		return super.getRemoteAddr();
	}

	public int getRemotePort() {
		return packet == null ? -1 : packet.getPort();
	}

	public void clearing() {
		super.clearing();
		packet = null;
	}
}
