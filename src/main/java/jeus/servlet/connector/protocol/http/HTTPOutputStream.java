package jeus.servlet.connector.protocol.http;

import java.io.IOException;
import java.nio.channels.SelectionKey;

import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;
import jeus.servlet.connector.NIOUnlimitedlyBufferedOutputAdaptor;
import jeus.servlet.connector.NIOWebServerOutputStream;

public class HTTPOutputStream extends NIOWebServerOutputStream {
    private NIOUnlimitedlyBufferedOutputAdaptor unlimitedAdaptor;

    public HTTPOutputStream(int bufsize) {
        super(bufsize);
    }

    protected void initializeAdaptor() {
        super.initializeAdaptor();
        unlimitedAdaptor = new NIOUnlimitedlyBufferedOutputAdaptor(this, httpHeader, httpBody);
    }

    /**
     * Every response is buffered whole and written at its end, where the adaptor hands the
     * connection back to its reader for the next request.
     */
    public void selectOutputAdaptor() throws IOException {
        if (adaptor == null && request != null && response != null && !"HEAD".equals(request.getMethod())) {
            adaptor = unlimitedAdaptor;
            ensureUserBody();
        }
        super.selectOutputAdaptor();
    }

    /**
     * A HEAD response goes out through the head adaptor, which sends no body; the connection is
     * handed back to its reader here.
     */
    public void finalFlush() throws IOException {
        super.finalFlush();
        if (adaptor == headAdaptor && streamHandler != null) {
            ((HTTPWebStreamContentReader) streamHandler.getContentReader()).setProcessing(false);
            ((NIOStreamHandlerImpl) streamHandler).addEventOp(SelectionKey.OP_READ);
        }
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
