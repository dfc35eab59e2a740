/*
 * Shared constants: seven int codes, with header operations 1-3, body operations 4-6 and a return
 * code 7, plus a prefix and suffix for temporary file names.
 */
package jeus.servlet.connector.protocol.http;

public interface HTTPMessageConstant {
    public final static int GUARANTEE_HEADER = 0x01;
    public final static int PUT_HEADER = 0x02;
    public final static int GET_HEADER = 0x03;

    public final static int GUARANTEE_BODY = 0x04;
    public final static int PUT_BODY = 0x05;
    public final static int GET_BODY = 0x06;

    public final static int RETURN_MESSAGE = 0x07;

    public final static String HTTP_FILE_PREFIX = "httpservletmsg";
    public final static String HTTP_FILE_SUFFIX = ".tmp";
}
