/*
 * Reads HTTP requests from a socket channel through a state machine in readMessage, which is
 * called repeatedly as data arrives and keeps its progress in fields between calls. Each call
 * moves readState through reading bytes, parsing the request line, parsing headers and gathering
 * the body. It returns null while more bytes are needed and an HTTPMessage once a request is
 * ready. When Content-Length exceeds LARGE_BODY_SIZE, the handler is deregistered, blockingMode is
 * set and the message is returned holding only the body bytes already read; eventOccurred clears
 * blockingMode again.
 */
package jeus.servlet.connector.protocol.http;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.util.Hashtable;
import java.util.Vector;

import jeus.io.Selector;
import jeus.io.handler.StreamContentBuffer;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;
import jeus.io.impl.nio.util.ByteBufferCreator;
import jeus.servlet.connector.HTTPWebConnector;
import jeus.servlet.connector.WebStreamContentReader;
import jeus.servlet.connector.protocol.Message;
import jeus.servlet.connector.protocol.MessageFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.message.JeusMessage_WebContainer10;
import jeus.util.message.JeusMessage_WebContainer2;

public class HTTPWebStreamContentReader extends WebStreamContentReader implements HTTPMessageConstant {
	private byte[] header;
	/**
	 * Starts at GUARANTEE_HEADER, the state that resets per-request fields; a returned message and
	 * any exception both put it back there.
	 */
	private int readState = GUARANTEE_HEADER;
	/**
	 * Body bytes still expected: set from Content-Length and reduced by each appended chunk, so it
	 * may end below zero when a read brings more bytes than declared.
	 */
	private int bodyCount;
	private Message message;

	public static final String DEFAULT_HTTP_CHARSET = "ISO-8859-1";
	protected static final int HEADER_BUFFER_SIZE = 1024;

	/**
	 * Caps how many 1024-byte chunks readRequestLine joins for one request line; times
	 * HEADER_BUFFER_SIZE it gives the 65536-byte header limit enforced in parseHeader.
	 */
	private static final int MAX_REQUEST_LINES = 64;
	// the header block may be as long as the longest request line
	private static final int MAX_HEADER_SIZE = MAX_REQUEST_LINES * HEADER_BUFFER_SIZE;

	/**
	 * headers is keyed by the name as received, headers2 by lower-case name with the latest value
	 * (read by getHeader), and headers3 by lower-case name with a Vector of every value.
	 */
	protected Hashtable headers = new Hashtable();
	protected Hashtable headers2 = new Hashtable();
	protected Hashtable headers3 = new Hashtable();
	private String method;
	private String protocol;
	/**
	 * When true, parseRequestLine skips the "http/" protocol check and replaces any protocol with
	 * "HTTPS".
	 */
	private boolean SSL;
	private String requestURI;
	private String queryString;
	private HTTPWebConnector connector;

	/**
	 * Set when a large body is handed to blocking reads; while true readMessage returns null at
	 * once, until eventOccurred clears it.
	 */
	private boolean blockingMode;
	private final static String NIO_KEY_CANCELLED = "NIO_KEY_CANCELLED";

	ReadableByteChannel channel;

	/**
	 * Cleared before every channel read and flipped before its bytes are parsed.
	 */
	ByteBuffer readBuffer;

	int readLength;
	//------------------------------------------------------
	//	for parsing streaming data
	//------------------------------------------------------
	private int LARGE_BODY_SIZE = 4096;
	int totalReadLength;
	String line;
	int lineCount;
	byte[] lineBuffer;
	byte[] headerBuffer;
	/**
	 * headerOffset marks the end of the last complete header line in headerBuffer, and
	 * partialLength counts bytes of the current line past it, so a line split across reads resumes
	 * where it stopped.
	 */
	int headerOffset;
	int partialLength;
	/**
	 * lineBufferOffset keeps the position in lineBuffer where a split request line resumes, and
	 * partialLine keeps the text of its earlier completed chunks.
	 */
	int lineBufferOffset;
	String partialLine = "";
	//------------------------------------------------------
	boolean direct = false; // default : false

	/**
	 * LARGE_BODY_SIZE comes from jeus.servlet.nio.datasize, keeping 4096 when the value does not
	 * parse; a direct buffer is used only when jeus.servlet.nio.directbuffer is exactly "true".
	 */
	public HTTPWebStreamContentReader(HTTPWebConnector connector, StreamHandlerImpl streamHandler,
			StreamContentBuffer buffer) {
		super(streamHandler, buffer);
		String datasize = JeusBootstrapPropertyValues.getSystemProperty("jeus.servlet.nio.datasize");
		if (datasize != null) {
			try {
				LARGE_BODY_SIZE = Integer.parseInt(datasize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String directbuffer = JeusBootstrapPropertyValues.getSystemProperty("jeus.servlet.nio.directbuffer");
		if (directbuffer != null) {
			if (directbuffer.equals("true")) {
				direct = true;
			} else {
				direct = false;
			}
		}

		channel = streamHandler.getSocket().getChannel();
		readBuffer = ByteBufferCreator.allocateByteBuffer(direct, 4096);
		this.connector = connector;
	}

	/**
	 * Loops over states until the reader is closed or a return is reached; on any exception the
	 * partial message is destroyed, the state is reset and the exception is rethrown.
	 */
	@Override
	public Object readMessage() throws Exception {
		boolean running = true;
		try {
			while (!isClosed() && running) {
				switch (readState) {
				case GUARANTEE_HEADER: // initial state
					// No new request starts while a large body is being read in blocking mode or
					// while a previous request is still marked as processing.
					if (blockingMode)
						return null;
					if (processing)
						return null;

					totalReadLength = 0;
					readBuffer.clear();
					readState = PUT_HEADER;
					header = null;
					message = null;
					headers = new Hashtable();
					headers2 = new Hashtable();
					headers3 = new Hashtable();
					line = null;
					lineCount = 0;
					lineBuffer = new byte[HEADER_BUFFER_SIZE];
					headerBuffer = new byte[HEADER_BUFFER_SIZE];
					headerOffset = 0;
					partialLength = 0;
					lineBufferOffset = 0;
					partialLine = "";
					break;

				case PUT_HEADER: // collect header
					readBuffer.clear();
					// Zero bytes means nothing is available yet, so the next call retries this
					// state; a negative count is end of stream, which closes the reader only when
					// no request has started.
					readLength = channel.read(readBuffer);
					if (readLength == 0) {
						return null;
					} else if (readLength < 0) {
						if (!processing) {
							close();
							return null;
						}
						return null;
					}
					processing = true;

					totalReadLength += readLength;
					readState = GET_HEADER;
					break;
				case GET_HEADER: // process header
					readBuffer.flip();

					// The request line is parsed once per request; if readBuffer runs out
					// mid-line, get throws, the catch below waits for more data, and the saved
					// offsets let readRequestLine resume.
					if (line == null) {
						try {
							line = readRequestLine();
						} catch (Exception e) {
							e.printStackTrace();
							readState = PUT_HEADER;
							return null;
						}
						if (!parseRequestLine(line)) {
							IOException ie = new IOException("failed to read a message");
							throw ie;
						}
					}

					// A request line without an HTTP/ version leaves protocol null, so no header
					// block is read and header becomes an empty array.
					if (header == null) {
						try {
							if (protocol != null)
								parseHeader();
							else
								header = new byte[0];
						} catch (IOException e) {
							// The IOException from the header size limit ends the request; other
							// failures, such as running out of buffered bytes, wait for the next
							// read.
							throw e;
						} catch (Exception e) {
							e.printStackTrace();
							readState = PUT_HEADER;
							return null;
						}
					}

					try {
						// A missing or non-numeric Content-Length makes Integer.valueOf throw,
						// giving 0.
						bodyCount = Integer.valueOf(getHeader("Content-Length"));
					} catch (Exception e) {
						bodyCount = 0;
					}

					// With the default of 4096, a Content-Length of 10000 takes this path while
					// 4096 stays in memory.
					if (bodyCount > LARGE_BODY_SIZE) {
						Selector selector = connector.getJeusSelector();
						// Deregistering stops the selector from reporting reads on this socket
						// while the rest of the body is read in blocking mode.
						streamHandler.deregister(true);
						blockingMode = true;

						HTTPMessage httpMsg = new HTTPMessage();
						httpMsg.setHeader(header);
						httpMsg.setContentLength(bodyCount);
						httpMsg.setBlockingMode(true);
						httpMsg.setSelector(selector);
						httpMsg.setSocket(streamHandler.getSocket());
						httpMsg.setStreamHandler(streamHandler);

						//-----------------------------------
						httpMsg.setHeaderLength(header.length);
						httpMsg.setContextPath(requestURI); // for mapping to context
						httpMsg.setMethod(method);
						httpMsg.setProtocol(protocol);
						httpMsg.setSSL(SSL);
						httpMsg.setRequestURI(requestURI);
						httpMsg.setQueryString(queryString);
						httpMsg.setHeaders(headers, headers2, headers3);
						//-----------------------------------

						header = null;

						// Only the body bytes already sitting in readBuffer after the headers go
						// into the message; the rest of the declared length is still on the
						// socket.
						message = MessageFactory.createMessage(readBuffer.remaining());

						httpMsg.setBody(message);

						if (message == null)
							throw new IllegalStateException("the message must be allocated");

						byte[] tempBuffer = new byte[readBuffer.remaining()];
						readBuffer.get(tempBuffer);
						message.setMessage(tempBuffer);

						readState = GUARANTEE_HEADER;
						return httpMsg;
					}

					// Bytes left after the headers are the first body chunk; for a 300-byte body
					// with 200 bytes left here, bodyCount becomes 100 and the state moves to
					// GUARANTEE_BODY.
					byte[] tempBuffer = new byte[readBuffer.remaining()];
					if (readBuffer.remaining() > 0)
						readBuffer.get(tempBuffer);

					if (bodyCount > 0) {
						// The size passed is the full declared length, taken before the first
						// chunk is subtracted.
						message = MessageFactory.createMessage(bodyCount, "httpservletmsg", ".tmp");
						if (message == null)
							throw new IllegalStateException("the message must be allocated");

						bodyCount -= tempBuffer.length;
						message.appendMessage(tempBuffer);

						if (bodyCount <= 0) {
							readState = RETURN_MESSAGE;
						} else {
							readState = GUARANTEE_BODY;
						}
					} else if (bodyCount == 0) {
						// A zero-length body still gets a message object, while a negative
						// Content-Length reaches the last branch and leaves message null.
						message = MessageFactory.createMessage(bodyCount, "httpservletmsg", ".tmp");
						readState = RETURN_MESSAGE;
					} else {
						readState = RETURN_MESSAGE;
					}
					break;

				case GUARANTEE_BODY: // put body
					@SuppressWarnings("unused")
					int remain = header.length + bodyCount - totalReadLength;
					readState = PUT_BODY;
					break;
				case PUT_BODY: // read more body data
					readBuffer.clear();
					// As in PUT_HEADER, zero bytes waits for the next call; here end of stream
					// always closes the reader.
					readLength = channel.read(readBuffer);
					if (readLength == 0) {
						System.out.println("[trace] PUT_HEADER::length 000000000000000");
						return null;
					}
					if (readLength < 0) {
						close();
						return null;
					}
					readState = GET_BODY;
					break;
				case GET_BODY: // append body data
					if (message == null)
						throw new IllegalStateException("the message must be allocated");

					readBuffer.flip();

					// The whole chunk is appended even if it exceeds what remains, which is why
					// bodyCount is tested with <= 0.
					tempBuffer = new byte[readBuffer.remaining()];
					readBuffer.get(tempBuffer);

					message.appendMessage(tempBuffer);
					bodyCount -= tempBuffer.length;

					if (bodyCount <= 0) {
						readState = RETURN_MESSAGE;
					} else {
						readState = PUT_BODY;
					}
					break;

				// Read interest is removed so the selector stops reporting this socket while the
				// message is handled; Content-Length is read again because bodyCount has been used
				// up.
				case RETURN_MESSAGE: // put header, message complete
					((NIOStreamHandlerImpl) streamHandler).removeEventOp(SelectionKey.OP_READ);

					HTTPMessage httpMsg = new HTTPMessage();
					httpMsg.setHeader(header);
					httpMsg.setBody(message);

					//-----------------------------------
					httpMsg.setHeaderLength(header.length);
					httpMsg.setContextPath(requestURI); // for mapping to context

					int contentLength;
					try {
						contentLength = Integer.valueOf(getHeader("Content-Length"));
					} catch (Exception e) {
						contentLength = 0;
					}
					httpMsg.setContentLength(contentLength);
					httpMsg.setMethod(method);
					httpMsg.setProtocol(protocol);
					httpMsg.setSSL(SSL);
					httpMsg.setRequestURI(requestURI);
					httpMsg.setQueryString(queryString);
					httpMsg.setHeaders(headers, headers2, headers3);
					//-----------------------------------

					readState = GUARANTEE_HEADER;
					return httpMsg;

				// Any unknown state is logged with the handler and the state value, then thrown.
				default:
					IOException ie = new IOException("failed to read a message");
					if (logger.isLoggable(JeusMessage_WebContainer10._10205_LEVEL)) {
						logger
								.log(
										JeusMessage_WebContainer10._10205_LEVEL,
										JeusMessage_WebContainer10._10205, new Object[] {
												streamHandler.toString(),
												String.valueOf(readState) }, ie);
					}
					throw ie;
				}
			}
			return null;
		} catch (Exception e) {
			// Clearing header and destroying the partial message makes the next call begin a fresh
			// request.
			header = null;
			if (message != null) {
				message.destroy();
				message = null;
			}

			readState = GUARANTEE_HEADER;
			throw e;
		}
	}

	/**
	 * Copies bytes into lineBuffer up to a newline or until its 1024 bytes fill, joining full
	 * chunks; a 1500-byte line is read as 1024 and then 476 bytes. After 64 chunks it stops and
	 * returns text without a trailing newline.
	 */
	private String readRequestLine() throws IOException {
		String lines = partialLine;
		boolean end = false;
		while (!end) {
			if (lineCount >= MAX_REQUEST_LINES) {
				break;
			}

			partialLine = lines;
			int count = lineBufferOffset;
			byte b;
			int i = 0;
			do {
				lineBufferOffset = count;
				// When the buffered bytes run out, get throws; lineBufferOffset, set just before,
				// lets the next call continue at this position.
				b = readBuffer.get();
				try {
					lineBuffer[count++] = b;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while ((b != '\n') && (count != HEADER_BUFFER_SIZE));
			lineBufferOffset = 0;

			String line = null;

			if (count < 0)
				throw new EOFException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3325));
			try {
				// ISO-8859-1 maps each byte to one char, so count equals the string length and
				// charAt(count - 1) is the last byte read.
				line = new String(lineBuffer, 0, count, DEFAULT_HTTP_CHARSET);
			} catch (Exception e) {
				line = new String(lineBuffer, 0, count);
			}
			if (line.charAt(count - 1) == '\n') {
				end = true;
			}
			lineCount++;
			lines = lines + line;
		}

		return lines;
	}

	/**
	 * Splits at the first and last space, so "GET /a?b=1 HTTP/1.1" gives method GET, protocol
	 * HTTP/1.1, requestURI /a and queryString b=1; two tokens such as "GET /x" give a null
	 * protocol.
	 */
	private boolean parseRequestLine(String line) {
		String buffer = line.trim();
		int firstDelim = buffer.indexOf(' ');
		int lastDelim = buffer.lastIndexOf(' ');
		if ((firstDelim == -1) && (lastDelim == -1) && (buffer.trim().length() > 0)) {
			firstDelim = buffer.trim().length();
			lastDelim = buffer.trim().length();
		}
		// Only whitespace between the two spaces, as in "GET  /x", means two tokens: method GET
		// and request /x.
		if (firstDelim != lastDelim) {
			String s = buffer.substring(firstDelim, lastDelim);
			if (s.trim().length() == 0) {
				firstDelim = lastDelim;
			}
		}
		String requestString = null;

		if (firstDelim != lastDelim) {
			method = buffer.substring(0, firstDelim).trim();
			protocol = buffer.substring(lastDelim + 1).trim();
			requestString = buffer.substring(firstDelim + 1, lastDelim).trim();

			if (requestString.toLowerCase().startsWith("http://")) {
				requestString = requestString.substring(7);
				requestString = requestString.substring(requestString.indexOf("/"));
			}

		} else if (firstDelim != -1 && lastDelim != -1) {
			method = buffer.substring(0, firstDelim).trim();
			protocol = null;
			if (lastDelim < buffer.length()) {
				requestString = buffer.substring(lastDelim + 1).trim();
			}
		}

		if (!SSL) {
			// A third token not starting with "http/" is joined back onto the request string,
			// where its space then causes a 400.
			if (protocol != null && !protocol.toLowerCase().startsWith("http/")) {
				requestString = requestString + " " + protocol;
				protocol = null;
			}
		}

		if (SSL && protocol != null) {
			protocol = "HTTPS";
		}

		// A line under two characters yields 400, one without a final newline (over 64 chunks)
		// yields 414, and a request string that is null, contains a space or does not start with
		// '/' yields 400; any of these only makes the method return false.
		int requestErrorCode = 0;
		try {
			int len = line.length();
			if (len < 2) {
				requestErrorCode = 400;
			} else if (line.charAt(len - 1) != '\n') {
				requestErrorCode = 414;
				protocol = "HTTP/1.0";
			}
		} catch (StringIndexOutOfBoundsException siobe) {;
		}

		if (requestErrorCode == 0
				&& (requestString == null || requestString.indexOf(' ') > -1 || requestString.indexOf('/') != 0)) {
			requestErrorCode = 400;
		}

		if (requestErrorCode != 0) {
			return false;
		}

		// split requestString to requestURI and queryString
		int indexQ = requestString.indexOf("?");

		int rLen = requestString.length();
		if (indexQ > -1 && indexQ < rLen) {
			requestURI = requestString.substring(0, indexQ);
			queryString = requestString.substring(indexQ + 1, requestString.length());
		} else {
			requestURI = requestString;
		}

		return true;
	}

	/**
	 * Reads one header line at a time into headerBuffer, doubling it when full, and passes each
	 * line to parseHeaderLine. An empty line ends the block and copies everything before it into
	 * header.
	 */
	private void parseHeader() throws IOException {
		while (true) {
			int start = headerOffset;

			while (true) {
				int len = headerBuffer.length - headerOffset;
				if (len > 0) {
					byte b;
					do {
						b = readBuffer.get();
						if (headerOffset + partialLength >= MAX_HEADER_SIZE)
							throw new IOException("request header is longer than " + MAX_HEADER_SIZE + " bytes");
						try {
							if (headerOffset + partialLength == headerBuffer.length) {
								byte[] tmp = new byte[headerBuffer.length * 2];
								System.arraycopy(headerBuffer, 0, tmp, 0, headerBuffer.length);
								headerBuffer = tmp;
							}
							headerBuffer[headerOffset + partialLength++] = b;
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					} while (headerBuffer[headerOffset + partialLength - 1] != '\n');

					len = partialLength;
					partialLength = 0;
					if (len == -1) {
						throw new EOFException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3325));
					}
				}
				headerOffset += len;
				if ((len == 0) || (headerBuffer[headerOffset - 1] == '\n')) {
					break;
				}
				byte[] tmp = new byte[headerBuffer.length * 2];
				System.arraycopy(headerBuffer, 0, tmp, 0, headerBuffer.length);
				headerBuffer = tmp;
			}

			// Stepping back over the '\n' and any '\r' makes the next line overwrite the
			// terminator, so header holds the lines back to back; for a bare "\r\n" the offset
			// returns to start, which ends the block.
			if (--headerOffset > start && headerBuffer[headerOffset - 1] == '\r') {
				headerOffset--;
			}

			if (headerOffset == start) {
				header = new byte[headerOffset];
				System.arraycopy(headerBuffer, 0, header, 0, headerOffset);
				return;
			}
			parseHeaderLine(headerBuffer, start, headerOffset - start);
		}
	}

	/**
	 * For "Host: a.b" with len 9, the name loop stops after ':' with off 5, name is "Host", the
	 * space is skipped, and the value starts at index 6 with length 9 - 6 = 3, giving "a.b". A
	 * line without a colon after the name is logged and ignored.
	 */
	private void parseHeaderLine(byte[] b, int off, int len) {

		int start = off;
		byte c;

		// read the header name up to ':' or ' '
		while ((c = b[off++]) != ':' && c != ' ') {
			if (c == '\n') {
				if (logger.isLoggable(JeusMessage_WebContainer2._3326_LEVEL)) {
					logger.log(JeusMessage_WebContainer2._3326_LEVEL, JeusMessage_WebContainer2._3326);
				}
				return;
			}
		}
		String name = null;
		try {
			name = new String(b, start, off - start - 1, DEFAULT_HTTP_CHARSET);
		} catch (Exception e) {
			name = new String(b, start, off - start - 1);
		}

		// eat whitespace
		while (c == ' ') {
			c = b[off++];
		}

		if (c != ':') {
			if (logger.isLoggable(JeusMessage_WebContainer2._3326_LEVEL)) {
				logger.log(JeusMessage_WebContainer2._3326_LEVEL, JeusMessage_WebContainer2._3326);
			}
			return;
		}

		// eat whitespace
		while ((c = b[off++]) == ' ') {
			;
		}

		String value = null;
		try {
			value = new String(b, off - 1, len - (off - start - 1), DEFAULT_HTTP_CHARSET);
		} catch (Exception e) {
			value = new String(b, off - 1, len - (off - start - 1));
		}

		addHeader(name, value);
	}

	@SuppressWarnings("rawtypes")
	protected final void addHeader(String name, String value) {
		// Repeated headers keep only their last value in headers and headers2, while headers3
		// gathers every value; one Accept-Language value gets a space after its comma.
		String LOWER_NAME = name.toLowerCase();

		Vector values = (Vector) headers3.get(LOWER_NAME);
		if (values == null) {
			values = new Vector();
		}

		if (LOWER_NAME.equalsIgnoreCase("Accept-Language")
				&& value.equalsIgnoreCase("en-us,ga-us")) {
			value = "en-us, ga-us";
		}
		values.addElement(value);
		headers.put(name, value);
		headers2.put(LOWER_NAME, value);
		headers3.put(LOWER_NAME, values);
	}

	/**
	 * Case-insensitive through headers2; returns the latest value or null.
	 */
	public String getHeader(String name) {
		return (String) headers2.get(name.toLowerCase());
	}

	/**
	 * On NIO_KEY_CANCELLED the channel is switched to blocking mode; any event clears blockingMode
	 * so readMessage can start a new request.
	 */
	public void eventOccurred(String event) {
		if (event.equals(NIO_KEY_CANCELLED)) {
			if (streamHandler != null) {
				try {
					streamHandler.getSocket().getChannel().configureBlocking(true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		blockingEnabled = true;
		blockingMode = false;
	}

	/**
	 * Releases the read buffer and resets the state, dropping any partial header and message
	 * references.
	 */
	public void close() {
		super.close();
		ByteBufferCreator.freeByteBuffer(readBuffer);
		readBuffer = null;
		header = null;
		message = null;
		readState = GUARANTEE_HEADER;
	}
}
