/*
 * Adapts the full-buffered output path to a TMAX stream, with the body starting at offset 0 rather
 * than after the web server header. writeHeader appends the stream's web-server-specific metadata
 * into httpHeader just after the reserved header. Content length is never written. reset and
 * setBodyBuffer reread the header size from the stream each time.
 */
package jeus.servlet.connector;

import java.io.OutputStream;

import jeus.servlet.connector.protocol.tmax.TMAXOutputStream;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer4;

public class NIOTmaxOutputAdaptor extends NIOFullBufferedOutputAdaptor {
    private TMAXOutputStream tmaxOutputStream;

    public NIOTmaxOutputAdaptor(OutputStream outputStream, NIOWebServerOutputStream wp, byte[] httpHeader, byte[] httpBody) {
        super(wp, httpHeader, httpBody);
        // wp must be a TMAXOutputStream, or the cast throws ClassCastException.
        this.tmaxOutputStream = (TMAXOutputStream) wp;
        bufferCount = 0;
    }

    @Override
    public void setBodyBuffer(byte[] body) {
        this.httpBody = body;
        this.bufferSize = body.length;
        // The header size is reread so that the new buffer matches the stream's current header
        // layout.
        webServerHeaderSize = webServer.getWebServerHeaderSize();
        headerCount = webServerHeaderSize;
        bufferCount = 0;
    }

    @Override
    protected void writeHeader() {
        webServerHeaderSize = webServer.getWebServerHeaderSize();

        if (logger.isLoggable(JeusMessage_WebContainer4._4401_LEVEL)) {
            logger.log(JeusMessage_WebContainer4._4401_LEVEL, JeusMessage_WebContainer4._4401, String.valueOf(webServerHeaderSize));
        }

        // headerCount past the header size means metadata was already appended, so it is added at
        // most once until reset.
        if (headerCount > webServerHeaderSize) {
            return;
        }

        // http header 에 web server specific body 를 추가한다.
        byte[] metadata = tmaxOutputStream.getWebServerSpecificBody();

        if (metadata != null) {
            if (logger.isLoggable(JeusMessage_WebContainer4._4402_LEVEL)) {
                logger.log(JeusMessage_WebContainer4._4402_LEVEL, JeusMessage_WebContainer4._4402, String.valueOf(metadata.length));
            }

            // Grows the header when the room after the reserved part is too small. Example: length
            // 512, header size 32, metadata 600: 480 < 600, so the header is resized to
            // 600+512+1024 = 2136.
            if ((httpHeader.length - webServerHeaderSize) < metadata.length) {
                httpHeader = webServer.resizeHttpHeader(metadata.length + httpHeader.length + 1024);
            }

            headerCount = webServerHeaderSize;
            System.arraycopy(metadata, 0, httpHeader, headerCount, metadata.length);
            headerCount += metadata.length;
        }
    }

    @Override
    protected void writeContentLength() {
    }

    @Override
    public void reset() throws IllegalStateException {
        if (committed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2452));
        }

        webServerHeaderSize = webServer.getWebServerHeaderSize();
        bufferCount = 0;
        headerCount = webServerHeaderSize;
    }
}
