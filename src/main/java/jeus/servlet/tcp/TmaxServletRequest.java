/*
 * Tmax request view over the HTTP request implementation. It holds the dispatcher config, the
 * header bytes set by a subclass, and a body read lazily from the input stream on the first
 * getBody call and then cached.
 */
package jeus.servlet.tcp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;

import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.ThreadPoolManager;

public abstract class TmaxServletRequest extends HttpServletRequestImpl
{
	protected TCPDispatcherConfig config;
	protected byte[] header;
	protected byte[] body;

	protected TmaxServletRequest(ContextGroup ctxGroup, ThreadPoolManager manager, 
		TCPDispatcherConfig config) {
		super(ctxGroup, manager);
		this.config = config;
	}

    public byte[] getHeader() {
    	return header;	
    }

    /**
     * Returns null when contentLength is zero or negative. Otherwise the body is read once and the
     * same array is returned on later calls.
     */
    public byte[] getBody() throws IOException {
    	if (body != null) return body; 
    	
    	if (contentLength <= 0)
    		return null;
    	
    	body = readBody(contentLength);
    	
    	return body;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192. For example, 10000 bytes are read as
     * 8192 and then 1808. readFully throws if the stream ends first.
     */
    private byte[] readBody(int length) throws IOException {
    	byte[] chunk = new byte[Math.min(length, 8192)];
    	ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk.length);
    	int remaining = length;
    	while (remaining > 0) {
    		int n = Math.min(remaining, chunk.length);
    		in.readFully(chunk, 0, n);
    		collected.write(chunk, 0, n);
    		remaining -= n;
    	}
    	return collected.toByteArray();
    }

	public Socket getSocket() {
		return socket;
	}
}
