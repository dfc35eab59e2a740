/*
 * Reads a plain HTTP/1.x request straight from the socket. readRequest sets the socket timeout,
 * gets the raw request line from readRequestLine, and splits it into method, URI, query string and
 * protocol in parseRequestLine. It then reads the header block through parseHeader and
 * parseHeaderLine into the inherited header store. Next it installs a fresh trace GID, hands the
 * URI to the inherited processCommonRequest, and prepares the body stream, either limiting it to
 * Content-Length or swapping in a chunked decoder. setSSL must be called before readRequest,
 * because parseRequestLine reads the SSL flag.
 */
package jeus.servlet.engine;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

import jeus.servlet.engine.io.ChunkedInputStream;
import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_WebContainer2;
import jeus.util.trace.GID;

public class WebServletRequest extends HttpServletRequestImpl {
	/* tells whether this Request came in over SSL. */
	private boolean			SSL = false;
	
	/**
	 * Caps how many 1024-byte reads readRequestLine joins into one request line, so at most 64 *
	 * 1024 = 65536 bytes are read. A line still without '\n' at that point is answered with 414 by
	 * parseRequestLine.
	 */
	private static final int MAX_REQUEST_LINES = 64; 
	
	// the header block may be as long as the longest request line
	private static final int MAX_HEADER_SIZE = MAX_REQUEST_LINES * 1024;
	
	public WebServletRequest(ContextGroup ctxGroup, ThreadPoolManager manager) {
		super(ctxGroup, manager);
	}
	
	final void setSSL(boolean flag) {
		SSL = flag;
	} 
	
	/**
	 * Returns 1 once a request line and headers were parsed. Returns -1 when parseRequestLine
	 * rejected the line, in which case the error response has already been sent. A negative
	 * readTimeout marks a keep-alive wait.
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
				// While waiting on keep-alive, the socket blocks with no timeout, but only when a
				// positive post-data timeout will replace it further down.
				if (postdataReadTimeout > 0 && socket != null)
					socket.setSoTimeout(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String line = readRequestLine();
		if (!parseRequestLine(line))
			return -1;
		// A null protocol means an old-style request line with no HTTP version, and no header
		// block is read for it.
		if (protocol != null)
			parseHeader();

		// The GID is made current before processCommonRequest and before logging, so everything
		// done for this request carries it.
		GID gid = new GID();
		GID.setCurrentGID(gid);
		GID.increaseSeqNumber();

		processCommonRequest(requestURI, null, null);

		if (logger.isLoggable(JeusMessage_WebContainer2._3263_LEVEL)) {
			StringBuffer buf = new StringBuffer();
			buf.append("\n\tcontext-name : " + (context == null ? "null" : context.getContextName())
					+ StringUtil.lineSeparator);
			buf.append("\trequest-uri  : " + requestURI + StringUtil.lineSeparator);
			buf.append("\tquery-string : " + queryString + StringUtil.lineSeparator);
			buf.append("\tserver-name  : " + getServerName() + StringUtil.lineSeparator);
			buf.append("\tprotocol     : " + protocol + StringUtil.lineSeparator);
			buf.append("\tcontent-len  : " + contentLength + StringUtil.lineSeparator);

			Enumeration headerNames = headers3.keys();
			while (headerNames.hasMoreElements()) {
				String headerName = (String) headerNames.nextElement();
				Vector values = (Vector) headers3.get(headerName);
				Enumeration headerValues = values.elements();
				while (headerValues.hasMoreElements()) {
					String headerValue = (String) headerValues.nextElement();
					buf.append("\theaders      : " + headerName + ":" + headerValue + StringUtil.lineSeparator);
				}
			}

			logger.log(JeusMessage_WebContainer2._3263_LEVEL, JeusMessage_WebContainer2._3263, buf.toString());
		}

		// Body reads are limited to the declared length. With a missing or non-positive
		// Content-Length the limit is set to 0.
		int clen = getContentLength();
		if (clen > 0) 
			in.setLimit(clen);
		else 
			in.setLimit(0);

		try {
			// Swaps the request-line timeout for the body read timeout before the servlet reads
			// any post data.
			if (postdataReadTimeout >= 0 && socket != null)
				socket.setSoTimeout(postdataReadTimeout);
		} catch (Exception e) {
		}
    	
		// For chunked bodies, in is replaced by a decoder over the underlying stream, so the limit
		// set above stays on the replaced stream.
		if((getHeader("Transfer-Encoding") != null) && (getHeader("Transfer-Encoding").equalsIgnoreCase("chunked"))) {
			in = new ChunkedInputStream(in.getInputStream());
		}
		return 1;
	}
	
	/**
	 * Joins readLine chunks of up to 1024 bytes until one ends in '\n' or 64 chunks were read. The
	 * CRLF is kept so parseRequestLine can tell a complete line from a cut-off one. EOF throws
	 * EOFException.
	 */
	private String readRequestLine() throws IOException{
		String lines = "";
		byte[] buf = new byte[1024];
		// read the request line
		boolean end = false;
		int lineCount = 0;
		while (!end && lineCount < MAX_REQUEST_LINES) {
			int count = in.readLine(buf, 0, buf.length);			
			String line = null;
			if (count < 0) {
				throw new EOFException(ErrorMsgManager
						.getLocalizedString(JeusMessage_WebContainer2._3325));
			}

			try {
				// ISO-8859-1 turns each byte into one char, so the string length equals count,
				// which the '\n' check below relies on.
				line = new String(buf, 0, count, "ISO-8859-1");
			} catch (Exception e) {
				line = new String(buf, 0, count);
			}
			if (line.charAt(count-1) == '\n')
				end = true;

			lineCount++;
			lines += line;
		}
		return lines;
	}

	/**
	 * parse request line Eg. GET /dnd/application HTTP/1.0 Eg. GET
	 * http://java.sun.com:80/device-detection-demo HTTP/1.0 Eg. TRACE * HTTP/1.0
	 */
	private boolean parseRequestLine(String line) {
		String buffer = line.trim();

		int firstDelim = buffer.indexOf(' ');
		int lastDelim = buffer.lastIndexOf(' ');
		
		// With no space at all, e.g. "GET", both delimiters point at the end. The method-only
		// branch then leaves requestString null, which ends in 400.
		if (firstDelim == -1 && lastDelim == -1 && buffer.trim().length() > 0) {
			firstDelim = buffer.trim().length();
			lastDelim = buffer.trim().length();
		}

		// If only blanks lie between the first and last space, e.g. "GET   /x" (first 3, last 5),
		// the line is treated as two tokens: method "GET", requestString "/x", protocol null.
		if (firstDelim != lastDelim) {
			String s = buffer.substring(firstDelim, lastDelim);
			if (s.trim().length() == 0)
				firstDelim = lastDelim;
		}

		String requestString = null;
		if (firstDelim != lastDelim) {
			method = buffer.substring(0, firstDelim).trim();
			protocol = buffer.substring(lastDelim + 1).trim();
			requestString = buffer.substring(firstDelim + 1, lastDelim).trim();
			if (requestString.toLowerCase().startsWith("http://")) {
				requestString = requestString.substring(7);
				requestString = requestString
						.substring(Math.max(0, requestString.indexOf("/")));
			}
		} else if (firstDelim != -1 && lastDelim != -1) {
			method = buffer.substring(0, firstDelim).trim();
			protocol = null;
			if (lastDelim < buffer.length())
				requestString = buffer.substring(lastDelim + 1).trim();
		}

		// If the request is not SSL and the protocol parsed is not
		// of the format HTTP/* , we make the protocol string null
		// and append it back to request String
		// this support is added for old request format that doesnot
		// have HTTP/*
		if ((!SSL) && (protocol != null)
				&& (!(protocol.toLowerCase().startsWith("http/")))) {
			// For "GET /a b" the protocol "b" is glued back, giving "/a b". That contains a space
			// and is rejected with 400 below.
			requestString += " " + protocol;
			protocol = null;
		}

		// Under SSL any parsed protocol becomes "HTTPS", so the HTTP/ check above never applies to
		// SSL lines.
		if (SSL && protocol != null) {
			protocol = "HTTPS";
		}

		// make sure the request line does exist
		int requestErrorCode = 0;
		try {
			// A line shorter than 2 characters gets 400. A line not ending in '\n' means
			// readRequestLine stopped at its chunk cap, so it gets 414, with protocol set to
			// HTTP/1.0 before sendError.
			int len = line.length();
			if (len < 2) // '\r\n' is required
				requestErrorCode = HttpServletResponse.SC_BAD_REQUEST;
			else if (line.charAt(len - 1) != '\n') {
				// request line is longer than the specified limit.
				// according to the specification, 414 should be returned
				requestErrorCode = HttpServletResponse.SC_REQUEST_URI_TOO_LONG;
				protocol = "HTTP/1.0";
			}
		} catch (StringIndexOutOfBoundsException siobe) {
		}

		// if the RequestURI is missing, contains a space or doesnot have
		// an / at the beginning, send a 400 error
		if (requestErrorCode == 0
				&& (requestString == null || requestString.indexOf(' ') > -1 || requestString
						.indexOf('/') != 0)) {
			// For example "GET index.html HTTP/1.0" lacks the leading '/' and gets 400. This check
			// only runs if no error was set above.
			requestErrorCode = HttpServletResponse.SC_BAD_REQUEST;
		}

		// Failures while sending the error are ignored. Returning false makes readRequest return
		// -1 without reading headers.
		if (requestErrorCode != 0) {
			try {
				response.sendError(requestErrorCode);
			} catch (IOException ioe) {
			}
			return false;
		}

		// "/a/b?x=1" gives requestURI "/a/b" and queryString "x=1". A trailing "?" gives an empty
		// query string.
		int indexQ = requestString.indexOf("?");
		int rLen = requestString.length();
		if (indexQ > -1 && indexQ < rLen) {
			requestURI = requestString.substring(0, indexQ);
			queryString = requestString.substring(indexQ + 1, requestString
					.length());
		} else
			requestURI = requestString;

		return true;
	}

	/**
	 * Reads header lines into one buffer that starts at 1024 bytes and doubles whenever a line
	 * does not fit. off is never reset between lines, so the whole header block counts toward
	 * MAX_HEADER_SIZE, not just one line. An empty line ends the block.
	 */
	private void parseHeader() throws IOException {
		byte[] buf = new byte[1024];
		int off = 0;
		int start, len;
		while (true) {
			start = off;

			//read-line 
			while (true) {
				// A read that returns 0 is taken as the end of the current line.
				len = buf.length - off;
				if (len > 0) {
					len = in.readLine(buf, off, len);
					if (len == -1) {
						throw new EOFException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3325));
					}
				}
				off += len;
				if (len == 0 || buf[off - 1] == '\n')
					break;
				else {
					if (buf.length >= MAX_HEADER_SIZE)
						throw new IOException("request header is longer than " + MAX_HEADER_SIZE + " bytes");
					// Growth runs 1024, 2048 and so on up to 65536. A line still unfinished at
					// that size throws above.
					byte[] tmp = new byte[buf.length * 2];
					System.arraycopy(buf, 0, tmp, 0, buf.length);
					buf = tmp;
				}
			}
			// Drops the '\n' and an optional '\r' before it. A line left empty (off == start) is
			// the blank line that ends the headers.
			--off;
			if (off > start && buf[off - 1] == '\r')
				--off;
			
			if (off == start)
				break;

			// The length passed excludes the line terminator.
			parseHeaderLine(buf, start, off - start);
		}
	}
	
	/**
	 * Splits one "Name: value" line. The name ends at the first ':' or space, and reaching '\n'
	 * first logs the line as malformed and drops it.
	 */
	private void parseHeaderLine(byte[] b, int off, int len) {
		int start = off;
		byte c;

		// skip till : or space
		while (((c = b[off++]) != ':') && c != ' ') {
			if (c == '\n') {
				if (logger.isLoggable(JeusMessage_WebContainer2._3326_LEVEL))
					logger.log(JeusMessage_WebContainer2._3326_LEVEL, JeusMessage_WebContainer2._3326);
				return;
			}
		}
		String name = null;
		try {
			// off - start - 1 leaves out the delimiter just consumed, so "Host: a" gives the name
			// "Host".
			name = new String(b, start, off - start - 1, "ISO-8859-1");
		} catch (Exception e) {
			name = new String(b, start, off - start - 1);
		}

		// spaces before the colon
		while (c == ' ')
			c = b[off++];
		// colon
		if (c != ':') {
			// Spaces between name and colon are allowed, as in "Host : a". Any other character
			// there makes the line malformed, and it is dropped.
			if (logger.isLoggable(JeusMessage_WebContainer2._3326_LEVEL))
				logger.log(JeusMessage_WebContainer2._3326_LEVEL, JeusMessage_WebContainer2._3326);
			return;
		}
		// white space
		while ((c = b[off++]) == ' ');

		String value = null;
		try {
			// After the blank skip, off is one past the first value character. Tracing "Host: a"
			// (start 0, len 7): off ends at 7, the value starts at 6, and its length is 7 - (7 - 0
			// - 1) = 1, giving "a".
			value = new String(b, off - 1, len - (off - start - 1),
					"ISO-8859-1");
		} catch (Exception e) {
			value = new String(b, off - 1, len - (off - start - 1));
		}
		addHeader(name, value);
	}
}
