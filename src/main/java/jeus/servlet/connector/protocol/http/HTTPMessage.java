/*
 * Holds one parsed HTTP request so it can be handed to HTTPProcessorTask.readRequest, which copies
 * it onto the servlet request. It carries the request line parts, the raw header bytes and their
 * length, three header tables, the body already received, and the socket, selector and stream
 * handler of the connection. Nearly every method only stores or returns a field. The exception is
 * getContentLength, which falls back to the body message when no positive length was set.
 */
package jeus.servlet.connector.protocol.http;

import java.net.Socket;
import java.util.Hashtable;

import jeus.io.Selector;
import jeus.io.impl.StreamHandlerImpl;
import jeus.servlet.connector.protocol.Message;

public class HTTPMessage {
    private byte[] header;
    private String contextPath;
    private String servletPath;
    private String pathInfo;
    private String method;
    private String protocol;
    private boolean ssl;
    private String requestURI;
    private String queryString;

    private int headerLength;

    /**
     * Body bytes already received. The servlet request reads them first and then reads the rest of
     * the socket stream through CombinedInputStream.
     */
    private Message bodyMessage;

    /**
     * The three header tables are always set together and returned together, in this order.
     */
    private Hashtable headers;
    private Hashtable headers2;
    private Hashtable headers3;

    private Socket socket;
    private boolean blockingMode;
    private Selector selector;
    /**
     * Only a positive value counts as an explicit length. Zero or less defers to the body message.
     */
    private int contentLength;
    // transport level stream
    private StreamHandlerImpl buffer;

    public byte[] getHeader() {
        return header;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public Message getBody() {
        return bodyMessage;
    }

    public void setBody(Message msg) {
        this.bodyMessage = msg;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getServletPath() {
        return servletPath;
    }

    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }

    /**
     * An explicit positive length wins. Otherwise the body message's length is used, or -1 when
     * there is no body; for example, setContentLength(0) with no body gives -1.
     */
    public int getContentLength() {
        if (contentLength > 0) {
            return contentLength;
        }
        if (bodyMessage == null) {
            return -1;
        } else {
            return bodyMessage.getContentLength();
        }
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public String getPathInfo() {
        return pathInfo;
    }

    public void setPathInfo(String pathInfo) {
        this.pathInfo = pathInfo;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    public void setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public boolean isSSL() {
        return ssl;
    }

    public String getMethod() {
        return method;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getQueryString() {
        return queryString;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setHeaders(Hashtable headers, Hashtable headers2, Hashtable headers3) {
        this.headers = headers;
        this.headers2 = headers2;
        this.headers3 = headers3;
    }

    public Hashtable[] getHeaders() {
        // Builds a new array on each call, with indexes 0 to 2 in setHeaders' argument order.
        // HTTPServletRequestImpl.setHeaders unpacks the array the same way.
        Hashtable[] headerList = new Hashtable[3];
        headerList[0] = headers;
        headerList[1] = headers2;
        headerList[2] = headers3;
        return headerList;
    }

    public void setSocket(Socket sock) {
        this.socket = sock;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setBlockingMode(boolean mode) {
        this.blockingMode = mode;
    }

    /**
     * When true, the servlet request's getInputStream waits for the content reader to enable
     * blocking before it builds the body stream.
     */
    public boolean getBlockingMode() {
        return blockingMode;
    }

    public void setSelector(Selector selector) {
        this.selector = selector;
    }

    public Selector getSelector() {
        return selector;
    }
    
    public void setStreamHandler(StreamHandlerImpl buffer) {
    	this.buffer = buffer;
    }
    
    /**
     * The servlet request polls this handler's content reader to learn when blocking reads may
     * start.
     */
    public StreamHandlerImpl getStreamHandler() {
    	return buffer;
    }
}
