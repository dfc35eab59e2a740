/*
 * Full-buffered output for HTTP/0.9 responses. The header and content-length writers do nothing.
 * internalFlush sends the buffered body only on finish, after giving the web server header the
 * byte count. A non-final flush with data only marks the output committed.
 */
package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;

public class FullBufferedHttp09OutputAdaptor extends FullBufferedOutputAdaptor {

	public FullBufferedHttp09OutputAdaptor(OutputStream out, WebServerOutputStream wsout, 
								byte[] header, byte[] body) {
		super(out, wsout, header, body);
	}

	@Override
	public boolean internalFlush(boolean dataWritten, boolean finish) throws IOException {
		try {
			if ( finish ) {
				webServer.setWebServerHeader(finish, bufferCount, 0, httpHeader);
				
				if ( bufferCount > 0 ) {
					out.write(httpBody, 0, bufferCount);	
					out.flush();
				}
				
				committed = true;
				return true;

			} else if ( !dataWritten ) {
				// nothing to write
				return false;
			}

			committed = true;
		} catch (IOException ioex) {
			// On a failed write the output is uncommitted and the buffers are reset before the
			// exception propagates.
			committed = false;
			reset();
			throw ioex;
		}

		return false;
	}
	
	@Override
	protected void writeContentLength() {
	}
	
	@Override
	protected void writeHeader() {
	}
	
	/**
	 * Swaps in a new body buffer, sizes it by its length, restarts every count and sends an urgent
	 * message to the web server.
	 */
	public void setBodyBuffer(byte[] buffer) {
		httpBody = buffer;
		bufferSize = buffer.length;
		// The body count starts at zero; the body buffer holds no web server header area.
		headerCount = webServerHeaderSize;
		bufferCount = 0;
		contentCount = 0;
		webServer.sendUrgentMessage();
	}
}
