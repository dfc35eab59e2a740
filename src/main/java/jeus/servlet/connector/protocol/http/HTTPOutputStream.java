package jeus.servlet.connector.protocol.http;

import java.io.IOException;

import jeus.servlet.connector.NIOWebServerOutputStream;

public class HTTPOutputStream extends NIOWebServerOutputStream {

    public HTTPOutputStream(int bufsize) {
        super(bufsize);
    }

    /**
     * Plain HTTP adds no header of its own, so the reserved header size is zero and there is
     * nothing to fill in.
     */
    public int getWebServerHeaderSize() {
        return 0;
    }

    public void setWebServerHeader(boolean last, int totalCount, int pos, byte[] buf) {
    }

    /**
     * Closing is the last step here. A close failure is ignored.
     */
    protected void webServerFinish() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ioe) {
        }
    }
}
