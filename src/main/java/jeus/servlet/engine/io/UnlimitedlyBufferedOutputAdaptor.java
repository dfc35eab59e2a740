/*
 * Holds the entire servlet response body in memory, growing the body array as needed, and sends
 * nothing before the last flush. On that flush it appends the status line and headers after a
 * reserved web-server header area and adds a Content-Length line. It then lets the web server
 * stream fill the reserved area and writes header followed by body to the output stream.
 * headerCount and bufferCount mark the filled bytes of httpHeader and httpBody; reset() and
 * resetContent() rewind them, and both refuse once the response is committed.
 */
package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * This class provides unlimited buffering.
 *
 * @see ProtocolOutputAdaptor
 */

public class UnlimitedlyBufferedOutputAdaptor extends ProtocolOutputAdaptor {
    /**
     * Filled by writeHeader and read by writeContentLength, so writeContentLength must run after
     * writeHeader.
     */
    protected ResponseHeaderInfo responseHeaderInfo;

    /**
     * Creates a new UnlimitedlyBufferedOutputAdaptor.
     *
     * @param os      the output stream.
     * @param socket  the underlying protocol.
     * @param header header byte array
     * @param buf    buffer byte array
     */

    protected UnlimitedlyBufferedOutputAdaptor(OutputStream os, WebServerOutputStream socket, byte[] header, byte[] buf) {
        super(os, socket, header, buf);
        bufferCount = 0;
    }

    /**
     * The new array's length becomes bufferSize, which prepareBuffer also uses as its growth step;
     * headerCount rewinds to the reserved area.
     */
    public void setBodyBuffer(byte[] buf) {
        httpBody = buf;
        bufferSize = buf.length;
        headerCount = webServerHeaderSize;
        bufferCount = 0;
    }

    /**
     * Empty means not yet committed and holding no body bytes.
     */
    boolean isEmpty() {
        return (!committed && bufferCount == 0);
    }

    /**
     * Gets the buffer size.
     *
     * @return the buffer size.
     */
    public int getBufferSize() {
        // Reports the largest int because the body array grows without a fixed limit.
        return Integer.MAX_VALUE;
    }

    /**
     * Returns the free space, which after growth is always at least len. For example, with a
     * length of 8192, 8000 used, bufferSize 8192 and len 500, the new length is 16384 and 8384
     * bytes are free. With len 20000, the new length is 8192+19808+8192 = 36192 and 28192 bytes
     * are free.
     */
    protected int prepareBuffer(int off, int len) throws IOException {

        int useable = httpBody.length - bufferCount;
        if (useable < len) {
            int needed = len - useable;

            int rn = (needed <= bufferSize) ? httpBody.length + bufferSize
                                : httpBody.length + needed + bufferSize;
            byte[] tmpbuf = new byte[rn];
            System.arraycopy(httpBody, 0, tmpbuf, 0, bufferCount);
            httpBody = tmpbuf;
            useable = httpBody.length - bufferCount;
        }
        return useable;
    }

    protected void writeHeader() {
        int size = webServer.getWebServerHeaderSize();
        // Once headerCount is past the reserved area, headers were already appended, so a reset
        // flush followed by a last flush does not append them twice.
        if(headerCount > size)  return;
        responseHeaderInfo = webServer.getResponseHeader();
        byte[] header = null;
        byte[] statusline = new byte[0];
        WebProperties props = PropertyUtil.getContextProperties();
        // A null encoding, or one the platform rejects, falls back to the platform default
        // charset.
        String encoding = props.RESPONSE_HEADER_ENCODING.value;

        if (responseHeaderInfo.statusLine != null) {
            if (encoding == null) {
                statusline = responseHeaderInfo.statusLine.toString().getBytes();
            } else {
                try {
                    statusline = responseHeaderInfo.statusLine.toString()
                                       .getBytes(encoding);
                } catch (UnsupportedEncodingException uee) {
                    statusline = responseHeaderInfo.statusLine.toString()
                                       .getBytes();
                }
            }
        }

        if (encoding == null) {
            header = responseHeaderInfo.responseHeader.toString().getBytes();
        } else {
            try {
                header = responseHeaderInfo.responseHeader.toString()
                                 .getBytes(encoding);
            } catch (UnsupportedEncodingException uee) {
                header = responseHeaderInfo.responseHeader.toString()
                                 .getBytes();
            }
        }

        // Grows httpHeader when the status line and headers exceed the space after the reserved
        // area, adding 32 spare bytes.
        if (statusline.length + header.length >
                    httpHeader.length - size) {
            httpHeader = webServer.resizeHttpHeader(statusline.length + header.length + size + 32);
        }

        if (statusline.length > 0) {
            System.arraycopy(statusline, 0, httpHeader, headerCount,statusline.length);
            headerCount = headerCount + statusline.length;
        }

        System.arraycopy(header, 0, httpHeader, headerCount,header.length);
        headerCount = headerCount + header.length;
    }

    protected void writeContentLength() {
        // A declared contentLength of zero or more overrides the buffered count. For example, 1500
        // buffered bytes and no declared length yield "Content-Length: 1500" followed by the blank
        // line that ends the header block.
        int len = bufferCount;
        if (responseHeaderInfo.contentLength >= 0)
            len = responseHeaderInfo.contentLength;
        String cLen = "Content-Length: " + String.valueOf(len) + "\r\n\r\n";
        byte[] value = cLen.getBytes();
        if (value.length > httpHeader.length - headerCount) {
            // The old bytes are copied back explicitly after the resize.
            byte[] tmpBuf = httpHeader;
            httpHeader = webServer.resizeHttpHeader(httpHeader.length + value.length);
            System.arraycopy(tmpBuf, 0, httpHeader, 0, headerCount);
        }
        System.arraycopy(value, 0, httpHeader, headerCount, value.length);
        headerCount = headerCount + value.length;

        // Logs only the header text that follows the reserved area.
        if (logger.isLoggable(JeusMessage_WebContainer2._3273_LEVEL)) {
            logger.log(JeusMessage_WebContainer2._3273_LEVEL, JeusMessage_WebContainer2._3273,
                       new String (httpHeader, webServerHeaderSize, headerCount - webServerHeaderSize));
        }
    }

    /**
     * Internal Flush reaches on the condition.
     *
     * @param reset write the header and commit the response
     * @param lastFlush write the whole response
     *
     * @throws IOException I/O error
     */
    public boolean internalFlush(boolean reset, boolean lastFlush) throws IOException {
        try {
            if (lastFlush) {

                writeHeader();
                writeContentLength();

                // The size passed is header plus body bytes, where headerCount includes the
                // reserved area.
                webServer.setWebServerHeader(lastFlush, bufferCount + headerCount, 0, httpHeader);
                out.write(httpHeader, 0, headerCount);
                out.write(httpBody, 0, bufferCount);
                out.flush();
                committed = true;

                if (logger.isLoggable(JeusMessage_WebContainer2._3274_LEVEL)) {
                    logger.log(JeusMessage_WebContainer2._3274_LEVEL, JeusMessage_WebContainer2._3274,
                                  new String[] {"OutputAdaptor::" + this.hashCode()}, new Exception("servlet response committed"));
                }
                // True signals that the whole response has been written and flushed.
                return true;
            } else if (reset) {
                // A reset flush builds the header and commits, but sends nothing.
                writeHeader();
                committed = true;
                if (logger.isLoggable(JeusMessage_WebContainer2._3274_LEVEL)) {
                    logger.log(JeusMessage_WebContainer2._3274_LEVEL, JeusMessage_WebContainer2._3274,
                                  new String[] {"OutputAdaptor::" + this.hashCode()}, new Exception("servlet response committed"));
                }
                return false;
            } else {
                committed = true;
                return false;
            }
        } catch (IOException ioe) {
            // Committed is cleared before reset() because reset() throws while committed is true.
            committed = false;
            reset();
            throw ioe;
        }
    }

    /**
     * Discards both the built headers and the body, rewinding headerCount to the reserved area.
     */
    protected void reset() throws IllegalStateException {
        if (committed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
        }
        bufferCount = 0;
        headerCount = webServerHeaderSize;
        contentCount = 0;
    }

    /**
     * Keeps the header bytes and discards only the body.
     */
    protected void resetContent() throws IllegalStateException {
        if (committed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
        }
        bufferCount = 0;
        contentCount = 0;
    }

}
