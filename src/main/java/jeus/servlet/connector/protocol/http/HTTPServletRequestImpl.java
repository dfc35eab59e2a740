/*
 * Servlet request for the HTTP connector. Its headers, body and connection objects are set from an
 * HTTPMessage, so the socket-reading methods here do nothing. Body access joins the stored body
 * with the remaining socket stream. getInputStream and getInputStreamInternal build that joined
 * stream once and keep it in in. In blocking mode, they first poll the content reader until it
 * allows blocking reads. Parameters, cookies and the content type are read lazily from the stored
 * data and cached.
 */
package jeus.servlet.connector.protocol.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;

import jeus.io.Selector;
import jeus.io.impl.StreamHandlerImpl;
import jeus.servlet.connector.protocol.Message;
import jeus.servlet.connector.protocol.tcp.TCPServletRequestImpl;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.RequestUtil;
import jeus.servlet.engine.ServletInputStreamImpl;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public class HTTPServletRequestImpl extends TCPServletRequestImpl {

    private boolean SSL = false;
    private static final int MAX_REQUEST_LINES = 64;

    private Selector selector;
    // transport level stream
    private StreamHandlerImpl streamHandler;


    /**
     * Set once the body stream has been built, so later calls return the same in. It is reset only
     * when opening the stored body fails.
     */
    private boolean inputStreamSet;

    public HTTPServletRequestImpl(ContextGroup ctxGroup, ThreadPoolManager manager) {
        super(ctxGroup, manager);
    }

    final void setSSL(boolean val) {
        SSL = val;
    }

    /**
     * Returns 0 without reading anything, because the request data arrives through the HTTPMessage
     * setters.
     */
    public int readRequest(int readTimeout, int postdataReadTimeout) throws IOException {
        return 0;
    }


    /**
     * The body as the content reader received it (in memory or in a file).
     */
    public void setBody(Message bodyMessage) {
        this.bodyMessage = bodyMessage;
    }

    public void setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
    }

    public void finish() {
        putInputStream();
    }

    /**
     * Builds a one-line summary for logs. The servlet name stays unknown until a wrapper is
     * assigned.
     */
    public String getRequestInfo() {
        String servletName = "unknown";
        if (wrapper != null) {
            servletName = wrapper.getClassName();
        }
        return new StringBuffer().append("request from ").append(getRemoteAddr()).append(":").append(
                getRemotePort()).append(". servlet = ").append(servletName).append(
                ", hdrlen = ").append(headerLength).append(", bodylen = ").append(contentLength).toString();
    }


    public ServletInputStream getInputStream() throws IOException {

        // Reader and stream exclude each other: once the reader is in use, this throws
        // IllegalStateException.
        if (usingReader) {
            String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3422);
            throw new IllegalStateException(msg);
        }

        usingStream = true;
        // Repeat calls return the same stream, so bytes already consumed are not offered again.
        if (inputStreamSet) {
            return in;
        }

        // busy-wait until the content reader allows blocking reads
        if (blockingMode) {
            // Polls every 10 ms with no time limit. An interrupt restores the thread's interrupt
            // flag and ends the wait with InterruptedIOException.
            while (!((HTTPWebStreamContentReader) streamHandler.getContentReader()).isBlockingEnabled()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
        }
        inputStreamSet = true;
        // The joined stream replaces in: the stored body is read first, then the socket stream, up
        // to contentLength bytes in total. For example, a 100-byte stored body with contentLength
        // 250 yields 100 bytes from the body and 150 from the socket.
        if (bodyMessage != null) {
            InputStream frontInputStream = bodyMessage.getInputStream();
            CombinedInputStream combinedInputStream = new CombinedInputStream();
            combinedInputStream.setInputStream(frontInputStream, in.getInputStream());
            combinedInputStream.setBlockingMode(blockingMode);
            combinedInputStream.setContentLength(this.contentLength);
            // The stored message's byte length decides where reading switches from the body to the
            // socket.
            combinedInputStream.setFrontInputStreamSize(bodyMessage.getMessage().length);
            return in = new ServletInputStreamImpl(combinedInputStream);
        } else {
            // Without a stored body, the existing stream is returned unchanged.
            return in;
        }
    }

    /**
     * Builds the same stream as getInputStream, but it skips the reader check and does not mark
     * the stream as in use by the application.
     */
    public ServletInputStream getInputStreamInternal() {

        if (inputStreamSet) {
            return in;
        }

        // busy-wait until the content reader allows blocking reads
        if (blockingMode) {
            while (!((HTTPWebStreamContentReader) streamHandler.getContentReader()).isBlockingEnabled()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        inputStreamSet = true;
        if (bodyMessage != null) {
            InputStream frontInputStream = null;
            // If the front stream cannot be opened, the failure is thrown and the stream is not
            // marked as set.
            try {
                frontInputStream = bodyMessage.getInputStream();
            } catch (Exception e) {
                inputStreamSet = false;
                throw new IllegalStateException(e);
            }
            CombinedInputStream combinedInputStream = new CombinedInputStream();
            combinedInputStream.setInputStream(frontInputStream, in.getInputStream());
            combinedInputStream.setBlockingMode(blockingMode);
            combinedInputStream.setContentLength(this.contentLength);
            combinedInputStream.setFrontInputStreamSize(bodyMessage.getMessage().length);
            return in = new ServletInputStreamImpl(combinedInputStream);
        } else {
            return in;
        }
    }

    /**
     * With the old post-data setting, the order is user, forced request, Content-Type charset,
     * Accept-Language charset, then default request encoding. Otherwise the order is user, forced
     * post-data, Content-Type charset, then default post-data encoding. The first non-null value
     * wins, and null means none is set.
     */
    public String getCharacterEncoding() {
        if (props.OLD_POSTDATA_ENCODING.value) {
            if (userPostdataEncoding != null)
                return userPostdataEncoding;
            if (forcedRequestEncoding != null)
                return forcedRequestEncoding;
            if (charsetResolvedFromContentType != null)
                return charsetResolvedFromContentType;
            if (charsetResolvedFromAcceptLanguage != null)
                return charsetResolvedFromAcceptLanguage;
            if (defaultRequestEncoding != null)
                return defaultRequestEncoding;
            return null;
        } else {
            if (userPostdataEncoding != null)
                return userPostdataEncoding;

            if (forcedPostdataEncoding != null)
                return forcedPostdataEncoding;
            if (charsetResolvedFromContentType != null)
                return charsetResolvedFromContentType;
            if (defaultPostdataEncoding != null)
                return defaultPostdataEncoding;
            return null;
        }
    }

    public void readRequest0(StreamHandlerImpl sti) {
    }

    /**
     * Expects at least three tables, in the order HTTPMessage.getHeaders builds them.
     */
    public void setHeaders(Hashtable[] headers) {
        this.headers = headers[0];
        this.headers2 = headers[1];
        this.headers3 = headers[2];
    }

    public String getParameter(String name) {
        // handlePostData runs only when the name is not in the query string, so a query value
        // takes precedence over a body value.
        handleQueryString();
        String[] values = (String[]) parameters.get(name);
        if (values != null)
            return values[0];

        handlePostData();
        values = (String[]) parameters.get(name);
        if (values != null)
            return values[0];

        return null;
    }

    public String[] getParameterValues(String name) {
        handleParameters();
        return (String[]) parameters.get(name);
    }

    public Enumeration getParameterNames() {
        handleParameters();
        return Collections.enumeration(parameters.keySet());
    }

    public Map getParameterMap() {
        handleParameters();
        // Returns a clone of the parameter table, not the table itself.
        return (Map) parameters.clone();
    }

    public String getAuthType() {
        return authType;
    }

    public Cookie[] getCookies() {
        WebProperties props = PropertyUtil.getContextProperties();
        // Cookies are parsed only once, with the configured cookie encoding, or with the request
        // encoding when none is configured.
        if (!didCookies) {
            didCookies = true;

            String cookieEncoding = props.REQUEST_COOKIE_ENCODING.value;
            if (cookieEncoding == null) {
                cookieEncoding = getRequestEncoding();
            }
            RequestUtil.processCookies(this, cookies, cookieEncoding);
        }

        // With no cookies, J2EE-compatible mode returns null, and otherwise the result is an empty
        // array.
        if (cookies.size() <= 0) {
            if (props.J2EE_COMPATIBLE.value)
                return null;
        }

        Cookie cookieArray[] = new Cookie[cookies.size()];
        for (int i = 0; i < cookies.size(); i++)
            cookieArray[i] = (Cookie) cookies.elementAt(i);
        return cookieArray;
    }

    public String getContentType() {
        if (contentType != null)
            return contentType;

        // Looks up the lowercase key in headers2 and caches the value. A missing header leaves
        // contentType null, so the lookup is repeated on the next call.
        contentType = (String) headers2.get("content-type");
        return contentType;
    }

    public void setSelector(Selector selector) {
        this.selector = selector;
    }

    public Selector getSelector() {
        return selector;
    }
    
    /**
     * In blocking mode getInputStream polls this handler's content reader, so the handler must be
     * set before the stream is requested.
     */
    public void setStreamHandler(StreamHandlerImpl streamHandler) {
    	this.streamHandler = streamHandler;
    }
    
    public StreamHandlerImpl getStreamHandler() {
    	return streamHandler;
    }
}
