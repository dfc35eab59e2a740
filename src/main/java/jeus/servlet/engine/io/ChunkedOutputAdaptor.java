/*
 * Writes a servlet response with HTTP chunked transfer encoding from a single body buffer. The
 * body buffer holds three parts in order: the web-server header area, then a chunk-size line that
 * is reserved and padded with spaces, then the data. On flush, setChunkField right-aligns the hex
 * size into that reserved line and appends the chunk's CRLF, plus the zero-length last chunk on
 * the final flush. internalFlush then sends from the first hex digit onward. writeHeader builds
 * the HTTP header block once, on the first flush, which also marks the stream committed, and reset
 * and resetContent throw after that.
 */
package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import jeus.servlet.property.PropertyUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public class ChunkedOutputAdaptor extends ProtocolOutputAdaptor {
	/**
	 * Padding byte (ASCII space) for unused leading digits of the chunk-size line. It is also the
	 * number of bytes kept free at the buffer's end, enough for the 2-byte chunk CRLF plus the
	 * 5-byte last chunk.
	 */
	private static final int ALPHA = 32;
	private static final byte LAST_CHUNK[] = {'0', '\r', '\n', '\r', '\n'};
	private static final byte CRLF[] = { '\r', '\n'};

	/**
	 * Template for the reserved chunk-size line: one space per hex digit of the buffer size, then
	 * CRLF.
	 */
	protected byte chunkSizeField[] = { ALPHA, ALPHA, ALPHA, ALPHA, '\r', '\n'};

	private int realBufferSize;
	/**
	 * Number of padding spaces before the first hex digit of the current chunk-size line; sends
	 * start this far into the reserved line.
	 */
	protected int chunksizeStartOffset;

	public ChunkedOutputAdaptor(OutputStream out, WebServerOutputStream webServer, byte[] header, byte[] body) {
		super(out, webServer, header, body);
		// Body data begins after the web-server header area and the reserved chunk-size line.
		bufferCount = webServerHeaderSize + resizeChunkField(this.bufferSize);
		realBufferSize = this.bufferSize - ALPHA;
	}

	/**
	 * Sizes the reserved line by the hex length of bufferSize, so any chunk that fits the buffer
	 * has room for its size digits. For example, 8192 is "2000" and keeps the 6-byte default,
	 * while 65536 is "10000" and gives a 7-byte line.
	 */
	private int resizeChunkField(int bufferSize) {
		String hex = Integer.toHexString(bufferSize);

		int n = hex.length();
		if (chunkSizeField.length != n+2) {
			chunkSizeField = new byte[n+2];
			for (int i=0;i<n;i++) {
				chunkSizeField[i] = ALPHA;
			}
			chunkSizeField[n] = '\r';
			chunkSizeField[n+1] = '\n';
		}
		chunksizeStartOffset = 0;
		return chunkSizeField.length;
	}

	/**
	 * sets a new buffer.
	 * @param body 적용할 body버퍼
	 */
	public void setBodyBuffer(byte[] body) {
		// The base class installs the new array; the chunk-size line and the end reserve are then
		// recomputed for its size.
		super.setBodyBuffer(body);
		bufferCount = webServerHeaderSize + resizeChunkField(this.bufferSize);
		realBufferSize = this.bufferSize - ALPHA;
	}

	public boolean isEmpty() {
		// Empty means uncommitted, with no data past the reserved chunk-size line and no header
		// bytes yet.
		return (committed == false && bufferCount <= webServerHeaderSize + chunkSizeField.length && headerCount <= webServerHeaderSize);
	}

	protected int prepareBuffer(int min, int max) throws IOException {
		// Free space is measured against realBufferSize so the trailing CRLF and last chunk still
		// fit. When it is below min, the buffered data is sent once as a chunk and the check is
		// repeated.
		int freeSpace = realBufferSize - bufferCount;		/*남은 buffer의 크기 */
		if (freeSpace < min) {
			flush(true, false);						/* buffer안의 내용을 client에 전송한다.*/
		}

		freeSpace = realBufferSize - bufferCount;	/* buffer의 충분한 공간이 확보되었는지 다시 검사 min=최소한 필요한 크기*/
		if (freeSpace < min) {
			throw new IOException("buffer full. min = "+min);
		}
		return freeSpace;
	}

	protected void writeHeader() {
		// A headerCount beyond the web-server area means the header block was already built.
		if (headerCount > webServerHeaderSize) {
			return;
		}
		ResponseHeaderInfo header = webServer.getResponseHeader();
		headerCount = webServerHeaderSize;

		// The blank line ends the header block, so no header can be added after this call.
		header.responseHeader.append("Transfer-Encoding: chunked\r\n");
		header.responseHeader.append("\r\n");

		byte[] content = null;
		byte[] statusLine = new byte[0];

		// With no configured encoding, or an unsupported one, the platform default charset is used
		// for both the status line and the headers.
		String encoding =PropertyUtil.getContextProperties().RESPONSE_HEADER_ENCODING.value;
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

		if (statusLine.length + content.length > httpHeader.length - headerCount) {
			httpHeader = webServer.resizeHttpHeader(statusLine.length + content.length + webServerHeaderSize);
		}

		if (statusLine.length > 0) {
			System.arraycopy(statusLine, 0, httpHeader, headerCount, statusLine.length);
			headerCount += statusLine.length;
		}
		System.arraycopy(content, 0, httpHeader, headerCount, content.length);
		headerCount += content.length;

		if (logger.isLoggable(JeusMessage_WebContainer2._3272_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3272_LEVEL, JeusMessage_WebContainer2._3272, new String [] {String.valueOf(headerCount), new String(httpHeader, webServerHeaderSize, headerCount-webServerHeaderSize)});
		}
	}

	public boolean internalFlush(boolean forced, boolean last) throws IOException{
		boolean flushed = false;
		try {
			int contLen = bufferCount - webServerHeaderSize - chunkSizeField.length;
			// An unforced, non-last flush with no buffered data writes nothing and returns false.
			if (forced == false && last == false && contLen <= 0) {
				return false;
			}
			int webServerContLen = 0;
			if (committed == false) {
				writeHeader();
				// The web-server header gets the total length: the header block plus the chunk
				// bytes counted by setChunkField.
				webServerContLen = headerCount + setChunkField(last, contLen);
				webServer.setWebServerHeader(last, webServerContLen, 0, httpHeader);
				out.write(httpHeader, 0, headerCount);
				if (contLen > 0 || last == true) {
					// Skipped when there is neither data nor a last chunk, so an empty forced
					// flush sends only the header block; the padding spaces are never sent.
					out.write(httpBody, webServerHeaderSize+chunksizeStartOffset, bufferCount-(webServerHeaderSize+chunksizeStartOffset));
				}
				out.flush();
				flushed = true;
				committed = true;
			} else {
				webServerContLen = setChunkField(last, contLen);
				webServer.setWebServerHeader(last, webServerContLen+webServerHeaderSize, 0, httpBody);
				// Nothing is written when setChunkField reports no bytes to send.
				if (webServerContLen > 0) {
					if (chunksizeStartOffset > 0) {
						// The body buffer's web-server header area is written, then the chunk from
						// its first hex digit, skipping the padding.
						out.write(httpBody, 0, webServerHeaderSize);
						int off = webServerHeaderSize+chunksizeStartOffset;
						out.write(httpBody, off, bufferCount-off);
					} else {
						out.write(httpBody, 0, bufferCount);
					}
					out.flush();
					flushed = true;
				}
			}
			if (flushed) {
				// Rewinds so the next data lands right after the reserved chunk-size line.
				bufferCount = webServerHeaderSize + chunkSizeField.length;
			}
			return flushed;
		} catch (IOException ioe) {
			// committed is cleared first because reset throws while committed; the buffered data
			// is then discarded.
			committed = false;
			reset();
			throw ioe;
		}
	}

	/**
	 * Worked example: with a 6-byte line and contLen 300 the hex is "12c" and the offset is
	 * 6-2-3=1, so the line reads " 12c\r\n". The CRLF after the data makes len 6+300+2=308, and on
	 * the last flush "0\r\n\r\n" raises it to 313, of which 312 are sent. With no data and last
	 * set, only the 5-byte last chunk is placed at the start of the line area.
	 */
	protected int setChunkField(boolean last, int contLen){
		int len=0;

		if (contLen > 0) {
			System.arraycopy(chunkSizeField, 0, httpBody, webServerHeaderSize, chunkSizeField.length);
			byte[] chunksize = Integer.toHexString(contLen).getBytes();
			chunksizeStartOffset = chunkSizeField.length-2 - chunksize.length;
			System.arraycopy(chunksize, 0, httpBody, webServerHeaderSize+chunksizeStartOffset, chunksize.length);
			System.arraycopy(CRLF, 0, httpBody, bufferCount, CRLF.length);
			bufferCount += CRLF.length;
			len = bufferCount-webServerHeaderSize;
		}
		if (last == true) {
			if (len > 0) {
				System.arraycopy(LAST_CHUNK, 0, httpBody, bufferCount, LAST_CHUNK.length);
				bufferCount += LAST_CHUNK.length;
				len = bufferCount-webServerHeaderSize;
			} else {
				System.arraycopy(LAST_CHUNK, 0, httpBody, webServerHeaderSize, LAST_CHUNK.length);
				bufferCount = webServerHeaderSize + LAST_CHUNK.length;
				len = LAST_CHUNK.length;
				chunksizeStartOffset = 0;
			}
		}
		// The result excludes the padding spaces, matching the bytes internalFlush writes after
		// the web-server header.
		return len-chunksizeStartOffset;
	}

	/**
	 * 아직 알린적이 없는 헤더의 모든 내용을 제거한다.
	 * @throws IllegalStateException
	 */
	protected void reset() throws IllegalStateException {
		// Before commit, also rewinds the body to just after the reserved chunk-size line and
		// clears the content count.
		if (committed == true) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
		}
		headerCount = webServerHeaderSize;
		bufferCount = webServerHeaderSize + chunkSizeField.length;
		chunksizeStartOffset = 0;
		contentCount= 0;
	}

	/**
	 * Like reset, but keeps the header bytes built so far.
	 */
	protected void resetContent() throws  IllegalStateException {
		if (committed == true) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
		}
		bufferCount = webServerHeaderSize + chunkSizeField.length;
		chunksizeStartOffset = 0;
		contentCount = 0;
	}
}
