package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * Writes the headers as text lines and the body as raw bytes, adding no packet framing.
 */
public class BufferedOutputAdaptor extends ProtocolOutputAdaptor {
	
	public BufferedOutputAdaptor(OutputStream out, WebServerOutputStream webServer, byte[] header, byte[] body) {
		super(out, webServer, header, body);
	}
	
	/**
	 * 버퍼에 min 만큼의 여유 공간이 없으면 먼저 flush 한다. 또한, write() 시 파라메터 len 만큼 write를 해줄
	 * 의무가 없다. 이는 write() 를 하는 쪽에서 해준다.
	 * 
	 * @return 버퍼의 여유 공간
	 */
	protected int prepareBuffer(int min, int max) throws IOException {

		// The whole buffer is usable because no terminator byte is reserved.
		int freeSpace = bufferSize - bufferCount;

		// not enough room to write min, then flush.
		if (freeSpace < min) {
			flush(true, false);
		}

		freeSpace = bufferSize - bufferCount;

		// not enough room to write min, then throw exception
		if (freeSpace < min) {
			throw new IOException("buffer full. min = " + min );
		}

		return freeSpace;
	}

	protected void writeHeader() {
		
		// Headers are already built. reset() lowers headerCount so they can be rebuilt.
		if ( headerCount > webServerHeaderSize ) {
			return;
		}

		ResponseHeaderInfo header = webServer.getResponseHeader();

		headerCount = webServerHeaderSize;
		
		// content length 가 설정된 경우에만 헤더에 추가
		if (header.contentLength >= 0) {
			// A negative contentLength leaves the header out.
			header.responseHeader.append("Content-Length" + ": " + String.valueOf(header.contentLength) + "\r\n");
		}

		// last line of response data
		header.responseHeader.append( "\r\n" );

		byte[] content = null;
		byte[] statusLine = new byte[0];

        WebProperties props = PropertyUtil.getContextProperties();
        // A null encoding means the platform default charset is used.
        String encoding = props.RESPONSE_HEADER_ENCODING.value;

		if (header.statusLine != null) {

			if (encoding == null) {
				statusLine = header.statusLine.toString().getBytes();
			} else {
				try {
					statusLine = header.statusLine.toString().getBytes(encoding);
				} catch (UnsupportedEncodingException uee) {
					statusLine = header.statusLine.toString().getBytes();
				}
			}

		}

		if (encoding == null) {
			content = header.responseHeader.toString().getBytes();
		} else {
			try {
				content = header.responseHeader.toString().getBytes(encoding);
			} catch (UnsupportedEncodingException uee) {
				content = header.responseHeader.toString().getBytes();
			}
		}
		
		// headerCount equals webServerHeaderSize here. The new size is exactly the status line
		// plus the headers plus the prefix.
		if ((statusLine.length + content.length) > httpHeader.length - headerCount) {
			// resize buffer
			httpHeader = webServer.resizeHttpHeader(statusLine.length + content.length + webServerHeaderSize );
		}

		if (statusLine.length>0) {
			// write status line
			System.arraycopy(statusLine, 0, httpHeader, headerCount, statusLine.length);
			headerCount += statusLine.length;
		}

		// write response data
		System.arraycopy(content, 0, httpHeader, headerCount, content.length);
		headerCount += content.length;
		
		if ( logger.isLoggable( JeusMessage_WebContainer2._3271_LEVEL ) ) {
			logger.log( JeusMessage_WebContainer2._3271_LEVEL, JeusMessage_WebContainer2._3271, new String(httpHeader, webServerHeaderSize, headerCount - webServerHeaderSize ) );
		}
	}
	
	public boolean internalFlush(boolean forced, boolean last) throws IOException {

    	boolean flushed = false;

		try {
			int contLen = bufferCount - webServerHeaderSize;

			if (!forced && !last && contLen <= 0) {
				return false;
			}

			if (!committed) {

				writeHeader();

				// Lets the stream fill its reserved prefix before anything is written.
				webServer.setWebServerHeader(last, contLen + headerCount, 0, httpHeader);

				// The first flush sends the headers and any buffered body together, then commits.
				out.write(httpHeader, 0, headerCount);
				if (contLen > 0) {
					out.write(httpBody, webServerHeaderSize, contLen);
				}

				out.flush();

				committed = true;

				flushed = true;
			} else if (last || contLen > 0) {

				// Later flushes send the whole buffer from index 0, prefix included.
				webServer.setWebServerHeader(last, bufferCount, 0, httpBody);
	
				out.write(httpBody, 0, bufferCount);
				out.flush();

				flushed = true;
			}

			// When nothing was sent, the buffer is kept as it is.
			if (flushed) {
				bufferCount = webServerHeaderSize;
			}

		} catch (IOException ioe) {
			// Cleared first so that reset() does not throw, after which the exception is rethrown.
			committed = false;

			reset();

			throw ioe;
		}
		
		return flushed;
	}
	
	/**
	 * Clears all status code and all headers, including the default headers
	 * established by <code>setDateHeader</code>, <code>setHeader</code>,
	 * <code>setContentLength</code>, and <code>setContentType</code>.
	 * 
	 * @throws IllegalStateException
	 *             if this response has already been committed
	 */
	protected void reset() throws IllegalStateException {
		
		if (committed) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
		}
		
		bufferCount = webServerHeaderSize;
		
		// Lowering headerCount lets the next writeHeader() rebuild the headers.
		headerCount = webServerHeaderSize;
				
		contentCount = 0;

	}
	
	/**
	 * Clears the content buffer.
	 * 
	 * @throws IllegalStateException
	 *             if this response has already been committed
	 */
	protected void resetContent() throws IllegalStateException {
			
		if (committed) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
		}

		// Headers already built are kept, and only the body bytes are dropped.
		bufferCount = webServerHeaderSize;
		
		contentCount = 0;
	}
	
}
