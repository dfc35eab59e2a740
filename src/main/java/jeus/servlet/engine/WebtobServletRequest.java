/*
 * Reads requests that a front-end server forwards over its own binary protocol instead of raw
 * HTTP. parseWebtobHeader reads fixed 96-byte message headers, answers ping messages in place, and
 * loops until another type arrives, recording type, sizes, ids and content length. readRequest
 * then returns early for system messages. Otherwise it reads the HTTP part of the message as
 * length-prefixed, id-tagged fields that fill method, protocol, URI, server name, headers,
 * CGI-style variables and context path, and then calls processCommonRequest. The bytes after the
 * fields, limited to the content length, form the request body. setSocket must run first, since it
 * builds the input stream.
 */
package jeus.servlet.engine;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.servlet.engine.io.WebtobHeader;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.cnet.NetUtil;
import jeus.util.message.JeusMessage_WebContainer2;
import jeus.util.trace.GID;

public class WebtobServletRequest extends HttpServletRequestImpl implements WebtobHeader {
	/**
	 * Set each time a full 96-byte message header has been read, including headers of ping
	 * messages.
	 */
	public long startTime;
	private int webtobMessageType;
	private int webtobBodySize;
	private int webtobSequenceNumber;
	private int webtobClientId;
	private int webtobEtc;
	private int webtobSvciFlags;
	private int webtobSvciCd;
	private int webtobQcount;

	/* package visibility */
	WebtobServletRequest(ContextGroup ctxGroup, ThreadPoolManager manager) {
		super(ctxGroup, manager);
	}

	/**
	 * Wraps the socket input in a buffered servlet stream. An IOException is replaced by a
	 * localized one without the original cause.
	 */
	public void setSocket(Socket soc) throws IOException {
		try {
			socket = soc;

			InputStream is = soc.getInputStream();
			bin = new BufferedInputStream(is);
			in = new ServletInputStreamImpl(bin);
		} catch (IOException ioe) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3352));
		}
	}

	/**
	 * The five listed types are control messages, and readRequest hands them back without reading
	 * a body.
	 */
	private boolean isSystemMessage() {
		if (webtobMessageType == TM_TPROC_UNREG_EREPLY || webtobMessageType == TM_TPROC_UNREG_REPLY
				|| webtobMessageType == TM_DOWN_REQUEST || webtobMessageType == TM_SUSPEND_REPLY
				|| webtobMessageType == TM_CLIENT_CLOSED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the message type of what was read. For a system message no HTTP data is parsed.
	 * Timeout handling at the start matches the plain HTTP reader.
	 */
	public int readRequest(int readTimeout, int postdataReadTimeout) throws IOException,	InterruptedException {
		if (readTimeout >= 0) {
			try {
				if (socket != null)
					socket.setSoTimeout(readTimeout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// for keep alive
			try {
				if (postdataReadTimeout > 0 && socket != null)
					socket.setSoTimeout(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		webtobMessageType = 0;
		webtobBodySize = 0;
		webtobQcount = 0;

		parseWebtobHeader();

		if (isSystemMessage())
			return webtobMessageType;

		// when receive Normal Request..
		if (webtobBodySize <= 0) {
			// A normal request must carry a positive body size, since the HTTP field block is
			// taken from it.
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3353,
					new String[] { String.valueOf(webtobBodySize) }));
		}

		// create new Threads if necessary.
		if (webtobQcount > 0)
			((WebtobThreadPoolManager)tpoolManager).createThreads(webtobQcount);

		// The body size covers the field block plus the body. For example, a body size of 500 with
		// a content length of 120 leaves 380 bytes of fields. A content length above the body size
		// would make that negative.
		if (contentLength < 0 || contentLength > webtobBodySize) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3353,
					new String[] { String.valueOf(webtobBodySize) }));
		}

		int httpHeaderSize = webtobBodySize - contentLength;
		byte[] buf = new byte[httpHeaderSize];
		// A short read means the connection ended inside the field block.
		int size = in.readFully(buf, 0, httpHeaderSize);
		if (size != httpHeaderSize) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3354,
					new String[]{ String.valueOf(size), String.valueOf(httpHeaderSize) }));
		}

		// the rest of the stream is the request body
		in.setLimit(contentLength);

		int mark = 0, fieldSize;

		// Each field is four ASCII decimal digits giving its length, one id byte, then that many
		// bytes. For example "0003" 'M' "GET" sets method to "GET" and moves mark forward by 8.
		while (mark < httpHeaderSize) {
			// At least four bytes are needed for the length digits.
			if (httpHeaderSize - mark < 4) {
				throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3357));
			}
			fieldSize = (buf[mark++] - '0') * 1000;
			fieldSize += (buf[mark++] - '0') * 100;
			fieldSize += (buf[mark++] - '0') * 10;
			fieldSize += (buf[mark++] - '0');
			
			// Bytes below '0' can make the length negative, and this aborts the request. A length
			// of 0 ends field parsing, and any bytes left in buf are ignored.
			if (fieldSize < 0) {
				throw new IOException(
						ErrorMsgManager.getLocalizedString(
								JeusMessage_WebContainer2._3355, String
										.valueOf(fieldSize)));
			} else if (fieldSize == 0)
				break;

			// The extra byte is the id byte that comes before the field text.
			if (httpHeaderSize - mark < fieldSize + 1) {
				throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3357));
			}

			byte id = buf[mark++];
			String field = null;
			try {
				field = new String(buf, mark, fieldSize, "ISO-8859-1");
			} catch (UnsupportedEncodingException uee) {
				field = new String(buf, mark, fieldSize);
			}
			mark += fieldSize;

			switch (id) {
			case 'M':
				method = field;
				break;

			case 'P':
				protocol = field;
				break;

			case 'R':
				int indexQ = field.indexOf("?");
				int rLen = field.length();
				if (indexQ > -1 && indexQ < rLen) {
					requestURI = field.substring(0, indexQ);
					queryString = field.substring(indexQ + 1, rLen);
				} else
					requestURI = field;

				break;

			case 'S':
				// The server name is taken only if it has a dot after its first character.
				// Otherwise the value already in serverName stays.
				if (field != null && field.indexOf('.') > 0) {
					serverName = field;
				}
				break;

			case 'H':
				// A header field is "Name\tvalue". pos > 0 requires a non-empty name, and other
				// fields are logged and dropped.
				int pos = field.indexOf('\t');
				if (pos > 0) {
					String name = field.substring(0, pos);
					String value = field.substring(pos + 1);

					WebProperties props = PropertyUtil.getContextProperties();
					// In J2EE-compatible mode, blanks around commas are trimmed and empty items
					// are dropped by StringTokenizer: "a , ,b" becomes "a,b".
					if (props.J2EE_COMPATIBLE.value) {
						StringBuffer j2eebuf = new StringBuffer();
						StringTokenizer st1 = new StringTokenizer(value, ",");
						while (st1.hasMoreTokens()) {
							j2eebuf.append(st1.nextToken().trim());
							if (st1.hasMoreTokens())
								j2eebuf.append(",");
						}
						value = j2eebuf.toString();
					}
					addHeader(name, value);
				} else {
					if (logger.isLoggable(JeusMessage_WebContainer2._3359_LEVEL))
						logger.log(JeusMessage_WebContainer2._3359_LEVEL, JeusMessage_WebContainer2._3359, field);
				}

				break;

			case 'E':
				pos = field.indexOf('\t');
				if (pos > 0) {
					String name = field.substring(0, pos);
					String value = field.substring(pos + 1);

					// Names that are not matched here are ignored. A non-numeric SERVER_PORT
					// throws NumberFormatException out of readRequest.
					if (name.equals("REMOTE_ADDR")) {
						remoteAddr = value;
					} else if (name.equals("REMOTE_HOST")) {
						remoteHost = value;
					} else if (name.equals("SERVER_PORT")) {
						serverPort = Integer.parseInt(value);
					} else if (name.equals("REMOTE_USER")) {
						// ignored
					} else if (name.equals("REQUEST_SCHEME")) {
						scheme = value.toLowerCase();
					} else if (name.equals("AUTH_TYPE")) {
						if (value != null && !value.equals("")) {
							// Known auth types are stored in the constants' own casing, and other
							// values are kept as given. An empty value leaves authType unchanged.
							if (value.equalsIgnoreCase(BASIC_AUTH))
								authType = BASIC_AUTH;
							else if (value.equalsIgnoreCase(DIGEST_AUTH))
								authType = DIGEST_AUTH;
							else
								authType = value;
						}
					}
				} else {
					if (logger.isLoggable(JeusMessage_WebContainer2._3358_LEVEL))
						logger.log(JeusMessage_WebContainer2._3358_LEVEL, JeusMessage_WebContainer2._3358, field);
				}
				break;

			case 'C':
				// Drops the field's last character and then trims, so "/app " becomes "/app".
				// Fields here are never empty, since a zero length breaks out earlier.
				contextPath = field.substring(0, field.length() - 1);
				contextPath = contextPath.trim();
				break;

			default:
				// Any unknown id aborts the whole request.
				throw new IOException(ErrorMsgManager.getLocalizedString(
						JeusMessage_WebContainer2._3356, new Byte(id)
								.toString()));
			}
		}

		if (mark > httpHeaderSize) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3357));
		}

		processCommonRequest(requestURI, contextPath, null);

		if (logger.isLoggable(JeusMessage_WebContainer2._3264_LEVEL)) {
			StringBuffer logBuf = new StringBuffer();
			logBuf.append("\theader-len   : " + httpHeaderSize + StringUtil.lineSeparator);
			logBuf.append("\tcontent-len  : " + contentLength + StringUtil.lineSeparator);
			logBuf.append("\tcontent-type : " + getContentType() + StringUtil.lineSeparator);
			logBuf.append("\tserver-name  : " + getServerName() + StringUtil.lineSeparator);
			logBuf.append("\trequest-uri  : " + requestURI + StringUtil.lineSeparator);
			logBuf.append("\tquery-string : " + queryString + StringUtil.lineSeparator);
			logBuf.append("\tmethod       : " + method + StringUtil.lineSeparator);
			logBuf.append("\tprotocol     : " + protocol + StringUtil.lineSeparator);
			logBuf.append("\tcontext-path : " + contextPath + StringUtil.lineSeparator);
			logBuf.append("\tcontext-name : " + (context == null ? "null" : context.getContextName()) + StringUtil.lineSeparator);

			Enumeration headerNames = headers3.keys();
			while (headerNames.hasMoreElements()) {
				String headerName = (String) headerNames.nextElement();
				Vector values = (Vector) headers3.get(headerName);
				Enumeration headerValues = values.elements();
				while (headerValues.hasMoreElements()) {
					String headerValue = (String) headerValues.nextElement();
					logBuf.append("\theaders      : " + headerName + ":" + headerValue + StringUtil.lineSeparator);
				}
			}

			logger.log(JeusMessage_WebContainer2._3264_LEVEL, JeusMessage_WebContainer2._3264, logBuf.toString());
		}

		try {
			// Only a positive post-data timeout is applied here, where the plain HTTP reader also
			// applies 0.
			if (postdataReadTimeout > 0 && socket != null)
				socket.setSoTimeout(postdataReadTimeout);
		} catch (Exception e) {
		}
		
		return webtobMessageType;
	}

	/**
	 * Reads one 96-byte header and pulls fields at fixed byte offsets: magic 0, sequence 4, type
	 * 16, queue count 20, client id 24, etc 28, content length 32, body size 84, flags 88, code
	 * 92. The GID is built from client id and sequence before the magic check. A short read is
	 * logged and thrown.
	 */
	private void parseWebtobHeader() throws IOException {
		do {
			byte[] header = new byte[96];
			int size = in.readFully(header, 0, 96);

			if (size < 96) {
				if (logger.isLoggable(JeusMessage_WebContainer2._3360_LEVEL))
					logger.log(JeusMessage_WebContainer2._3360_LEVEL, JeusMessage_WebContainer2._3360, String.valueOf(size));
				
				throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3360, String.valueOf(size)));
			}
			startTime = System.currentTimeMillis();

			int magic;
			magic = NetUtil.readInt(header, 0);
			webtobQcount = NetUtil.readInt(header, 20);
			webtobBodySize = NetUtil.readInt(header, 84);
			webtobMessageType = NetUtil.readInt(header, 16);
			webtobSequenceNumber = NetUtil.readInt(header, 4);
			webtobClientId = NetUtil.readInt(header, 24);
			webtobEtc = NetUtil.readInt(header, 28);
			webtobSvciFlags = NetUtil.readInt(header, 88);
			webtobSvciCd = NetUtil.readInt(header, 92);
			contentLength = NetUtil.readInt(header, 32);

			int[] id = new int[2];
			id[0] = webtobClientId;
			id[1] = webtobSequenceNumber;

			GID gid = new GID(id);
			GID.setCurrentGID(gid);
			GID.increaseSeqNumber();

			// The magic check runs after all fields have been assigned, so a bad header still
			// overwrites them before throwing.
			if (magic != MAGIC_NUMBER) {
				throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3361, String.valueOf(magic)));
			}

			// if Ping Request...
			if (webtobMessageType == TM_PING_REQUEST) {
				// A ping is answered on the spot and another header is read. Pings never reach
				// readRequest.
				processPingRequest(header);
				continue;
			}

			break;
		} while (true);
	}

	/**
	 * Only the four bytes that parseWebtobHeader reads as the message type (offset 16) are
	 * rewritten. The rest of the 96-byte header goes back unchanged.
	 */
	private void processPingRequest(byte[] header) throws IOException {
		// change the message type from 203 to 1203 for the reply
		header[16] = 0x00;
		header[17] = 0x00;
		header[18] = 0x04;
		header[19] = (byte) 0xb3;

		// The reply goes out on the same socket the request came in on, and is flushed right away.
		OutputStream os = socket.getOutputStream();
		os.write(header);
		os.flush();

		// DEBUG message
		if (logger.isLoggable(JeusMessage_WebContainer2._3265_LEVEL))
			logger.log(JeusMessage_WebContainer2._3265_LEVEL, JeusMessage_WebContainer2._3265);
	}

	public int getWebtobSequenceNumber() {
		return webtobSequenceNumber;
	}

	public int getWebtobClientId() {
		return webtobClientId;
	}

	public int getWebtobSvciFlags() {
		return webtobSvciFlags;
	}

	public int getWebtobEtc() {
		return webtobEtc;
	}

	public int getWebtobSvciCd() {
		return webtobSvciCd;
	}
}
