package jeus.servlet.jsp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * 아무런 일도 하지 않는 더미 아웃풋 스트림이다.
 */
public class DummyOutputStream extends OutputStream {
	/**
	 * Every byte is discarded; flush and close keep OutputStream's no-op defaults.
	 */
	public void write(int b) throws IOException {
		return;
	}
}
