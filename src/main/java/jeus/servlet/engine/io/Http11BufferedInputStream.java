package jeus.servlet.engine.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Two fixed buffers take turns. Unread bytes left after one request are moved to the front of the
 * other for the next read, with no new allocation.
 */
public class Http11BufferedInputStream extends BufferedInputStream {
	private static int defaultBufferSize = 2048;

	private int size;
	private byte[] inputBuffer1;
	private byte[] inputBuffer2;	/* 두 개의 input buffer */

	private boolean buffer1Used = false;   /* buffer 1사용 중임을 알려는 flag */

	public Http11BufferedInputStream(InputStream in) {
		this(in, defaultBufferSize);
	}

	public Http11BufferedInputStream(InputStream in, int size) {
		super(in, size);
		this.size = size;
		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size <= 0");
		}

		/*  버퍼 두개에 할당된다.*/
		inputBuffer1 = new byte[size];
		inputBuffer2 = new byte[size];

		// 초기화한다.
		buf = null;
		buf = inputBuffer1;
		buffer1Used = true;
	}

	/**
	 * Moves the unread bytes between pos and count to the start of the other buffer. With pos 1500
	 * and count 2000, 500 bytes move, count becomes 500 and pos becomes 0.
	 */
	public void prepareNext() {
		/*  사용하지 않은 buffer를  새 헤더버퍼로 사용한다.*/
		byte[] newHeadbuf = null;
		/* 현재 사용하고 있는 input buffer가 inputBuffer1이다.*/
		if (buffer1Used == true)		{			newHeadbuf = inputBuffer2; /* input buffer2를  전환*/
			buffer1Used = false;		} else {			newHeadbuf = inputBuffer1;			buffer1Used = true;		}

		System.arraycopy(buf, pos, newHeadbuf, 0, count - pos);

		buf = newHeadbuf;	/* 가져와서 새로운 버퍼가 된다. next read를 위한 것. */
		/* buf = 새로운 header buffer가 된다.*/

		count -= pos;
		pos = 0;
		// Any mark is dropped because it pointed into the old buffer.
		markpos = -1;
		marklimit = 0;
	}
}
