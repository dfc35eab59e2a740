/*
 * Turns bytes into hex text for logging. The byte-array, single-buffer and buffer-array forms of
 * getDump all reach getDump(byte[], int, int), which writes each byte as two lowercase hex digits
 * and a space and ends a line after every 32 bytes. getAsciiDump adds a character column to each
 * 32-byte row and stops at DUMP_MAX bytes, and getDumpWoSpace leaves out the separators.
 */
package jeus.util.logging;

public class Utility {
    /**
     * Caps getAsciiDump at 128 bytes, which is four rows of 32.
     */
    private static final int DUMP_MAX = 128;
    
    public static String getDump(byte[] data) {
        return Utility.getDump(data, 0, data.length);
    }
    
    public static String getDump(byte[] data, int length) {
        return Utility.getDump(data, 0, length);
    }
    
    /**
     * The bytes of the buffer from 0 up to length, its position left unchanged.
     */
    public static String getDump(java.nio.ByteBuffer data, int length) {
        // Clipping to the limit keeps each absolute get(i) in range, and absolute reads leave the
        // buffer's position where it was.
        byte[] bytes = new byte[Math.min(length, data.limit())];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = data.get(i);
        return getDump(bytes);
    }

    /**
     * The written bytes (up to each limit) of the buffers, one after another.
     */
    public static String getDump(java.nio.ByteBuffer[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++)
            buf.append(getDump(data[i], data[i].limit()));
        return buf.toString();
    }

    public static String getDump(byte[] data, int start, int length) {
        StringBuffer buf = new StringBuffer();
        
        // The end is clipped to the array, so start 10 with length 100 on a 50-byte array prints
        // 40 bytes, and a length of zero or less prints nothing.
        for (int i = start; i < Math.min(data.length, start + length); i++) {
            String str = Integer.toHexString(data[i] & 0xFF);
            buf.append(str.length() == 1 ? "0" : "").append(str).append(' ');
            
            if ((i - start) % 32 == 31) {
                buf.append("\n");
            }
        }
        
        return buf.toString();
    }

    public static String getAsciiDump(byte[] data, int start, int length){
        StringBuffer buf = new StringBuffer(256);
        StringBuffer abuf = new StringBuffer(16);

        int m = Math.min(length, DUMP_MAX);

        for (int i=0;i<m;i++){
            byte b = data[i+start];
            String str = Integer.toHexString((int)b&0xFF);

            if (str.length() == 1){
                buf.append('0');
            }

            // Characters that Character.isDefined rejects show as '-'.
            char c = (char) b;
            if (Character.isDefined(c))
                abuf.append(c);
            else abuf.append('-');
            buf.append(str).append(' ');

            if (i%32 == 31){
                buf.append('\t').append(abuf.toString());
                abuf = new StringBuffer(16);
                buf.append("\n");
            }
        }
        // Pads a partial last row with three spaces per missing byte so its character column lines
        // up: m = 40 leaves 8 bytes in row two and adds 24 pads.
        if (m % 32 != 0) {
            for (int i=0; i < (32 - m%32); i++) {
                buf.append("   ");
            }
            buf.append('\t').append(abuf.toString());
        }

        return buf.toString();
    }

    /**
     * The bytes in hex, two digits each, without separators.
     */
    public static String getDumpWoSpace(byte[] data) {
        return getDumpWoSpace(data, 0, data.length);
    }

    public static String getDumpWoSpace(byte[] data, int start, int length) {
        StringBuffer buf = new StringBuffer(length * 2);
        for (int i = start; i < Math.min(data.length, start + length); i++) {
            String str = Integer.toHexString(data[i] & 0xFF);
            buf.append(str.length() == 1 ? "0" : "").append(str);
        }
        return buf.toString();
    }
}
