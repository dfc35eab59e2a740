/*
 * Static helpers for the two header layouts: shared classic and version 4 instances, big-endian
 * int and fixed-length string codecs, and blocking reads that fill whole headers or data blocks
 * and check the magic number at offset 0. detectHeader reads the shorter classic length first and,
 * on a version 4 magic, reads the rest, so a caller can learn the layout from the first message.
 * unregisterConnection sends an unregister header and waits for its reply, and
 * byteArrayToHexString renders bytes as hex text.
 */
package jeus.servlet.engine.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TmaxUtil
{
	/**
	 * Single instances, so layouts can be compared by identity.
	 */
	public final static TmaxHeader VER3_HEADER = TmaxHeaderVer3.getInstnace();
	public final static TmaxHeader VER4_HEADER = TmaxHeaderVer4.getInstnace();
	
	private final static int VER3_HEADER_LEN = VER3_HEADER.TMAX_HEADER_SIZE();
	private final static int VER4_HEADER_LEN = VER4_HEADER.TMAX_HEADER_SIZE();
	
	public static boolean isTmaxClassicHeader(TmaxHeader hdr)
	{
		if (hdr == null)
			throw new IllegalArgumentException("tmax header is null");

		// Identity test: only the two shared instances are accepted; any other TmaxHeader object
		// throws.
		if (hdr == VER3_HEADER)
			return true;
		else if (hdr == VER4_HEADER)
			return false;
		else
			throw new IllegalArgumentException("can not determine tmax header version");
	}
	
	public static byte[] makeHeader(TmaxHeader tmHeader, int msgtype)
	{
		// Zero-filled, so every field except magic and message type starts at 0.
		byte[] header = new byte[tmHeader.TMAX_HEADER_SIZE()];
		TmaxUtil.writeInt(header, tmHeader.MAGIC_NUMBER(), 0);
		TmaxUtil.writeInt(header, msgtype, tmHeader.MSGTYPE_OFFSET());
		return header;
	}

	/**
	 * Writes value big-endian into four bytes from offset; the caller must leave room.
	 */
	public static void writeInt(byte[] array, int value, int offset)
	{
		array[offset+0] = (byte)(value >> 24);
		array[offset+1] = (byte)(value >> 16);
		array[offset+2] = (byte)(value >> 8);
		array[offset+3] = (byte)value;

	}

	public static int readInt(byte[] array, int offset)
	{
		// Reads four big-endian bytes as unsigned and combines them, e.g. 0, 0, 39, 15 gives 39 *
		// 256 + 15 = 9999; a leading byte of 128 or more yields a negative int.
		int ch1 = (array[offset]>=0?array[offset]:256+array[offset]);
		int ch2 = (array[offset+1]>=0?array[offset+1]:256+array[offset+1]);
		int ch3 = (array[offset+2]>=0?array[offset+2]:256+array[offset+2]);
		int ch4 = (array[offset+3]>=0?array[offset+3]:256+array[offset+3]);
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
	}

	public static void writeString(TmaxHeader tmaxHeader, byte[] array, String value, int offset)
	{
		// Truncates by char count to the name length, copies that many bytes of the
		// default-charset encoding and writes a zero after them, so the field needs
		// TMAX_NAME_LENGTH() + 1 bytes, as the layout offsets allow.
		int len = value.length();
		if (len > tmaxHeader.TMAX_NAME_LENGTH())
			len = tmaxHeader.TMAX_NAME_LENGTH();

		byte[] name = value.getBytes();
		System.arraycopy(name, 0, array, offset, len);
		array[offset+len] = 0;
	}

	public static String readString(byte[] array, int offset, int len)
	{
		// Decodes exactly len bytes with the default charset, zero padding included.
		return new String(array, offset, len);
	}
	
    public static Object[] detectHeader(InputStream in) throws IOException
    {
        // Both layouts put the magic at offset 0, so reading the shorter classic length first
        // never reads past a classic header.
        byte[] reply1 = new byte[VER3_HEADER_LEN];
        TmaxUtil.readFully(in, reply1, reply1.length, 0);
        int magic = TmaxUtil.readInt(reply1, 0); // magic number
        if (magic == VER3_HEADER.MAGIC_NUMBER()) // classic tmax
        {
            // Element 0 is the raw header bytes, element 1 the layout that matched.
            return new Object[] { reply1, VER3_HEADER };
        }
        else if (magic == VER4_HEADER.MAGIC_NUMBER()) // version 4 header
        {
            byte[] reply2 = new byte[VER4_HEADER_LEN];
            System.arraycopy(reply1, 0, reply2, 0, VER3_HEADER_LEN);
            // Reads the remaining 136 - 96 = 40 bytes after the copied prefix.
            TmaxUtil.readFully(in, reply2, VER4_HEADER_LEN-VER3_HEADER_LEN, VER3_HEADER_LEN);
            return new Object[] { reply2, VER4_HEADER };
        }
        else
        {
            throw new IOException("magic error : "+magic);
        }
    }
    
	public static byte[] recvHeader(TmaxHeader tmHeader, InputStream in) throws IOException
	{
		byte[] reply = new byte[tmHeader.TMAX_HEADER_SIZE()];
		// Blocks until the whole header is read; end of stream first throws EOFException.
		readFully(in, reply, reply.length, 0);
		int magic = TmaxUtil.readInt(reply, 0); // magic number

		if (magic != tmHeader.MAGIC_NUMBER())
			throw new IOException("magic error : "+magic);
		return reply;
	}

	/**
	 * The same for a channel in blocking mode.
	 */
	public static byte[] recvHeader(TmaxHeader tmHeader, java.nio.channels.SocketChannel channel) throws IOException
	{
		java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(tmHeader.TMAX_HEADER_SIZE());
		// One read may fill only part of the buffer, so it loops until the header is complete.
		while (buf.hasRemaining()) {
			if (channel.read(buf) < 0)
				throw new java.io.EOFException("end of stream in a tmax header");
		}
		byte[] reply = buf.array();
		int magic = TmaxUtil.readInt(reply, 0); // magic number

		if (magic != tmHeader.MAGIC_NUMBER())
			throw new IOException("magic error : "+magic);
		return reply;
	}

	public static byte[] recvData(InputStream in, int datalen) throws IOException
	{
		// A datalen of 0 returns an empty array without reading.
		byte[] data = new byte[datalen];
		readFully(in, data, data.length, 0);
		return data;
	}

	private static int readFully(InputStream in, byte[] buf, int len, int off)
		throws IOException
	{
		// Argument order is len before off; loops until len bytes arrive at buf from off, throwing
		// EOFException if the stream ends first.
		int n = 0;
		while (n < len)
		{
			int count = in.read(buf, off + n, len - n);
			if (count < 0)
				throw new EOFException();
			n += count;
		}
		return n;
	}

	public static void unregisterConnection(TmaxHeader tmHeader, OutputStream out, InputStream in, boolean tmm, int procType)
		throws IOException
	{
		byte[] header = makeHeader(tmHeader, TmaxHeader.TM_TPROC_UNREG);
		// In tmm mode the process type goes into the type field of the unregister header.
		if (tmm)
			TmaxUtil.writeInt(header, procType, tmHeader.TYPE_OFFSET());
		out.write(header);
		out.flush();

		int msgtype;
		// Blocks reading headers and discards any whose type is not the unregister reply; a bad
		// magic or end of stream ends the wait with an exception.
		while (true)
		{
			byte[] reply = recvHeader(tmHeader, in);
			msgtype = TmaxUtil.readInt(reply, tmHeader.MSGTYPE_OFFSET());
			if (msgtype == TmaxHeader.TM_TPROC_UNREG_REPLY) // reply to the unregister message
				break;
		}
	}

    public static String byteArrayToHexString(byte in[])
    {
        return byteArrayToHexString(in, 0, in.length);
    }

    public static String byteArrayToHexString(byte in[], int offset, int len)
    {
        byte ch = 0x00;
        int i = offset;

        // Null input or a non-positive len gives null rather than an empty string.
        if (in == null || len <= 0)
            return null;

        String pseudo[] = { "0", "1", "2", "3",
                            "4", "5", "6", "7",
                            "8", "9", "A", "B",
                            "C", "D", "E", "F"};

        StringBuffer out = new StringBuffer(len*2);

        while (i < offset + len)
        {

            // The check uses the absolute index, so with offset 0 the output starts with a
            // newline.
            if( i % 8 == 0)  // 가독성을 위해 8바이트마다 줄을 바꾼다.
                out.append( '\n' );

            // 상위 4비트
            ch = (byte) (in[i] & 0xF0); // 0xF0 : 11110000

            // A byte with its top bit set is negative, so >>> on the promoted int keeps sign bits
            // and the next mask is needed: 0xA5 gives 0xA0, then 0x0FFFFFFA, cast to 0xFA, masked
            // to 0x0A, printed as A.
            ch = (byte) (ch >>> 4); // shift right unsigned, 빈곳을 무조건 0으로 채움

            ch = (byte) (ch & 0x0F); // 0x0f : 00001111

            out.append(pseudo[ (int) ch]); // 16진수로 표시된 문자열 append

            // 하위 4비트
            ch = (byte) (in[i] & 0x0F); // 0x0f : 00001111
            out.append(pseudo[ (int) ch]); // 16진수로 표시된 스트링 append
            // Each byte becomes two uppercase digits and a space, e.g. A5 followed by a space.
            out.append(' ');

            i++;
        }

        String rslt = new String(out);

        return rslt;
    }

}
