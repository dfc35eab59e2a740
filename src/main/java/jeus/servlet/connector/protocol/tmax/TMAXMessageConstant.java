package jeus.servlet.connector.protocol.tmax;

import jeus.servlet.connector.protocol.tcp.TCPMessageConstant;

/**
 * The read states of a Tmax message: the same steps as a TCP message (header, body, message).
 */
public interface TMAXMessageConstant extends TCPMessageConstant {
}
