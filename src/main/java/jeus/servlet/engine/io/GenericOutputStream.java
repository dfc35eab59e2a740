/*
 * Output stream with no web-server header: header size is zero, header setting does nothing, and
 * finishing closes the underlying stream.
 */
package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;

public class GenericOutputStream extends WebServerOutputStream {
	public GenericOutputStream(OutputStream out, int bufsize) {
		super(out, bufsize);

		initializeAdaptor();
	}

	public int getWebServerHeaderSize() {
		return 0;
	}
	public void setWebServerHeader(boolean last, int totalCount, int pos, byte[] buf) {}

	protected void webServerFinish() {
		try {
			if (out != null) {
				// Close failures are ignored.
				out.close();
			}
		} catch(IOException ioe) {
		}
	}
}
