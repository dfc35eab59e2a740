package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;

public class ApacheOutputStream extends WebServerOutputStream {

	public ApacheOutputStream(OutputStream out, int bufsize) {
		
		super(out, bufsize );

		initializeAdaptor();
		
	}

	/**
	 * Closes out when the response ends, ignoring any failure to close.
	 */
	protected final void webServerFinish() {
		// 응답이 끝나면 stream 을 닫는다.
		try {
			if (out != null) {
				out.close();
			}
		} catch(IOException e) {
		}

	}

	/**
	 * getWebServerHeaderSize()는 apache 등의 web solution에서 request를 받을 때 붙이는 header (byte[]) size<br>
	 * - normal : 0 <br>
	 * - ajp 1.3 : 7<br>
	 * 
	 * getWebServerHeaderSize()가 0 이 아닌 adaptor에서는<br>
	 * ResponseWriter가 생성/관리한 버퍼에 대해 buffer[0, getWebServerHeaderSize()-1] 해당 영역은<br>
	 * Web Server에 대한 헤더 정보 adaptor에서 직접 구현한다. (AJP13으로 통신하는 경우 SEND_BODY_CHUNK, MAX_LEN 설정 등)
	 */
	public int getWebServerHeaderSize() {
		// There is no reserved prefix, so body bytes start at index 0.
		return 0;
	}

	public void setWebServerHeader(boolean last, int totalCount, int pos, byte[] buf) {
	}

	public ResponseHeaderInfo getResponseHeader() {
		ResponseHeaderInfo headerInfo = response.getResponseHeader();

		int status = response.getStatus();
		// The status travels as a Status header. With statusLine null, BufferedOutputAdaptor
		// writes no status line.
		headerInfo.concatHeaderValue("Status", String.valueOf(status)  );
		
		headerInfo.statusLine = null;
		
		return getResponseHeader(headerInfo);
	}

}
