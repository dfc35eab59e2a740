/*
 * Frames servlet response output for a TMAX connection. When the request came through the HTTP
 * gateway (isHttpGW), setWebServerHeader fills the TMAX header plus a 96-byte HTTP message header
 * in front of a chunk, and makeMetaData sends the response headers as a list of length-prefixed
 * records. Otherwise only the header bytes held by the response are copied in front of the chunk.
 * getWebServerHeaderSize reports how much room that header takes, so it must match what
 * setWebServerHeader writes. webtobClenCount carries the running body length across chunks and is
 * reset after the last one.
 */
package jeus.servlet.connector.protocol.tmax;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jeus.servlet.connector.NIOTmaxOutputAdaptor;
import jeus.servlet.connector.NIOWebServerOutputStream;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.engine.io.TmaxHeaderVer4;
import jeus.servlet.engine.io.TmaxUtil;
import jeus.servlet.tcp.TmaxServletResponse;
import jeus.util.message.JeusMessage_WebContainer4;

public class TMAXOutputStream extends NIOWebServerOutputStream {
	
	/**
	 * Shared by all instances; supplies the TMAX header size and the field offsets used when
	 * reading and writing header bytes.
	 */
	private static final TmaxHeader tmaxHeader = new TmaxHeaderVer4();
	

	/**
	 * http header + http body summation except TMAXMessage user data
	 */
	private int webtobClenCount = 0;
	
	public TMAXOutputStream(int bufsize) {
		super(bufsize);
	}

	long startTime;
	long endTime;
	private NIOTmaxOutputAdaptor tmaxOutputAdaptor;

	protected void initializeAdaptor() {
		// The adaptor is built over the base stream's own out, httpHeader and httpBody, and
		// becomes active only when selectOutputAdaptor installs it.
		this.tmaxOutputAdaptor = new NIOTmaxOutputAdaptor(this.out, this, httpHeader, httpBody);
	}
	
	public int getWebServerHeaderSize() {
		TMAXServletRequestImpl tmaxreq = (TMAXServletRequestImpl) request;
		if (tmaxreq != null && tmaxreq.isHttpGW) {
			// Header + 96-byte httpMsgHeader
			if (logger.isLoggable(JeusMessage_WebContainer4._4503_LEVEL)) {
				logger.log(JeusMessage_WebContainer4._4503_LEVEL, JeusMessage_WebContainer4._4503, String.valueOf(tmaxHeader.TMAX_HEADER_SIZE() + 96));
			}
			// In gateway mode, a TMAX header of size h takes h + 96 bytes, because the HTTP
			// message header follows it.
			return tmaxHeader.TMAX_HEADER_SIZE() + 96;
		} else {
			// Just Header
			if(logger.isLoggable(JeusMessage_WebContainer4._4502_LEVEL)) {
				logger.log(JeusMessage_WebContainer4._4502_LEVEL, JeusMessage_WebContainer4._4502, String.valueOf(tmaxHeader.TMAX_HEADER_SIZE()));
			}
			return tmaxHeader.TMAX_HEADER_SIZE();
		}
	}

	/**
	 * The caller leaves room at buf[off] for getWebServerHeaderSize bytes, and totalCount includes
	 * that header. For example, with totalCount 1000 and a TMAX header size h, SVCILEN becomes
	 * 1000 - h and the chunk length at offset 84 becomes 1000 - h - 96.
	 */
	public void setWebServerHeader(boolean last, int totalCount, int off, byte[] buf) {
		TMAXServletRequestImpl tmaxreq = (TMAXServletRequestImpl) request;
		TmaxServletResponse tmaxres = (TmaxServletResponse) response;
		byte[] headerBytes = tmaxres.getTmaxHeader();

		/**
		 * get current processing time.
		*/
		startTime = tmaxres.getStartTime();
		endTime   = System.currentTimeMillis();
		long processingTime = endTime - startTime;
		
		short sec  = (short)(processingTime/1000);
		short msec = (short)(processingTime%1000);

		// Outside gateway mode, the response's header bytes are copied as they are, with no length
		// or field updates.
		if (!tmaxreq.isHttpGW) {
			System.arraycopy(headerBytes, 0, buf, off, headerBytes.length);
			if (logger.isLoggable(JeusMessage_WebContainer4._4504_LEVEL))
				logger.log(JeusMessage_WebContainer4._4504_LEVEL, JeusMessage_WebContainer4._4504, String.valueOf(TmaxUtil.readInt(headerBytes, tmaxHeader.SVCILEN_OFFSET())));
			return;
		}

		// TMAX header setting
		int size = totalCount - tmaxHeader.TMAX_HEADER_SIZE();
		int msgtype = TmaxUtil.readInt(headerBytes, tmaxHeader.MSGTYPE_OFFSET());
		TmaxUtil.writeInt(headerBytes, msgtype, tmaxHeader.MSGTYPE_OFFSET());
		// SVCILEN covers everything after the TMAX header: the 96-byte message header plus the
		// payload.
		TmaxUtil.writeInt(headerBytes, size, tmaxHeader.SVCILEN_OFFSET());
		System.arraycopy(headerBytes, 0, buf, off, headerBytes.length);
		if (logger.isLoggable(JeusMessage_WebContainer4._4505_LEVEL))
			logger.log(JeusMessage_WebContainer4._4505_LEVEL, JeusMessage_WebContainer4._4505, String.valueOf(TmaxUtil.readInt(headerBytes, tmaxHeader.SVCILEN_OFFSET())));
		// From here on, every offset (0, 4, 16, 20, ... 92) is relative to the start of the
		// 96-byte message header.
		off += headerBytes.length;

		// clear the 96-byte http message header
		for (int i=off; i<off+96; i++)
			buf[i] = 0;

		// Content-Length (similar to HTTP header Content-Length)
		totalCount -= tmaxHeader.TMAX_HEADER_SIZE();
		// totalCount now holds only the payload bytes of this chunk, which is what is added to the
		// running total.
		totalCount -= 96;
		webtobClenCount += totalCount;

		// fixed value 9999 in the first four bytes
		buf[off + 0] = 0;
		buf[off + 1] = 0;
		buf[off + 2] = 39;
		buf[off + 2 + 1] = 15;

		/**
		 * length of this chunk
		*/
		buf[off + 84] = (byte)(totalCount >> 24);
		buf[off + 84 + 1] = (byte)(totalCount >> 16);
		buf[off + 84 + 2] = (byte)(totalCount >> 8);
		buf[off + 84 + 3] = (byte)totalCount;

		// The value 1301 is used when not in buffered mode; buffered mode uses 5301 for a middle
		// chunk and 5302 for the last one.
		int type = 1301;
		if (bufferedMode) {
			if (last) type = 5302;
			else type = 5301;
		}
		// Every 4-byte field in this header is written big-endian, most significant byte first.
		buf[off + 16] = (byte)(type >> 24);
		buf[off + 16 + 1] = (byte)(type >> 16);
		buf[off + 16 + 2] = (byte)(type >> 8);
		buf[off + 16 + 3] = (byte)type;


		// write sequence number of webtob connection
		int value = tmaxreq.getWebtobSequenceNumber();
		buf[off + 4] = (byte)(value >> 24);
		buf[off + 4 + 1] = (byte)(value >> 16);
		buf[off + 4 + 2] = (byte)(value >> 8);
		buf[off + 4 + 3] = (byte)value;

		/**
		 * http Status code. ( ( 4bytes ) e.g. 200 404 )
		*/
		value = response.getStatus();
		buf[off + 20] = (byte)(value >> 24);
		buf[off + 20 + 1] = (byte)(value >> 16);
		buf[off + 20 + 2] = (byte)(value >> 8);
		buf[off + 20 + 3] = (byte)value;

		/**
		 * get clientid from request
		*/
		value = tmaxreq.getWebtobClientId();
		buf[off + 24] = (byte)(value >> 24);
		buf[off + 24 + 1] = (byte)(value >> 16);
		buf[off + 24 + 2] = (byte)(value >> 8);
		buf[off + 24 + 3] = (byte)value;

		/**
		 * etc value of request
		*/
		value = tmaxreq.getWebtobEtc();
		buf[off + 28] = (byte)(value >> 24);
		buf[off + 28 + 1] = (byte)(value >> 16);
		buf[off + 28 + 2] = (byte)(value >> 8);
		buf[off + 28 + 3] = (byte)value;

		/**
		 * special flag
		*/
		value = tmaxreq.getWebtobSvciFlags();
		buf[off + 88] = (byte)(value >> 24);
		buf[off + 88 + 1] = (byte)(value >> 16);
		buf[off + 88 + 2] = (byte)(value >> 8);
		buf[off + 88 + 3] = (byte)value;

		/**
		 * caller service CODE
		 */
		value = tmaxreq.getWebtobSvciCd();
		buf[off + 92] = (byte)(value >> 24);
		buf[off + 92 + 1] = (byte)(value >> 16);
		buf[off + 92 + 2] = (byte)(value >> 8);
		buf[off + 92 + 3] = (byte)value;

		/**
		 * if last write, update Content-Length.
		*/
		if (last) {
			// Subtracting the HTTP header bytes leaves only the body length at offset 32. For
			// example, payloads of 600 and 500 with a 100-byte HTTP header give 1000.
			webtobClenCount -= adaptor.getHttpHeaderSize();
			buf[off + 32] = (byte)(webtobClenCount >> 24);
			buf[off + 32 + 1] = (byte)(webtobClenCount >> 16);
			buf[off + 32 + 2] = (byte)(webtobClenCount >> 8);
			buf[off + 32 + 3] = (byte)webtobClenCount;
			// Cleared so that counting for a later response on this stream starts again from zero.
			webtobClenCount = 0;
		}
	}

	protected void webServerFinish() {
	}

	public byte[] getWebServerSpecificBody() {

		TMAXServletRequestImpl tmaxreq = (TMAXServletRequestImpl) request;
		byte[] metadata = null;
		// Returns null when there is no request or it did not come through the gateway.
		if (tmaxreq != null && tmaxreq.isHttpGW) {
			metadata = makeMetaData();
			if(logger.isLoggable(JeusMessage_WebContainer4._4501_LEVEL))
				logger.log(JeusMessage_WebContainer4._4501_LEVEL, JeusMessage_WebContainer4._4501, String.valueOf(metadata.length));
		}
		return metadata;
	}

	/**
	 * Each record is a 4-digit zero-padded decimal length, a one-letter tag, then the payload; a
	 * final "0000" ends the list.
	 */
	private byte[] makeMetaData() {
		TmaxServletResponse tmaxres = (TmaxServletResponse) response;
		HashMap headerMap = tmaxres.getHeaders();

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			Iterator iter = headerMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				ArrayList list = (ArrayList) headerMap.get(key);
				if (list != null && list.size() != 0) {
					// Skipped here because Content-Length is written below from the adaptor's
					// buffer count instead of the header map.
					if (key.equals("Content-Length"))
						continue;
					Iterator it2 = list.iterator();
					while (it2.hasNext()) {
						String value = (String) it2.next();
						// A record longer than the 4-digit length field can hold is not sent.
						if (key.getBytes().length + value.getBytes().length + 1 > 9999)
							continue;
						// The length counts the key bytes, a tab and the value bytes. For example,
						// X-Foo with value bar gives "0009", then 'X', then "X-Foo\tbar"; names
						// without the X- prefix are tagged 'H'.
						if (key.startsWith("X-")) { //X Header
							bout.write(convertLength(key.getBytes().length + value.getBytes().length + 1));
							bout.write('X');
							bout.write(new StringBuffer().append(key).append("\t").append(value).toString().getBytes());
						} else { //H Header
							bout.write(convertLength(key.getBytes().length + value.getBytes().length + 1));
							bout.write('H');
							bout.write(new StringBuffer().append(key).append("\t").append(value).toString().getBytes());
						}
						if(logger.isLoggable(JeusMessage_WebContainer4._4507_LEVEL))
							logger.log(JeusMessage_WebContainer4._4507_LEVEL, JeusMessage_WebContainer4._4507, new String[] { key, value });
					}
				}
			}

			String key = "Content-Length";
			// For example, a buffer count of 120 gives "Content-Length\t120", a length of 14 + 1 +
			// 3 = 18, and the bytes "0018H" before the payload.
			String value = String.valueOf(adaptor.getBufferCount());
			bout.write(convertLength(key.getBytes().length + value.getBytes().length + 1));
			bout.write('H');
			bout.write(new StringBuffer().append(key).append("\t").append(value).toString().getBytes());
			if(logger.isLoggable(JeusMessage_WebContainer4._4507_LEVEL))
				logger.log(JeusMessage_WebContainer4._4507_LEVEL, JeusMessage_WebContainer4._4507, new String[] { key, value });

			String status = Integer.toString(tmaxres.getStatus());
			// The status record has no key or tab, so 200 becomes "0003O200".
			bout.write(convertLength(status.getBytes().length));
			bout.write('O');
			bout.write(status.getBytes());
			if(logger.isLoggable(JeusMessage_WebContainer4._4508_LEVEL))
				logger.log(JeusMessage_WebContainer4._4508_LEVEL, JeusMessage_WebContainer4._4508, status);
			// The zero-length record marks the end of the list.
			bout.write("0000".getBytes());

			return bout.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure only the terminator is returned, so the peer receives an empty record
			// list.
			return "0000".getBytes();
		}

	}

	// 4-digit, zero-padded decimal length
	private byte[] convertLength(int len) {
		// The digits are right-aligned over '0' padding, so convertLength(37) gives
		// '0','0','3','7'.
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++)
			b[i] = '0';

		String s = String.valueOf(len);
		byte[] bb = s.getBytes();

		int off = 4 - bb.length;
		System.arraycopy(bb, 0, b, off, bb.length);
		return b;
	}

	public void selectOutputAdaptor() throws IOException {
		// Relies on initializeAdaptor having run already; otherwise the active adaptor becomes
		// null.
		adaptor = tmaxOutputAdaptor;
		ensureUserBody();
		adaptor.setStreamHandlerImpl(streamHandler);
	}
}
