/*
 * Packet size limits, magic numbers and message type codes that the AJP13 input and output streams
 * use to build and check packet headers.
 */
package jeus.servlet.engine.io;

public interface Ajp13Constants {

	public static final int MAX_BUF_SIZE = 8 * 1024;
	/**
	 * Two-byte magic followed by a two-byte payload length.
	 */
	public static final int HEADER_SIZE = 4;
	/**
	 * 8192 - 4 - 2 = 8186 bytes.
	 */
	public static final int MAX_READ_SIZE = MAX_BUF_SIZE - HEADER_SIZE - 2;
	public static final int MAX_SEND_SIZE = MAX_BUF_SIZE - HEADER_SIZE - 4;

    /**
     * magic code for ajp13 protocol
     */
    public static final int RX_MAGIC = 0x1234;
    /**
     * Equals 0x4142, which written big-endian gives the bytes 'A','B' that open outgoing packets.
     */
    public static final int TX_MAGIC = ('A' << 8) + 'B';

    public static final byte JK_AJP13_FORWARD_REQUEST =  2;
    public static final byte JK_AJP13_SEND_BODY_CHUNK =  3;
    public static final byte JK_AJP13_SEND_HEADERS =     4;
    public static final byte JK_AJP13_END_RESPONSE =     5;
    public static final byte JK_AJP13_GET_BODY_CHUNK =   6;
    public static final byte JK_AJP13_SHUTDOWN  =        7; 
}
