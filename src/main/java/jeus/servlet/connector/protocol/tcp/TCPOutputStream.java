/*
 * Output stream for the TCP connector that writes no web-server header: its header size is zero
 * and its header and finish hooks do nothing.
 */
package jeus.servlet.connector.protocol.tcp;

import jeus.servlet.connector.NIOWebServerOutputStream;

public class TCPOutputStream extends NIOWebServerOutputStream {

	public TCPOutputStream(int bufsize) {
		super(bufsize);
	}

	/**
	 * Zero means no bytes are reserved ahead of the response data for a header.
	 */
	@Override
	public int getWebServerHeaderSize() {
		return 0;
	}

	@Override
	public void setWebServerHeader(boolean last, int totalCount, int pos, byte[] buf) {
	}

	@Override
	protected void webServerFinish() {
	}
}
