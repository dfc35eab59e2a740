/*
 * Answers a HEAD request: body writes are discarded, and only the header block with its
 * Content-Length is sent.
 */
package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;

import jeus.util.message.JeusMessage_WebContainer2;

public class HeadOutputAdaptor extends  FullBufferedOutputAdaptor{

	public HeadOutputAdaptor(OutputStream out, WebServerOutputStream webServer, byte[] header, byte[] body) {
		super(out, webServer, header, body);
	}

	/**
	 * Every write reuses the buffer from index 0, so body bytes are overwritten and the buffer
	 * never grows.
	 */
	protected int prepareBuffer(int min, int max) throws IOException {
		bufferCount = 0;
		return httpBody.length;
	}

	protected void writeContentLength(){
		// Uses getContentCount rather than bufferCount, since prepareBuffer keeps resetting
		// bufferCount; an explicit content length still overrides it.
		int contentLength = getContentCount();
		if (responseHeaderInfo.contentLength >= 0) {
			contentLength = responseHeaderInfo.contentLength;
		}

		String str = "Content-Length: " + String.valueOf(contentLength) + "\r\n\r\n";
		byte[] b = str.getBytes();
		if (b.length > httpHeader.length - headerCount) {
			byte[] tmp = httpHeader;
			httpHeader = webServer.resizeHttpHeader(httpHeader.length + b.length);
			System.arraycopy(tmp, 0, httpHeader, 0, headerCount);
			tmp = null;
		}
		System.arraycopy(b, 0, httpHeader, headerCount, b.length);
		headerCount += b.length;
		if (logger.isLoggable(JeusMessage_WebContainer2._3273_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3273_LEVEL, JeusMessage_WebContainer2._3273, new String(httpHeader, webServerHeaderSize, headerCount-webServerHeaderSize));
		}
	}

	public boolean internalFlush(boolean forced, boolean last) throws IOException{
		try {
			if (last) {
				writeHeader();
				writeContentLength();
				// Only the header length is reported and written; no body bytes follow.
				webServer.setWebServerHeader(last, headerCount, 0, httpHeader);

				out.write(httpHeader, 0, headerCount);
				out.flush();
				committed = true;

				return true;
			} else
				if (forced == false) {
					return false;
				} else {
					writeHeader();
					committed = true;
					return false;
				}
		} catch (IOException ioe) {
			committed = false;
			reset();
			throw ioe;
		}
	}
}
