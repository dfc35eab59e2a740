package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import jeus.servlet.engine.RequestUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * Turns the buffered response into AJP13 packets: one SEND_HEADERS, then SEND_BODY_CHUNKs, then
 * END_RESPONSE.
 */
public class Ajp13OutputAdaptor extends ProtocolOutputAdaptor implements Ajp13Constants {
	
    /**
     * Known response header names travel as these 2-byte codes instead of as strings.
     */
    public static final int SC_RESP_CONTENT_TYPE = 0xA001;  
    public static final int SC_RESP_CONTENT_LANGUAGE = 0xA002;  
    public static final int SC_RESP_CONTENT_LENGTH = 0xA003;  
    public static final int SC_RESP_DATE = 0xA004;
    public static final int SC_RESP_LAST_MODIFIED = 0xA005;
    public static final int SC_RESP_LOCATION = 0xA006;
    public static final int SC_RESP_SET_COOKIE = 0xA007;
    public static final int SC_RESP_SET_COOKIE2 = 0xA008;
    public static final int SC_RESP_SERVLET_ENGINE = 0xA009;
    public static final int SC_RESP_STATUS = 0xA00A;
    public static final int SC_RESP_WWW_AUTHENTICATE = 0xA00B;
	
    /**
     * AJP End Response Packets 
     */
    public static final byte[] END_RESPONSE_ARRAY = {'A','B',0x00,0x02,0x05,0x01};

	public Ajp13OutputAdaptor(OutputStream out, WebServerOutputStream webServer, byte[] header, byte[] body) {
		super(out, webServer, header, body);
	}
	
	/**
	 * 버퍼에 min 만큼의 여유 공간이 없으면 먼저 flush 한다. 또한, write() 시 파라메터 len 만큼 write를 해줄
	 * 의무가 없다. 이는 write() 를 하는 쪽에서 해준다.
	 * 
	 * @return 버퍼의 여유 공간
	 */
	protected int prepareBuffer(int min, int max) throws IOException {
		// last buffer byte is reserved for the body chunk terminator. 
		int freeSpace = bufferSize - bufferCount - 1;

    	// not enough room to write min, then flush.
		if (freeSpace < min) {
			flush(true, false);
		}

		// Recomputed because the flush has reset bufferCount to webServerHeaderSize.
		freeSpace = bufferSize - bufferCount -1;

		// not enough room to write min, then throw exception
		if (freeSpace < min) {
			throw new IOException("buffer full. min = " + min );
		}

		return freeSpace;
	}

	void setMaxContentLength(int value) {
		maxContentLength = value;
	}
	
	// WebServer 와 통신할 때 발생하는 Ajp13 Protocol Specification 처리
	// Web의 Known Http Header는 Ajp13의 Header code 값으로 변경하여 전송하고 
	// 그 외에는 값을 그대로 전송한다. 
	// C|c - Content-Type or Content-Length or Content-Language
	// D|d - Date
	// L|l - Last-Modified or Location
	// S|s - Set-Cookie or Set-Cookie2
	// W|w – WWW-Authenticate 
	protected void writeHeader() throws IOException {
		
		// A headerCount above webServerHeaderSize means the headers were already built. reset()
		// lowers it again so they can be rebuilt.
		if ( headerCount > webServerHeaderSize ) {
			return;
		}

		// The packet is built from index 0. Bytes 2-3 get a placeholder length, which is patched
		// once the size is known.
		headerCount = 0;
		
		appendHeaderShort(TX_MAGIC);
		appendHeaderShort(0);
		
		httpHeader[headerCount++] = JK_AJP13_SEND_HEADERS;
		
		ResponseHeaderInfo header = webServer.getResponseHeader();
		String encoding = header.encoding;

		// status code
		appendHeaderShort(header.status);
		
		// status msg
		appendHeaderString(RequestUtil.getStatusString(header.status), encoding);
		
		// The list alternates name and value, so half its size is the header count. An odd size
		// would make it.next() throw NoSuchElementException.
		ArrayList resh = header.processResponseHeader2();

		// num headers
		int num_hdr = resh.size() / 2;

		appendHeaderShort(num_hdr);

		for ( Iterator it = resh.iterator(); it.hasNext();) {

			String name = (String) it.next();
			String value = (String) it.next();

			// Does it have an Jk Info Code ?
			int sc = headerNameToSc(name);
			// Known names go as a 2-byte code, and any other name goes as a length-prefixed,
			// zero-terminated string.
			if (sc != -1) {
				checkHeaderBufferSize(2);
				appendHeaderShort(sc);
			} else {
				appendHeaderString(name, encoding);
			}
			appendHeaderString(value, encoding);
		}

		// payload length
		setShort(httpHeader, 2, headerCount - HEADER_SIZE);
		
		// Sent as one packet. The length patched above excludes the 4-byte header, so headerCount
		// 60 stores 56.
		out.write(httpHeader, 0, headerCount);
		
		if ( logger.isLoggable( JeusMessage_WebContainer2._3270_LEVEL )) {
			StringBuffer buf = new StringBuffer();
			buf.append("\tstatus : " + RequestUtil.getStatusString(header.status) + StringUtil.lineSeparator );
			buf.append("\theader : " + resh.toString() + StringUtil.lineSeparator );
			logger.log( JeusMessage_WebContainer2._3270_LEVEL, JeusMessage_WebContainer2._3270, buf.toString());
		}
	}

	private int headerNameToSc(String name) {
		
		// An empty name throws StringIndexOutOfBoundsException. The first letter only narrows the
		// comparisons, and -1 means no code.
		char sig = name.charAt(0);

		switch (sig) {
		
		case 'C':
		case 'c' :
			if(name.equalsIgnoreCase("Content-Type") ) {
				return SC_RESP_CONTENT_TYPE;
			} else if(name.equalsIgnoreCase("Content-Language") ) {
				return SC_RESP_CONTENT_LANGUAGE;
			} else if(name.equalsIgnoreCase("Content-Length") ) {
				return SC_RESP_CONTENT_LENGTH;
			}
			break;
		case 'D':
		case 'd' : 
			if(name.equalsIgnoreCase("Date") ) {
				return SC_RESP_DATE;
			}
			break;
		case 'L':
		case 'l':
			if(name.equalsIgnoreCase("Last-Modified") ) {
				return SC_RESP_LAST_MODIFIED;
			} else if(name.equalsIgnoreCase("Location") ) {
				return SC_RESP_LOCATION;
			} 
			break;
		case 'S':
		case 's':
			if(name.equalsIgnoreCase("Set-Cookie") ) {
				return SC_RESP_SET_COOKIE;
			} else if(name.equalsIgnoreCase("Set-Cookie2") ) {
				return SC_RESP_SET_COOKIE2;
			}
			break;  
		case 'W':
		case 'w':
			if(name.equalsIgnoreCase("WWW-Authenticate") ) {
				return SC_RESP_WWW_AUTHENTICATE;
			}
			break;
		}
		return -1;
	}

	public boolean internalFlush(boolean forced, boolean last) throws IOException {
		
		boolean flushed = false;

		try {
			// Body bytes held after the 7-byte reserved prefix.
			int contLen = bufferCount - webServerHeaderSize;

			// A plain flush with nothing buffered sends nothing, not even the headers.
			if (!forced && !last && contLen <= 0) {
				return false;
			}

			// Headers always go out once, before the first body chunk.
			if (!committed) {

				writeHeader();

				committed = true;

				flushed = true;
			}

			// Chunk layout is magic, payload length, opcode 3, data length, data, then a zero
			// terminator whose byte prepareBuffer kept free. With 100 data bytes, bufferCount goes
			// from 107 to 108, the payload length is 104 and the data length is 100.
			if (contLen > 0) {
				
				// write body chunk to web server
				httpBody[bufferCount++] = 0;
				
				// set Ajp13 Packet Header
				setShort(httpBody, 0, TX_MAGIC ); // AB
				setShort(httpBody, 2, bufferCount - HEADER_SIZE); // payload size
				
				httpBody[HEADER_SIZE] = JK_AJP13_SEND_BODY_CHUNK;

				setShort(httpBody, 5, bufferCount - webServerHeaderSize - 1 );
				
				out.write(httpBody, 0, bufferCount);
				out.flush();
				
				flushed = true;
			}
			// END_RESPONSE follows the last body chunk.
			if (last) {
				out.flush();
				
				// AB0002 05 01
				out.write(END_RESPONSE_ARRAY);
				
				flushed = true;
			}
			out.flush();
			// The buffer goes back to holding just the reserved prefix.
			bufferCount = webServerHeaderSize;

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
		
		// headerCount returns to the prefix size so the next writeHeader() rebuilds the headers.
		bufferCount = webServerHeaderSize;
		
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
	

    /**
     * write int ( 2 byte )
     * @param buff - buf to write
     * @param bPos - pos at buff to write
     */
    private int setShort(byte[] buff, int bPos, int val) {
        // Big-endian. Returns the 2 bytes written.
        buff[bPos++] = (byte) ((val >>> 8) &0xFF);
        buff[bPos] = (byte) (val & 0xFF);
        return 2;
    }
    
    private void appendHeaderShort(int val) {
    	httpHeader[headerCount++] =  (byte) ((val >>> 8) & 0xFF);
    	httpHeader[headerCount++] = (byte) (val & 0xFF);
    }
    
	private void appendHeaderString(String str, String encoding) throws IOException {

		// A null string is sent as an empty one: length 0 followed by the terminator.
		if (str == null) {

			checkHeaderBufferSize(3);

			/* bSize [2 bytes] */
			appendHeaderShort(0);
			/* bValue terminate [1 byte] */
			httpHeader[headerCount++] = 0;

			return;
		}
		byte bytes[] = null;
		
		try {
			bytes = str.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding falls back to the platform default charset.
			bytes = str.getBytes();
		}
		
		// Length prefix, bytes and terminator, so "abc" in a one-byte encoding needs 6.
		int toWrite = 2 + bytes.length + 1;
		
		checkHeaderBufferSize(toWrite);
		
		/* bSize [2 bytes] */
		appendHeaderShort(bytes.length);
		
		/* bValue [n bytes] */
		System.arraycopy(bytes, 0, httpHeader, headerCount, bytes.length);
		headerCount += bytes.length;
		
		/* bValue terminate [1 byte] */
		httpHeader[headerCount++] = 0;
	}

	/**
	 * Grows in 1024-byte steps and copies only the headerCount bytes written so far. For example,
	 * length 8192, headerCount 8190 and toWrite 10 give 9216.
	 */
	private void checkHeaderBufferSize(int toWrite) {
		if ((headerCount + toWrite) > httpHeader.length) {
			// resize buffer
			byte[] org = httpHeader;

			int newsize = httpHeader.length;

			while ((headerCount + toWrite) > newsize) {
				newsize = newsize + 1024;
			}

			httpHeader = webServer.resizeHttpHeader(newsize);

			System.arraycopy(org, 0, httpHeader, 0, headerCount);
		}
	}

}
