/*
 * Decodes a big-endian int, or a String in the platform default charset, from a byte buffer at an
 * offset.
 */
package jeus.server.cluster;

public class NBIOHelper {
    
    public static int getIntFromByte(byte[] result, int readPoint) {
        
        // Masking with 0xff stops sign extension: bytes 00 00 01 FF give 511, not 256 + (-1) =
        // 255. Needs four bytes from readPoint.
        return ((result[readPoint] & 0xff) << 24) +
               ((result[readPoint+1] & 0xff) << 16) +
               ((result[readPoint+2] & 0xff) << 8) +
               ((result[readPoint+3] & 0xff) << 0);
        
    }
    
    public static String getStringFromByte(byte[] result, int readPoint, int size) {
        return new String(result, readPoint, size);
    }

}
