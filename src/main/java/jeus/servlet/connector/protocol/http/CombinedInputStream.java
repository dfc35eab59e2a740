/*
 * Joins two streams into one request body. The first frontInputStreamSize bytes come from the
 * front stream, and later bytes come from the back stream. After contentLength bytes in all, read
 * returns -1, so both sizes must be set before reading.
 */
package jeus.servlet.connector.protocol.http;

import java.io.IOException;
import java.io.InputStream;

public class CombinedInputStream extends InputStream {

	int readCount = 0;
	
	InputStream frontInputStream;

	InputStream backInputStream;
	
	private int frontInputStreamSize;
	private boolean blockingMode;
	private int contentLength;
	
	public CombinedInputStream() {
		 
	}
	
	public void setInputStream(InputStream frontInputStream, InputStream backInputStream) {
		this.frontInputStream = frontInputStream;
		this.backInputStream = backInputStream;
	}
	
	public void setFrontInputStreamSize(int size) {
		this.frontInputStreamSize = size;
	}
	
	public int read() throws IOException {
		
		// readCount is compared before it is incremented. With a front size of 3 and a content
		// length of 5, calls 1-3 read the front stream, calls 4-5 read the back stream, and the
		// sixth call returns -1.
		if (readCount++ < frontInputStreamSize) {
			return frontInputStream.read();
		} else {
			if (readCount > contentLength) {
				return -1;
			} else {
				try {
					int c = backInputStream.read();
					return c;
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	public void setBlockingMode(boolean blockingMode) {
		this.blockingMode = blockingMode;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
}
