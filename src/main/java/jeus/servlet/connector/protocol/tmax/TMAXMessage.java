package jeus.servlet.connector.protocol.tmax;

import jeus.servlet.connector.protocol.tcp.TCPMessage;

/**
 * One request of a Tmax CLH connection as TMAXWebStreamContentReader cuts it: the Tmax header,
 * the body, and the servlet the dispatcher config reads from the header.
 */
public class TMAXMessage extends TCPMessage {
}
