/*
 * Supplies fixed framing and routing for a TCP dispatcher: each message has a 134-byte header, is
 * routed to servlet path /myservlet under context /tcptest, and connections stay open between
 * messages.
 */
package jeus.servlet.connector.testcase.tcp.server;

import jeus.servlet.tcp.TCPDispatcherConfig;

public class TestTCPDispatcherConfig extends TCPDispatcherConfig{

	public void init() {
				
	}

	@Override
	public int getHeaderLength() {
		return 134;
	}

	@Override
	public int getBodyLength(byte[] header) {
		// The int read at header offset 0 minus 130 gives the body size, so a value of 280 yields
		// a 150-byte body.
		int onlyMessageLen = this.getInt(header, 0);
		return onlyMessageLen - 130;		
	}

	@Override
	public String getContextPath(byte[] header) {
		return "/tcptest";
	}

	@Override
	public String getPathInfo(byte[] header) {
		return null;
	}

	@Override
	public String getServletPath(byte[] header) {
		return "/myservlet";
	}

	@Override
	public String getSessionId(byte[] header) {
		return null;
	}

	@Override
	public boolean isPersistentConnection() {
		return true;
	}
	
}
