/*
 * Wraps a request body stream so that, once setLimit sets a byte count, reads stop after that many
 * bytes and report end of stream, while a limit of -1 passes every read straight through.
 * bytesRead counts bytes handed out under a limit, mark and reset keep that count in step with the
 * wrapped stream, and clearPostData drains what is left. prepareNext returns the counters to the
 * unlimited state for the next request.
 */
package jeus.servlet.engine;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.servlet.ServletInputStream;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public class ServletInputStreamImpl extends ServletInputStream {
	private int bytesRead = 0;
	private int mark = 0;
	/**
	 * -1 means no limit, and bytes are only counted while a limit is set.
	 */
	private int limit = -1;
	private InputStream is;

	public ServletInputStreamImpl() {
	}

	public ServletInputStreamImpl(InputStream is) {
		this.is = is;
	}

	public void setInputStream(InputStream is) {
		this.is = is;
	}

	public InputStream getInputStream() {
		return is;
	}

	/**
	 * Resets the count and mark so the new limit is measured from the current position.
	 */
	public void setLimit(int limit) {
		bytesRead = 0;
		mark = 0;
		this.limit = limit;
	}

	public int read() throws IOException {
		if (limit != -1) {
			if(bytesRead < limit) {
				bytesRead++;
				return is.read();
			} else 
				return -1;
		} else
			return is.read();
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (limit != -1) {
			int numRead;
			if (bytesRead == limit)
				return -1; 
			// Clamps the request to what the limit still allows: with limit 100, bytesRead 90 and
			// len 50, at most 10 bytes are read.
			if (bytesRead + len > limit)
				len = limit - bytesRead;
			numRead = is.read(b, off, len);
			// A result of 0 or -1 leaves the count unchanged.
			if (numRead > 0)
				bytesRead += numRead;
			return numRead;
		} else
			return is.read(b, off, len);
	}

	public String readLine() throws IOException {
		byte[] buf = new byte[1024];
		// Uses the inherited line reader, so a line longer than 1024 bytes comes back cut at 1024,
		// and end of stream yields "".
		int count = readLine(buf, 0, buf.length);
		if (count >= 0) 
			return new String(buf, 0, count);
		else
			return "";
	}

	public int readFully(byte[] b, int off, int len) throws IOException {
		int n, count;
		for (n = 0; n < len; n += count) {
			// Reads the wrapped stream directly, so the limit is neither checked nor advanced
			// here.
			count = is.read(b, off + n, len - n);
			if (count < 0) 
				throw new EOFException();
		}
		return n;
	}

	public int readWord() throws IOException {
		int b1, b2;
		b1 = read();
		if (b1 == -1) 
			return -1;
		b2 = read();
		if (b2 == -1) 
			return -1;
		// The first byte is the high byte, so bytes 0x01 and 0x02 give 258.
		return (b1 << 8 | b2) & 0xFFFF;
	}

	public String readString(String def) throws IOException {
		int p, r, len = readWord();
		// A length word of 65535 marks an absent string and yields the default.
		if (len == 65535) 
			return def;
		if (len == -1) {
			throw new IOException(ErrorMsgManager
					.getLocalizedString(JeusMessage_WebContainer2._3441));
		}
		byte[] b = new byte[len];
		for (p = 0; p < len; p += r) {
			r = read(b, p, len - p);
			if (r < 0) {
				throw new IOException(ErrorMsgManager.getLocalizedString(
						JeusMessage_WebContainer2._3442, new String[] {
								String.valueOf(p), String.valueOf(len) }));
			}
		}
		return new String(b);
	}
	
	public String readString(String def, String encoding) throws IOException {
		int p, r, len = readWord();
		if (len == 65535)
			return def;
		if (len == -1) {
			throw new IOException(ErrorMsgManager
					.getLocalizedString(JeusMessage_WebContainer2._3441));
		}
		byte[] b = new byte[len];
		for (p = 0; p < len; p += r) {
			r = read(b, p, len - p);
			if (r < 0) {
				throw new IOException(ErrorMsgManager.getLocalizedString(
						JeusMessage_WebContainer2._3442, new String[] {
								String.valueOf(p), String.valueOf(len) }));
			}
		}
		String str = null;
		try {
			// Falls back to the platform charset if the encoding cannot be used.
			str = new String(b, 0, b.length, encoding);
		} catch (Exception e) {
			str = new String(b);
		}

		return str;
	}
	
	public void mark(int readLimit) {
		is.mark(readLimit);
		// Records the count so reset can rewind it to the same point as the wrapped stream.
		mark = bytesRead;
	}

	public boolean markSupported() {
		return is.markSupported();
	}

	public void reset() throws IOException {
		try {
			is.reset();
			bytesRead = mark;
		} catch (IOException e) {
			e.printStackTrace(System.out);
			throw e;
		}
	}

	/**
     * Read remained post data
     * 
     * @exception IOException
     *                if an I/O error occurred
	 */
    public final void clearPostData() throws IOException {
        int n = 0;
        // With no limit set this is negative, so nothing is drained.
        int remainedLength = getRemainedLength();
        if (remainedLength <= 0)
            return;
        
        byte[] buf = new byte[1024];
        
        try {
            while (remainedLength > 0) {
                n = read(buf, 0, buf.length);
                if (n == -1)
                    break;
                
                remainedLength -= n;
            }
        } catch (InterruptedIOException iioe) {
            return;
        }
    }
    
    public int getRemainedLength() {
    	return limit - bytesRead;
    }
    
    /**
     * Prepare InputStream for the next HTTP request.
     */
    public void prepareNext() {
    	bytesRead = 0;
    	mark = 0;
    	limit = -1;
    }

}
