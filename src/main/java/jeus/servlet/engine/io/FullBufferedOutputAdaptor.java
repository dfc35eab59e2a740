/*
 * Buffers the whole response body in memory so an exact Content-Length can be sent. The header
 * block and body go out in one write only when internalFlush is called with last. prepareBuffer
 * grows the body array instead of flushing, which is why getBufferSize reports Integer.MAX_VALUE.
 * writeHeader copies the status line and headers into httpHeader, and writeContentLength then
 * appends the Content-Length line and the blank line that ends the block. A forced, non-last flush
 * only builds the header and marks the stream committed, without sending anything.
 */
package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import jeus.servlet.property.PropertyUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public class FullBufferedOutputAdaptor extends ProtocolOutputAdaptor {

	/**
	 * Header info captured by writeHeader; writeContentLength reads it, so writeHeader must run
	 * first.
	 */
	protected ResponseHeaderInfo responseHeaderInfo;

	public FullBufferedOutputAdaptor(OutputStream out, WebServerOutputStream webServer, byte[] header, byte[] body) {
		super(out, webServer, header, body);
		// The body buffer holds no web-server header area; data starts at index 0.
		bufferCount = 0;
	}

	/**
	 * sets a new buffer.
	 * @param body body버퍼
	 */
	public void setBodyBuffer(byte[] body) {
		// Replaces the buffer and drops any buffered data and header bytes; the new array's length
		// becomes the growth step used by prepareBuffer.
		this.httpBody = body;
		bufferSize= body.length;

		headerCount = webServerHeaderSize;
		bufferCount = 0;
	}

	boolean isEmpty() {
		return (committed == false && bufferCount == 0);
	}

	public int getBufferSize() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Grows by at least bufferSize so repeated small writes do not reallocate every time. Example:
	 * with length 8192, bufferSize 8192, bufferCount 8000 and max 500, free is 192 and diff is
	 * 308, which is within bufferSize. The new length is then 16384, and 8384 is returned.
	 */
	protected int prepareBuffer(int min, int max) throws IOException {
		int freeSpace = httpBody.length - bufferCount;
		if (freeSpace < max) {
			int newlen;
			int diff = max - freeSpace;
			if (diff <= bufferSize) {
				newlen = httpBody.length + bufferSize;
			} else {
				newlen = httpBody.length + diff + bufferSize;
			}

			byte[] tmpBuffer = new byte[newlen];
			System.arraycopy(httpBody, 0, tmpBuffer, 0, bufferCount);
			httpBody = tmpBuffer;
			tmpBuffer = null;
			return httpBody.length - bufferCount;
		}

		return freeSpace;
	}

	protected void writeHeader() {
		// This local is read from webServer and shadows the inherited field within this method.
		int webServerHeaderSize = webServer.getWebServerHeaderSize();
		if (headerCount > webServerHeaderSize) {
			return;
		}
		responseHeaderInfo = webServer.getResponseHeader();
		byte[] content = null;
		byte[] statusLine = new byte[0];

		String encoding =PropertyUtil.getContextProperties().RESPONSE_HEADER_ENCODING.value;
		if (responseHeaderInfo.statusLine != null) {
			if (encoding == null) {
				statusLine = responseHeaderInfo.statusLine.toString().getBytes();
			} else {
				try {
					statusLine = responseHeaderInfo.statusLine.toString().getBytes(encoding);
				} catch (UnsupportedEncodingException uee) {
					statusLine = responseHeaderInfo.statusLine.toString().getBytes();
				}
			}
		}
		if (encoding == null) {
			content = responseHeaderInfo.responseHeader.toString().getBytes();
		} else {
			try {
				content = responseHeaderInfo.responseHeader.toString().getBytes(encoding);
			} catch (UnsupportedEncodingException uee) {
				content = responseHeaderInfo.responseHeader.toString().getBytes();
			}
		}

		if (statusLine.length + content.length > httpHeader.length - webServerHeaderSize) {
			// The 32 spare bytes leave some room for the Content-Length line; writeContentLength
			// still grows the array if needed.
			httpHeader = webServer.resizeHttpHeader(32 + statusLine.length + content.length + webServerHeaderSize);
		}
		if (statusLine.length > 0) {
			System.arraycopy(statusLine, 0, httpHeader, headerCount, statusLine.length);
			headerCount += statusLine.length;
		}
		System.arraycopy(content, 0, httpHeader, headerCount, content.length);
		headerCount += content.length;
	}

	protected void writeContentLength(){
		int contentLength = bufferCount;
		// A content length set explicitly to zero or more overrides the number of buffered bytes.
		if (responseHeaderInfo.contentLength >= 0) {
			contentLength = responseHeaderInfo.contentLength;
		}

		String str = "Content-Length: " + String.valueOf(contentLength) + "\r\n\r\n";
		byte[] b = str.getBytes();
		if (b.length > httpHeader.length - headerCount) {
			byte[] tmp = httpHeader;
			httpHeader = webServer.resizeHttpHeader(httpHeader.length + b.length);
			// The old header bytes are copied into the resized array before the new line is
			// appended.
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
				// The web server is given the header length plus every buffered body byte.
				webServer.setWebServerHeader(last, bufferCount+headerCount, 0, httpHeader);

				out.write(httpHeader, 0, headerCount);
				out.write(httpBody, 0, bufferCount);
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
			// committed is cleared first because reset throws while committed.
			committed = false;
			reset();
			throw ioe;
		}
	}

	/**
	 * 아직 알린 적이 없는 헤더의 모든 내용을 제거한다.
	 */
	protected void reset() throws IllegalStateException {
		if (committed == true) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
		}
		bufferCount = 0;
		headerCount = webServerHeaderSize;
		contentCount= 0;
	}

	/**
	 *  스트림의 모든 내용을 제거한다.
	 */
	protected void resetContent() throws  IllegalStateException {
		if (committed == true) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
		}
		bufferCount = 0;
		contentCount = 0;
	}

}
