package jeus.servlet.session.p2p;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.util.ErrorMsgManager;
import jeus.util.cnet.NetUtil;

/**
 This class is used to send/receive a simple packet.
 */
public final class SCSimplePacket extends SCPacket {
	/**
	 * Starting size for a body buffer, both when writing and when reading from a stream, so a
	 * large declared length is not allocated before the bytes arrive.
	 */
	private static final int MAX_CONTROL_BODY_LEN = 256;
    /** packet body */
    private byte[] body;
    /** write pointer */
    private int wrcnt;
    /** write start pointer */
    private int wrstart;
    /** read pointer */
    private int rdcnt;

	/** Simple Constructor */
	public SCSimplePacket() {
       this.wrstart = 0;
       this.wrcnt = 0;
       this.rdcnt = 0;
    }

    /** Constructor using InputStream */
    SCSimplePacket(SCPacketHeader header, InputStream in) throws IOException {
    	    super(header);
        	int blen = header.getBodyLength();
        	if (blen < 0) {
        	    throw new IOException("invalid body length: " + blen);
        	}
        	if (blen > 0) {
        	    this.body = readBody(in, blen);
        	}
        	this.wrstart = 0;
        	this.wrcnt = 0;
        	this.rdcnt = 0;
    }

    /** body 데이터를 실제로 수신된 만큼 버퍼를 늘려가며 읽는다. */
    private static byte[] readBody(InputStream in, int len) throws IOException {
        byte[] buf = new byte[Math.min(len, MAX_CONTROL_BODY_LEN)];
        int count = 0;
        while (count < len) {
            if (count == buf.length) {
                byte[] tmp = new byte[(int) Math.min((long) buf.length * 2, (long) len)];
                System.arraycopy(buf, 0, tmp, 0, count);
                buf = tmp;
            }
            int n = in.read(buf, count, buf.length - count);
            if (n < 0) {
                throw new EOFException();
            }
            count += n;
        }
        return buf;
    }

    /** Constructor using byte[] */
    SCSimplePacket(SCPacketHeader header, byte[] body) {
    	   super(header);
    	   this.body = body;
    	   // An empty array is turned into null, so both "no body" forms behave the same in
    	   // ensureCapacity and ensurePosition.
    	   if ((this.body != null) && (this.body.length == 0)) {
    	       this.body = null;
    	   }
    	   this.wrstart = 0;
    	   this.wrcnt = 0;
    	   this.rdcnt = 0;
    }
    
    /**
     body byte[]가 포함할 수 없는 길이만큼의 데이터를 추가해야 할 경우
     크기를 증가시킨다.
     */
    private void ensureCapacity(int cap) {
    	    int bodylength = (this.body == null) ? 0 : this.body.length;
    	    if (bodylength == 0) {
    		int newLen = MAX_CONTROL_BODY_LEN;
    		while (newLen < (this.wrcnt + cap)) {
    		    newLen *= 2;
    		}
    		this.body = new byte[newLen];
    	    } else if (this.wrcnt + cap > bodylength) {
        		int newLen = bodylength;
        		while (newLen < (this.wrcnt + cap)) {
        			newLen *= 2;
        		}
        		byte[] tmp = new byte[newLen];
        		System.arraycopy(this.body, 0, tmp, 0, this.wrcnt);
        		this.body = tmp;
    	    }
    }

    /**
     rdcnt가 가리키는 데이터로부터 len에 해당하는 길이만큼의 데이터를
     읽어내는게 가능한지를 검토한다.
     불가능하다면 IllegalStateException을 발생시킨다.
     */
    private void ensurePosition(int len) {
    	if ((this.body != null) && ((this.body.length - rdcnt) >= len)) {
    	    return;
    	}
    	throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2970, 
    	              new String[]{String.valueOf(len), (this.body == null) ? String.valueOf(0-rdcnt) : String.valueOf(this.body.length-rdcnt)}));
    }

    /** body byte[]의 모든 데이터를 Reset한다. */
    void resetBody() {
    	    this.body = null;
    	    this.wrcnt = 0;
    	    this.rdcnt = 0;
    	    this.wrstart = 0;
    }
    
    /** 패킷을 OutputStream에 전송한다. */
    void sendBody(OutputStream out) throws IOException {
    	header.setBodyLength(this.wrcnt);
    	header.send(out);
    	if (this.wrcnt > 0) {
    		out.write(this.body, this.wrstart, this.wrcnt);
    	}
    }
    
    // The followings are the 'add' or 'get' operation to the packet body
    // ---------------------------------------------------------------
    
    /** body 데이터의 wrcnt에 4 byte 길이만큼의 정수 데이터를 삽입한다. */
    void addBodyInt(int value) {
    	ensureCapacity(4);
    	NetUtil.writeInt(this.body, this.wrcnt, value);
	    this.wrcnt += 4;
    }
    
    /** body 데이터의 wrcnt에 8 byte 길이만큼의 정수 데이터를 삽입한다. */
    void addBodyLong(long value) {
    	ensureCapacity(8);
    	NetUtil.writeLong(this.body, this.wrcnt, value);
	    this.wrcnt += 8;
    }
    
    /** body 데이터의 wrcnt에 String 데이터를 삽입한다. */
    void addBodyString(String value) {
    	byte[] value2 = value.getBytes();
    	int len = value2.length;

    	ensureCapacity(4 + len);
    	NetUtil.writeInt(this.body, this.wrcnt, len);
	    this.wrcnt += 4;
	
    	System.arraycopy(value2, 0, this.body, this.wrcnt, len);
	    this.wrcnt += len;
    }
    
    /** body 데이터의 wrcnt에 byte[] 데이터를 삽입한다. */
    public void addBody(byte[] value) {
    	ensureCapacity(value.length);
    	System.arraycopy(value, 0, this.body, this.wrcnt, value.length);
	    this.wrcnt += value.length;
    }
    
    /** 패킷의 Body 데이터를 struct network packet의 형태로 만든다 */
    public void setBody(byte[] value, int off, int len) { 
    	this.body = value;
    	this.wrcnt = len;
    	this.wrstart = off;
    }
    
    /** Body 데이터를 읽기 위한 몇가지 유틸리티 메서드 */
    int getBodyInt() {
        ensurePosition(4);
    	int result = NetUtil.readInt(this.body, this.rdcnt);
	    this.rdcnt += 4;

    	return result;
    }
    
    long getBodyLong() {
    	ensurePosition(8);
    	long result = NetUtil.readLong(this.body, this.rdcnt);
	    this.rdcnt += 8;
    	
    	return result;
    }
    
    String getBodyString() {
    	ensurePosition(4);
    	int len = NetUtil.readInt(this.body, this.rdcnt);
	    this.rdcnt += 4;
    	
    	String result = new String(this.body, this.rdcnt, len);
	    this.rdcnt += len;
    	
    	return result;
    }
    
    byte[] getBody(int len) {
    	ensurePosition(len);
    	// When the whole unread body is asked for, the backing array itself is returned, not a
    	// copy.
    	if (this.rdcnt == 0 && len == this.body.length) {
	    	this.rdcnt = this.body.length;
	    	return this.body;
	    }
	    
    	byte[] result = new byte[len];
    	System.arraycopy(this.body, this.rdcnt, result, 0, len);
	    this.rdcnt += len;
    	
    	return result;
    }

    public byte[] getBody() {
	    // Marks everything as read. Returns the backing array, or null if there is no body.
	    this.rdcnt = (this.body == null) ? 0: this.body.length;
        return this.body;
    }
}
