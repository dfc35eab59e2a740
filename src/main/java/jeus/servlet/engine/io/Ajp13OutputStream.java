package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends responses over AJP13 through a single Ajp13OutputAdaptor, and carries the GET_BODY_CHUNK
 * requests of Ajp13InputStream.
 */
public class Ajp13OutputStream extends WebServerOutputStream implements Ajp13Constants {

	private Ajp13OutputAdaptor ajp13OutputAdaptor;

	public Ajp13OutputStream(OutputStream out, int bufsize) {
		super(out, bufsize );
		initializeAdaptor();
	}

	protected void initializeAdaptor() {
		ajp13OutputAdaptor = new Ajp13OutputAdaptor(out, this, httpHeader, httpBody);
	}	


	public void selectOutputAdaptor() throws IOException {

		// Request and response must be set first, and only the first call installs the adaptor.
		if (request == null || response == null) {
			throw new IOException("a request and response must be set");
		}

		if (adaptor != null) {
			return;
		}

		adaptor = ajp13OutputAdaptor;
		adaptor.setOutputStream(out);

	}
	
	/**
	 * Leaves out open, unlike ApacheOutputStream.
	 */
	protected final void webServerFinish() {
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
		// 7 is the 4-byte packet header plus a 1-byte opcode and a 2-byte chunk length: the bytes
		// internalFlush fills at httpBody[0..6].
		return HEADER_SIZE+3;
	}

	public void setWebServerHeader(boolean last, int totalCount, int pos, byte[] buf) {
        // Unnecessary in Ajp13OutputStream.
	}
	
    /**
     * 1. write command on Ajp13 protocol
     * 2. flush output stream
     * intend AJP13 only communication ( GET_BODY_CHUNK )
     */
    public void writeCommand(byte[] b) throws IOException{
        // Flushed at once because the caller then blocks reading the reply packet.
        out.write(b);
        out.flush();
        return;
    }
	

	public ResponseHeaderInfo getResponseHeader() {
		return response.getResponseHeader();
	}

}
