package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * HTTP/0.9버젼에 대한 출력을 담당한다. buffering 상태를 유지하고 버퍼가 다 채워지면 network에 쓰기를 handling한다.
 */
public class Http09OutputAdaptor extends ProtocolOutputAdaptor{
	public Http09OutputAdaptor(OutputStream out, WebServerOutputStream webServer, byte[] header, byte[] body) {
		super(out, webServer, header, body);
	}

	/**
	 * HTTP/0.9 responses carry no header.
	 */
	protected void writeHeader(){}
	/**
	 * Flushes a full buffer. A min larger than bufferSize fails even after that.
	 */
	protected int prepareBuffer(int min, int max) throws IOException {
		int freeSpace = bufferSize - bufferCount;		/*남은 buffer의 크기 */
		if (freeSpace < min) {
			flush(true, false);						/* buffer안의 내용을 client에 전송한다.*/
		}

		freeSpace = bufferSize - bufferCount;	/* buffer의 충분한 공간이 확보되었는지 다시 검사 min=최소한 필요한 크기*/
		if (freeSpace < min) {
			throw new IOException("buffer full. min = "+min);
		}
		return freeSpace;
	}

	public boolean internalFlush(boolean forced, boolean last) throws IOException{
		boolean flushed = false;
		try {
			// The last flush is sent even with no content, so the web server header can mark the
			// end.
			if (bufferCount > webServerHeaderSize || last == true) {
				webServer.setWebServerHeader(last, bufferCount, 0, httpBody);

				if (bufferCount > 0) {
					out.write(httpBody, 0, bufferCount);
				}
				out.flush();
				committed =  true;
				flushed = true;
			}
			if (flushed) {
				// The next content starts just past the web server header.
				bufferCount = webServerHeaderSize;
			}
			return flushed;
		} catch (IOException ioe) {
			// committed is cleared first because reset throws on a committed stream.
			committed = false;
			reset();
			throw ioe;
		}
	}

	/**
	 * 아직 알린적이 없는 헤더의 모든 내용을 제거한다.
	 * @throws IllegalStateException
	 */
	protected void reset() throws IllegalStateException {
		if (committed == true) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
		}
		bufferCount = webServerHeaderSize;
		headerCount= webServerHeaderSize;
		contentCount= 0;
	}

	protected void resetContent() throws  IllegalStateException {
		if (committed == true) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
		}
		bufferCount = webServerHeaderSize;
		contentCount = 0;
	}
}
