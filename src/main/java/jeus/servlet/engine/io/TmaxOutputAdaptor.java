/*
 * Full-buffered adaptor whose header buffer starts with space reserved for the headers
 * TmaxOutputStream fills in, with HTTP header bytes written after that space. The reserved size is
 * re-read from the stream on each body-buffer change, header write and reset, because it depends
 * on the request currently set.
 */
package jeus.servlet.engine.io;

import java.io.OutputStream;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer4;

public class TmaxOutputAdaptor extends FullBufferedOutputAdaptor
{
	private TmaxOutputStream tmaxOutputStream;
	
	TmaxOutputAdaptor(OutputStream out, WebServerOutputStream webtobServer, byte[] httpHeader, byte[] httpBody)
	{
		super(out, webtobServer, httpHeader, httpBody);
		
		// The stream held as webServer must be a TmaxOutputStream, or this cast throws
		// ClassCastException.
		tmaxOutputStream = (TmaxOutputStream)webServer;
		
		bufferCount = 0;
	}
	
	public void setBodyBuffer(byte[] body)
	{
		httpBody = body;
		bufferSize = body.length;
		webServerHeaderSize = webServer.getWebServerHeaderSize();
		// Header bytes start after the reserved space, so headerCount equal to the reserved size
		// means nothing has been appended yet.
		headerCount = webServerHeaderSize;
        bufferCount = 0;		
	}
	
	protected void writeHeader()
	{
		webServerHeaderSize = webServer.getWebServerHeaderSize();
		if ((logger.isLoggable(JeusMessage_WebContainer4._4401_LEVEL))) {
            logger.log(JeusMessage_WebContainer4._4401_LEVEL, JeusMessage_WebContainer4._4401, String.valueOf(webServerHeaderSize));
        }
		// A count past the reserved size means metadata was already appended, so it is added at
		// most once until the next reset or setBodyBuffer.
		if (headerCount > webServerHeaderSize)
			return;

		byte[] metadata = tmaxOutputStream.getWebServerSpecificBody();
		if (metadata != null)
		{
			if ((logger.isLoggable(JeusMessage_WebContainer4._4402_LEVEL))) {
	            logger.log(JeusMessage_WebContainer4._4402_LEVEL, JeusMessage_WebContainer4._4402, String.valueOf(metadata.length));
	        }
			// Grows the buffer when the free room is smaller than the metadata, e.g. length 200,
			// reserved 96 and metadata 150 gives 104 < 150 and a new size of 1024 + 150 + 200 =
			// 1374.
			if (httpHeader.length-webServerHeaderSize < metadata.length)
				// ensure enough buffer
				httpHeader = webServer.resizeHttpHeader(1024+metadata.length+httpHeader.length);
			System.arraycopy(metadata, 0, httpHeader, headerCount, metadata.length);
			headerCount+=metadata.length;
			return;
		}
	}
	
	/**
	 * For gateway requests the Content-Length travels as a metadata record built by
	 * TmaxOutputStream instead.
	 */
	protected void writeContentLength()
	{
	}
	
    public void reset() throws IllegalStateException {
        if (committed) {
            throw new IllegalStateException(ErrorMsgManager
                    .getLocalizedString(2452));
        }
		// update header size
        webServerHeaderSize = webServer.getWebServerHeaderSize();

		// Drops buffered body and header bytes; only allowed before the response is committed.
		bufferCount = 0;
		headerCount = webServerHeaderSize;
	}
}
