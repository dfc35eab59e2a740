package jeus.servlet.engine.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import jeus.servlet.engine.Ajp13ServletRequest;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * Ajp13의 http request body는 한 패킷에 다 들어간다고 보장하지 않는다.<br> 
 * 버퍼의 데이터를 모두 소비하면 web server에 GET_BODY_CHUNK를 보내 다음 body 패킷을 요청한다.
 */
public class Ajp13InputStream extends InputStream implements Ajp13Constants {

	/**
	 * Header 'A','B' with payload length 3, then opcode 6 and a 2-byte size 0x1ffa = 8186, which
	 * equals MAX_READ_SIZE.
	 */
	private static final byte[] GET_BODY_CHUNK = new byte[]{(byte)'A', (byte)'B', 0x00, 0x03, JK_AJP13_GET_BODY_CHUNK, 0x1f, (byte) 0xfa};
	
	private InputStream in;
	private Ajp13OutputStream out; 

	private byte[] ajp13Header;
	private byte[] rcvbuf;
	private int pos;
	private int count;
	private int payloadLength;

	private boolean httpHeaderRead;
	
	public Ajp13InputStream(InputStream in, Ajp13OutputStream out) {
		this.in = in;
		this.out = out;
		this.ajp13Header = new byte[HEADER_SIZE];
		this.rcvbuf = new byte[MAX_BUF_SIZE];
		clear();
	}

	public void reset( InputStream in, Ajp13OutputStream out ) {
		try {
			close();
		} catch ( IOException ioe ) {
		}
		this.in = in;
		this.out = out;
		clear();
	}

	public void close() throws IOException {
		if ( in != null ) {
			in.close();
			in = null;
		}
		if ( out != null ) {
			out.close();
			out = null;
		}
		clear();
	}

	public void clear() {
		pos = 0;
		count = 0;
		payloadLength = 0;
	}

	public void parseRequestHeader(Ajp13ServletRequest request) throws IOException {
		clear();
		httpHeaderRead = false;
		// read ajp13 packet header
		do {
			// Packets with zero payload length are skipped. EOF or a wrong magic ends in an
			// exception.
			readAjp13PacketHeader();
		} while(payloadLength == 0);
		// read http request line and headers
		ensureCapacity(payloadLength);
		// The first payload byte is the opcode, and only a forward request may open a request.
		byte opcode = getByte();
		if (opcode != JK_AJP13_FORWARD_REQUEST) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3730,
					String.valueOf(opcode)));
		}
		// From here on, a drained packet makes fill() send GET_BODY_CHUNK and read the next packet
		// header.
		httpHeaderRead = true;
		request.parse();
		// Zeroing pos, count and payloadLength makes the first body read find the buffer drained
		// and request a body packet.
		clear();
	}

    /**
     * Reads exactly four bytes, looping because read() may return fewer. The magic must be 0x1234
     * and the length 0 to 8192.
     */
    private void readAjp13PacketHeader() throws IOException {
        // 4 bytes ajp13 packet header (magic + payload length)
        int cnt = 0;
        while( cnt < 4 ) {
            int n = in.read(ajp13Header, cnt, ajp13Header.length - cnt);
            if( n < 0 ) {
                throw new EOFException();
            }
            cnt += n;
        }
        int magic = getHeaderShort(0);
        if (magic != RX_MAGIC) {
            throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3732,
                    Integer.toHexString(magic)));
        }
        payloadLength = getHeaderShort(2);
        if (payloadLength < 0 || payloadLength > rcvbuf.length) {
            throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3733,
                    String.valueOf(payloadLength)));
        }
    }

	/**
	 * 요청한 길이만큼을 읽을 때까지 읽기를 반복 호출한다.
	 */
	private void ensureCapacity(int len) throws IOException {
        // Loops until at least len unread bytes sit in rcvbuf. If fill() reports EOF with nothing
        // unread, this throws EOFException.
        do {
            int n = fill(len);
            if (n < 0) {
				throw new EOFException();
			}
		} while (count - pos < len);
	}

	/**
	 * buffer에 상주하고 있는 크기가 요청한 length보다 작을 때,<br>
	 * 지정한 length만큼 읽을 때까지 반복해서 현재 ajp13 packet에서 읽는다.<br>
	 * 현재 packet을 모두 소비했다면 다음 body packet을 요청한다.
	 *
	 * @see #read(byte[], int, int)
	 */
	private int fill(int len) throws IOException {
		// Returns the unread byte count, or -1 on EOF with nothing unread. It never reads past the
		// current packet.
		int n = 0;
		
		boolean newbody = false;
		
		// A new packet is requested only after the request header was parsed and the current
		// packet was fully read and fully consumed.
		if (httpHeaderRead && (pos >= count) && (count>=payloadLength)) {
			// Do read for body on server input
			requestNextBody();
			newbody = true;
		}
		
		// Also reached before any packet header was read, because clear() zeroes payloadLength.
		if (payloadLength <= 0) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3733,
					String.valueOf(payloadLength)));
		}
		
		while (count - pos < len) {
			// Capped at payloadLength - count so the bytes of the following packet stay in the
			// stream.
			n = in.read(rcvbuf, count, payloadLength - count);
			if (n < 0) {
				if (count <= pos)
					return -1;
				else
					break;
			}
			count = count + n;
			if (count >= payloadLength) {
				break;
			}
		}
		
		// skip the two byte data length of the new body chunk
		if (newbody) {
			getShort();
		}
		
		return count - pos;
	}
	
	private void requestNextBody() throws IOException {
		clear();
        out.writeCommand(GET_BODY_CHUNK);
		readAjp13PacketHeader();
	}
	
	public int read() throws IOException {
		ensureCapacity(1);
		// Masked so that byte 0xFF returns 255 rather than the -1 EOF value.
		return rcvbuf[pos++] & 0xff;
	}
	
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	public int read(byte[] b, int off, int len) throws IOException {

		if (b == null) {
			throw new NullPointerException();
		} 
		
		// The off + len < 0 test catches int overflow.
		if ((off < 0) || (off > b.length) || (len < 0) ||
			((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		}
		
		if (len == 0) {
			return 0;
		}

		fill(len);
		
		// Fast path for when the whole request is already buffered.
		if (pos+len <= count) {
			System.arraycopy(rcvbuf, pos, b, off, len);
			pos += len;
			return len;
		}
		
		// read more than the previous
		int toCopy = len;

		// Otherwise this copies what is buffered and returns it, refilling only when nothing was
		// buffered.
		while (toCopy > 0) {
			
			int bytesRemaining = count - pos;
			if (bytesRemaining < 0) { bytesRemaining = 0; }

			int c = bytesRemaining < toCopy ? bytesRemaining : toCopy;

			System.arraycopy(rcvbuf, pos, b, off, c);
			
			toCopy -= c;
			
			off += c;
			pos += c;
			
			if (toCopy > 0) {
				if (toCopy < len || fill(toCopy) < 0) {
					break;
				}
			}
		}
		
		return toCopy == len ? -1 : len-toCopy;
	}
	
	/**
	 * Big-endian and unsigned: bytes 0x12 0x34 give 0x1234.
	 */
	public int getHeaderShort(int pos) {
		int b1 = ajp13Header[pos] & 0xFF;
		int b2 = ajp13Header[pos + 1] & 0xFF;
		return (b1 << 8) + b2;
	}

	// get two bytes at currentPos
	public int getShort() {
		int result = peekShort();
		pos += 2;
		return result;
	}

	// get two bytes at currentPos
	public int peekShort() {
		// There is no check against count, so callers rely on both bytes having been read.
		int b1 = rcvbuf[pos] & 0xFF;
		int b2 = rcvbuf[pos + 1] & 0xFF;
		return (b1 << 8) + b2;
	}

	// get one byte at currentPos
	public byte getByte() {
		byte res = rcvbuf[pos];
		pos++;
		return res;
	}

	public byte peekByte() {
		return rcvbuf[pos];
	}

	public boolean getBool() {
		return (((int)getByte()) == 1);
	}

	public String getString() {
		int length = getShort();
		// Length 0xFFFF marks a null string. Otherwise pos moves past the 2-byte length, the bytes
		// and a 1-byte terminator, so length 3 advances pos by 6.
		if (length == 0xFFFF || length == -1 ) {
			return null;
		} else {
			checkStringLength(length);
			// Decodes with the platform default charset.
			String s = new String(rcvbuf, pos, length);
			pos += length;
			pos ++;
			return s;
		}
	}

	public String getString(String enc) {
		int length = getShort();
		if (length == 0xFFFF || length == -1 ) {
			return null;
		} else {
			checkStringLength(length);
			String s = null;
			try {
				s = new String(rcvbuf, pos, length, enc);
			} catch (UnsupportedEncodingException e) {
				// An unsupported encoding falls back to the platform default charset.
				s = new String(rcvbuf, pos, length);
			}
			pos += length;
			pos ++;
			return s;
		}
	}

	// string bytes and their terminator must lie within the data read so far
	private void checkStringLength(int length) {
		// With 10 unread bytes, length may be at most 9.
		if (length < 0 || length > count - pos - 1) {
			throw new IndexOutOfBoundsException();
		}
	}

}
