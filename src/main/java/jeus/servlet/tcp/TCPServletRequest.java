/*
 * Request view for raw TCP traffic, built on the HTTP request implementation. It keeps the header
 * bytes and a body that is read lazily, while HTTP-only features return fixed values: no
 * parameters, cookies, auth or TLS, and a text/plain content type. The body is read from the input
 * stream on the first getBody call, using the contentLength a subclass sets, and is cached after
 * that.
 */
package jeus.servlet.tcp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

import javax.servlet.http.Cookie;

import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.ThreadPoolManager;

public abstract class TCPServletRequest extends HttpServletRequestImpl
{
	protected TCPDispatcherConfig config;
	protected byte[] header;
	protected byte[] body;
	
	/**
	 * Fixed values, because raw TCP traffic has no request line to take a method or protocol from.
	 */
	public static final String TCP_SERVLET_METHOD = "GET";
	
	public static final String TCP_SERVLET_PROTOCOL = "HTTP/0.9";
	
	public static final String TCP_SERVLET_CONTENT_TYPE = "text/plain";

	protected TCPServletRequest(ContextGroup ctxGroup, ThreadPoolManager manager, 
		TCPDispatcherConfig config) {
		super(ctxGroup, manager);
		this.config = config;
	}

    public byte[] getHeader() {
    	return header;	
    }

    /**
     * Returns null when contentLength is zero or negative. Later calls return the cached array
     * without touching the stream again.
     */
    public byte[] getBody() throws IOException {
    	if (body != null) return body; 
    	
    	if (contentLength <= 0)
    		return null;
    	
    	body = readBody(contentLength);
    	
    	return body;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192. For example, 20000 bytes are read as
     * 8192, 8192 and 3616. readFully throws if the stream ends early.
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

    /**
     * Precedence is the user-set encoding, then the forced one, then the default, and ISO-8859-1
     * when none is set.
     */
    public String getCharacterEncoding() {
		if (this.userPostdataEncoding != null) {
			return userPostdataEncoding;
		}
		
		if (forcedRequestEncoding != null) {
			return forcedRequestEncoding;
		}
		
		if (defaultRequestEncoding != null) {
			return defaultRequestEncoding;
		}

		return "ISO-8859-1";
    }

    public int getContentLength() {
       	return this.contentLength;
    }

    /**
     * Always reports text/plain and also stores that value in the inherited field.
     */
    public String getContentType() {
    	contentType = TCP_SERVLET_CONTENT_TYPE;
        return contentType;
    }

    public String getParameter(String name) {
        return null;
    }

    /**
     * Returns a clone of the inherited parameter table, not the table itself.
     */
    public Map getParameterMap() {
        return (Map) this.parameters.clone();
    }

    public String [] getParameterValues(String name) {
        return new String [0];
    }

    public boolean isSecure() {
    	return false;
    }

    public String getAuthType() {
    	return null;
    }

    public Cookie[] getCookies() {
        return new Cookie [0];
    }

	public Socket getSocket() {
		return socket;
	}
}
