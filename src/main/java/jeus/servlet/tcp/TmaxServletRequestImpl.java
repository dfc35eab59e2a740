/*
 * Turns one binary message read from a socket into a servlet request. readRequest reads a
 * fixed-size header, answers ping messages in place, and hands anything else to processRequest.
 * processRequest fills the path fields from the dispatcher configuration and limits the body
 * stream to the content length. In gateway mode, webtobReadRequest then reads a second 96-byte
 * header and a block of length-prefixed fields that replace the method, URI, protocol, server and
 * client details and the HTTP headers. The socket timeout is cleared while waiting for a header
 * and set to the post-data timeout only after the headers are parsed.
 */
package jeus.servlet.tcp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.engine.TmaxThreadPoolManager;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.engine.io.TmaxHeaderVer3;
import jeus.servlet.engine.io.TmaxUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_WebContainer1;

public class TmaxServletRequestImpl extends TmaxServletRequest {

    /**
     * Output stream of the current socket, cached by setSocket; ping replies and the disconnect
     * reply are written here, so setSocket must run before readRequest.
     */
    private OutputStream out;

    /**
     * header size
     */
    protected int headerLength;

    /**
     * Set by parseWebtobHeader right after the 96-byte gateway header has been read, so it stays
     * unset for requests that are not in gateway mode.
     */
    public long startTime;
    // webtob HTTP GW header values
    private int webtobMessageType;

    private int webtobBodySize;

    private int webtobSequenceNumber;

    private int webtobClientId;

    private int webtobEtc;

    private int webtobSvciFlags;

    private int webtobSvciCd;

    private int webtobQcount;

    private TmaxHeader tmaxHeader;

    /**
     * Starts from the connector setting; for TmaxHeaderVer3 headers processRequest overrides it
     * per request, and clearPostData2 uses it to choose how leftover body data is consumed.
     */
    public boolean isHttpGW = false;

    /**
     * The manager must be a TmaxThreadPoolManager, because it is cast to get both the header
     * layout and the connector; a null header layout is rejected here so that later reads never
     * meet it.
     */
    public TmaxServletRequestImpl(ContextGroup ctxGroup, ThreadPoolManager manager,
                                  TCPDispatcherConfig config) {

        super(ctxGroup, manager, config);

        this.tmaxHeader = ((TmaxThreadPoolManager) manager).getTmaxHeader();

        // check argument
        if (this.tmaxHeader == null) {
            throw new IllegalArgumentException("tmaxHeader is null");
        }

        headerLength = tmaxHeader.TMAX_HEADER_SIZE();

        isHttpGW = ((TmaxThreadPoolManager) manager).getConnector().isHttpGW();
    }

    public String getListenerId() {
        return tpoolManager.getListenerId();
    }

    public String getServerGroupName() {
        return getConnectionDescriptor().getServerGroupName();
    }

    public ConnectionDescriptor getConnectionDescriptor() {
        return tpoolManager.getConnectionDescriptor();
    }

    public void setSocket(Socket soc) throws IOException {
        super.setSocket(soc);
        this.out = soc.getOutputStream();
    }

    /**
     * Read request information from the given socket.
     */
    public int readRequest(int readTimeout, int postdataReadTimeout) throws IOException, InterruptedException {

        try {
            // turn off socket timeout
            if (postdataReadTimeout > 0 && socket != null) {
                // A timeout of 0 lets the wait for the next header block with no limit; the
                // post-data timeout is applied later in processRequest, once the headers are in.
                // Any failure while changing the timeout is ignored.
                socket.setSoTimeout(0);
            }
        } catch (Exception e) {
        }

        // read new client header
        while (true) {
            header = TmaxUtil.recvHeader(tmaxHeader, this.bin);
            int msgtype =
                TmaxUtil.readInt(header, tmaxHeader.MSGTYPE_OFFSET());
            if (msgtype == TmaxHeader.TM_PING) {
                // ping request
                processPingRequest(header);
            } else if (msgtype == TmaxHeader.TM_DOWN_REQ) {
                // send disconnect response
                try {
                    // Replies to the disconnect request; an IOException from the reply is dropped
                    // so the caller still gets the message type and can close the connection.
                    TmaxUtil.unregisterConnection(tmaxHeader, out, in, false, -1);
                } catch (IOException e) {
                }
                return msgtype;
            } else {
                // else break;
                break;
            }
        }
        return processRequest(postdataReadTimeout);
    }

    /**
     * Sets method to GET and takes the body length and path parts from the header through the
     * config; gateway mode may later replace all of them. The URI joins the context path, the
     * servlet path (forced to start with "/") and the path info. For example "/app", "svc" and
     * "/x" give "/app/svc/x"; a servlet path of "/" adds nothing.
     */
    private int processRequest(int postdataReadTimeout) throws IOException,
        InterruptedException {

        // read fixed length header values
        // cf. jeus.servlet.engine.io.TmaxHeader
        method = "GET";

        contentLength = config.getBodyLength(header);
        contextPath = config.getContextPath(header);
        servletPath = config.getServletPath(header);
        if (servletPath != null && !servletPath.startsWith("/"))
            servletPath = "/"+servletPath;
        pathInfo = config.getPathInfo(header);

        StringBuffer u = new StringBuffer();
        u.append(contextPath);
        if (servletPath != null && !servletPath.equals("/"))
            u.append(servletPath);
        if (pathInfo != null)
            u.append(pathInfo);

        requestURI = u.toString();

        processCommonRequest(requestURI, null, null);

        // Limits the input stream so that body reads stop at the content length; a length of 0 or
        // below sets the limit to 0, so no body is read.
        int clen = this.getContentLength();
        if (clen > 0) {
            in.setLimit(clen);
        } else {
            in.setLimit(0);
        }

        // For TmaxHeaderVer3 the XID_SEQNO field decides gateway mode for each request, and only
        // the value 100 turns it on; older header layouts keep the mode given by the connector.
        if (tmaxHeader instanceof TmaxHeaderVer3) {
            int gw = TmaxUtil.readInt(header,
                tmaxHeader.XID_SEQNO_OFFSET());

            if (gw == 100) {
                isHttpGW = true;
                // read webtob header if needed
                int type = webtobReadRequest();
                // A system message carries no request to serve, so its type is returned at once
                // and the post-data timeout is not set.
                if (isSystemMessage()) return type;
            } else {
                isHttpGW = false;
            }
        } else {
            if (isHttpGW == true) {
                // read webtob header if needed
                int type = webtobReadRequest();
                if (isSystemMessage()) return type;
            }
        }

        try {
            if (postdataReadTimeout > 0 && socket != null) {
                socket.setSoTimeout(postdataReadTimeout);
            }
        } catch (Exception e) {
        }

        return 1;
    }

    /**
     * Reply to the ping request
     */
    private void processPingRequest(byte[] header) throws IOException {
        // Overwrites the message-type field of the received header with 1203 and sends the same
        // header back, so the reply has exactly the length of the request header.
        TmaxUtil.writeInt(header, 1203,
            tmaxHeader.MSGTYPE_OFFSET());
        out.write(header);
        out.flush();
    }

    /**
     * True when webtobMessageType is one of the five fixed values 2105, 1105, 108, 1124 or 140;
     * only meaningful after parseWebtobHeader has set that field.
     */
    private boolean isSystemMessage() {
        if ((webtobMessageType == 2105)
            || (webtobMessageType == 1105)
            || (webtobMessageType == 108)
            || (webtobMessageType == 1124)
            || (webtobMessageType == 140)) {

            return true;
        }

        return false;
    }

    /**
     * Read request information from the given socket.
     */
    public int webtobReadRequest() throws IOException {

        webtobMessageType = 0;
        webtobBodySize = 0;
        webtobQcount = 0;

        parseWebtobHeader();

        if (logger.isLoggable(JeusMessage_WebContainer1._2401_LEVEL)) {
            StringBuffer buf = new StringBuffer();
            buf.append("\tcontext-path : ").append(contextPath).append(
                StringUtil.lineSeparator);
            buf.append("\tservlet-path : ").append(servletPath).append(
                StringUtil.lineSeparator);
            buf.append("\tpath-info    : ").append(pathInfo).append(
                StringUtil.lineSeparator);
            buf.append("\trequest-uri  : ").append(requestURI).append(
                StringUtil.lineSeparator);
            buf.append("\tcontent-len  : ").append(contentLength).append(
                StringUtil.lineSeparator);
            logger.log(JeusMessage_WebContainer1._2401_LEVEL,
                JeusMessage_WebContainer1._2401,
                buf.toString());
        }

        // check for system message
        if (isSystemMessage()) {
            return webtobMessageType;
        }

        // verify body size
        if (webtobBodySize <= 0) {
            throw new IOException(ErrorMsgManager.getLocalizedString(9767,
                new String[] {String.valueOf(webtobBodySize)}));
        }

        // verify content length
        if (contentLength < 0 || contentLength > webtobBodySize) {
            throw new IOException(
                "[HttpGW-TmaxRequest] [E] invalid content length : "
                    + contentLength);
        }

        // read webtob header
        int httpHeaderSize = webtobBodySize - contentLength;
        byte[] buf = new byte[httpHeaderSize];
        int size = in.readFully(buf, 0, httpHeaderSize);

        // verify read size
        if (size != httpHeaderSize) {
            throw new IOException(
                "[HttpGW-TmaxRequest] [E] read size not equal to message size ("
                    + size + ", " + httpHeaderSize + ")");
        }

        // contentLength now comes from the gateway header, so the limit is set again so that later
        // reads see only the body bytes that follow the field block.
        int clen = this.getContentLength();
        if (clen > 0) {
            in.setLimit(clen);
        } else {
            in.setLimit(0);
        }

        // http GW header read
        int mark = 0;
        int fieldSize = 0;
        while (mark < httpHeaderSize) {
            if (httpHeaderSize - mark < 4) {
                throw new IOException(
                    "[HttpGW-TmaxRequest] [E] invalid message size : "
                        + (httpHeaderSize - mark));
            }
            // Reads the four digits as a decimal number; for example "0012" gives 0*1000 + 0*100 +
            // 1*10 + 2 = 12. A non-digit byte can make the sum negative, which is rejected just
            // below.
            fieldSize = (buf[mark++] - '0') * 1000;
            fieldSize += (buf[mark++] - '0') * 100;
            fieldSize += (buf[mark++] - '0') * 10;
            fieldSize += (buf[mark++] - '0');
            if (fieldSize < 0) {
                throw new IOException(
                    "[HttpGW-TmaxRequest] [E] invalid message size : "
                        + fieldSize);
            }
            if (fieldSize == 0) {
                break;
            }
            // The id byte and the n text bytes must fit in what is left after the digits, hence
            // the extra 1.
            if (fieldSize > httpHeaderSize - mark - 1) {
                throw new IOException(
                    "[HttpGW-TmaxRequest] [E] invalid message size : "
                        + fieldSize);
            }
            byte id = buf[mark++];
            String str = null;
            try {
                // ISO-8859-1 maps each byte to exactly one char, so the string has fieldSize
                // chars; the fallback uses the platform default charset.
                str = new String(buf, mark, fieldSize, "ISO-8859-1");
            } catch (UnsupportedEncodingException uee) {
                str = new String(buf, mark, fieldSize);
            }
            mark += fieldSize;

            switch (id) {
            case 'E':
                // E : SERVER-VARIABLES : REMOTE_ADDR, REMOTE_HOST,
                // SERVER_PORT,
                // REMOTE_USER, REQUEST_SCHEME, AUTH_TYPE

                // N <tab> value
                int pos = str.indexOf("\t");
                // Only "name<tab>value" entries with a non-empty name are used; other entries are
                // skipped quietly. A SERVER_PORT value that is not a number throws
                // NumberFormatException out of this method.
                if (pos > 0) {
                    String name = str.substring(0, pos);
                    String value = str.substring(pos + 1);
                    if (name.equals("REMOTE_ADDR")) {
                        remoteAddr = value;
                    } else if (name.equals("REMOTE_HOST")) {
                        this.remoteHost = value;
                    } else if (name.equals("SERVER_PORT")) {
                        this.serverPort = Integer.parseInt(value);
                    } else if (name.equals("REMOTE_USER")) {
                    } else if (name.equals("REQUEST_SCHEME")) {
                        this.scheme = value.toLowerCase();
                    } else if (name.equals("AUTH_TYPE")) {
                        // "basic" and "digest" in any case become "BASIC" and "DIGEST", any other
                        // non-empty value is kept as sent, and an empty value leaves authType
                        // unchanged.
                        if (value != null && !value.equals("")) {
                            if (value.equalsIgnoreCase("basic")) {
                                this.authType = "BASIC";
                            } else if (value.equalsIgnoreCase("digest")) {
                                this.authType = "DIGEST";
                            } else {
                                this.authType = value;
                            }
                        }
                    }
                }
                break;

            case 'X':
                // X : BODY FRAME : HEADER

                // N <tab> value
                pos = str.indexOf("\t");
                if (pos > 0) {
                    String name = str.substring(0, pos);
                    String value = str.substring(pos + 1);
                    // 'X' and 'H' fields are handled the same way: each one adds one header.
                    addHeader(name, value);
                }
                break;

            case 'H':
                // H : HEADER FRAME : HEADER

                // N <tab> value
                pos = str.indexOf("\t");
                if (pos > 0) {
                    String name = str.substring(0, pos);
                    String value = str.substring(pos + 1);
                    addHeader(name, value);
                }
                break;

            case 'C':
                // CONTEXT PATH : context-path
                contextPath = str.substring(0, str.length() - 1);
                contextPath = contextPath.trim();

                break;

            case 'R':
                // REQEUST URI : request-uri
                int indexQ = str.indexOf("?");
                int rLen = str.length();
                if (indexQ > -1 && indexQ < rLen) {
                    requestURI = str.substring(0, indexQ);
                    queryString = str.substring(indexQ + 1, rLen);
                } else {
                    requestURI = str;
                }

                break;

            case 'M':
                // METHOD : method
                method = str;

                break;

            case 'P':
                // PROTOCOL : protocol

                protocol = str;
                break;

            case 'Q':
                // scheme
                scheme = str.toLowerCase();
                break;

            case 'S':
                // SERVER_NAME
                if (str != null && str.indexOf(".") > 0)
                    serverName = str;
                break;

            case 'V':
                // SERVER PORT : server port

                try {
                    // Unlike SERVER_PORT in 'E' fields, a port that cannot be parsed is ignored
                    // here and serverPort keeps its earlier value.
                    serverPort = Integer.parseInt(str);
                } catch (Exception e) {
                }

                break;

            default:
                // An unknown field id fails the whole request instead of being skipped.
                throw new IOException(
                    ErrorMsgManager.getLocalizedString(9763, new String[] {new Byte(id).toString()}));
            }

        }

        if (mark > httpHeaderSize) {
            throw new IOException(ErrorMsgManager.getLocalizedString(9764));
        }

        requestURI = encodeRequestURI(requestURI);

        // With no context path from the fields, the context is looked up from the encoded URI and
        // its path is adopted; if nothing matches, context stays null and contextPath stays empty.
        if (contextPath.length() == 0) {
            context = contextGroup
                .getContextByPath(getServerName(), requestURI);
            if (context != null) {
                contextPath = context.getContextPath();
            }
        } else {
            context = contextGroup
                .getContextByPath(getServerName(), contextPath);
        }

        if (logger.isLoggable(JeusMessage_WebContainer1._2401_LEVEL)) {
            StringBuffer buff = new StringBuffer();
            buff.append("\theader length  : ").append(httpHeaderSize).append(
                StringUtil.lineSeparator);
            buff.append("\tcontent length : ").append(contentLength).append(
                StringUtil.lineSeparator);
            buff.append("\tcontent type   : ").append(getContentType()).append(
                StringUtil.lineSeparator);
            buff.append("\tserver name    : ").append(getServerName()).append(
                StringUtil.lineSeparator);
            buff.append("\trequest uri    : ").append(requestURI).append(
                StringUtil.lineSeparator);
            buff.append("\tquery string   : ").append(queryString).append(
                StringUtil.lineSeparator);
            buff.append("\tmethod         : ").append(method).append(
                StringUtil.lineSeparator);
            buff.append("\tprotocol       : ").append(protocol).append(
                StringUtil.lineSeparator);
            buff.append("\tcontext path   : ").append(contextPath).append(
                StringUtil.lineSeparator);
            buff.append("\tcontext name   : ").append(context == null ? null : context.getContextName())
                .append(StringUtil.lineSeparator);
            buff.append("\t>>>>>>>>>>>>>>>>>>> request parse end ").append(
                Thread.currentThread().getName()).append(
                StringUtil.lineSeparator);
            logger.log(JeusMessage_WebContainer1._2401_LEVEL, JeusMessage_WebContainer1._2401,
                buff.toString());
        }

        return webtobMessageType;
    }

    /**
     * Reads exactly 96 bytes and takes 4-byte big-endian ints at offsets 0, 4, 16, 20, 24, 28, 32,
     * 84, 88 and 92. The magic value at offset 0 must be 9999. It is checked only after every
     * field is assigned, so a rejected header still leaves its values in the fields.
     */
    private void parseWebtobHeader() throws IOException {

        // read http gw header
        byte[] header = new byte[96];
        int size = in.readFully(header, 0, 96);

        // verify header size
        if (size < 96) {
            throw new IOException(ErrorMsgManager.getLocalizedString(9765,
                String.valueOf(size)));
        }

        startTime = System.currentTimeMillis();

        // parse headers
        int magic = byteArrayToInt(header, 0);
        webtobQcount = byteArrayToInt(header, 20);
        webtobBodySize = byteArrayToInt(header, 84);
        webtobMessageType = byteArrayToInt(header, 16);

        webtobSequenceNumber = byteArrayToInt(header, 4);
        webtobClientId = byteArrayToInt(header, 24);
        webtobEtc = byteArrayToInt(header, 28);

        webtobSvciFlags = byteArrayToInt(header, 88);
        webtobSvciCd = byteArrayToInt(header, 92);

        contentLength = byteArrayToInt(header, 32);

        // verify magic
        if (magic != 9999) {
            throw new IOException(ErrorMsgManager.getLocalizedString(9766,
                new String[] {String.valueOf(magic)}));
        }

    }

    /**
     * Reads four bytes as an unsigned big-endian int; negative bytes are shifted up by 256. For
     * example 00 00 01 FF: FF is -1 and becomes 255, giving 256 + 255 = 511.
     */
    private int byteArrayToInt(byte[] array, int offset) {
        int ch1, ch2, ch3, ch4;
        ch1 = (array[offset] >= 0) ? (int) array[offset] : 256 + array[offset];
        ch2 = (array[offset + 1] >= 0) ? (int) array[offset + 1] : 256 + array[offset + 1];
        ch3 = (array[offset + 2] >= 0) ? (int) array[offset + 2] : 256 + array[offset + 2];
        ch4 = (array[offset + 3] >= 0) ? (int) array[offset + 3] : 256 + array[offset + 3];
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4);
    }

    public int getWebtobSequenceNumber() {
        return this.webtobSequenceNumber;
    }

    public int getWebtobClientId() {
        return this.webtobClientId;
    }

    public int getWebtobSvciFlags() {
        return this.webtobSvciFlags;
    }

    public int getWebtobEtc() {
        return this.webtobEtc;
    }

    public int getWebtobSvciCd() {
        return this.webtobSvciCd;
    }

    public TmaxHeader getTmaxHeader() {
        return tmaxHeader;
    }

    /**
     * In gateway mode leftover body data goes through clearPostData; otherwise the body is read in
     * through getBody unless it is already cached.
     */
    public final void clearPostData2() throws IOException {
        if( isHttpGW )
            clearPostData();
        else {
            if ( body != null ) return; // there is a cached data.
            getBody();
        }
    }

    /**
     * Drops the raw header and the cached body before the parent's reset, so a reused request
     * object does not carry them into the next message.
     */
    public void clearing() {
        this.header = null;
        this.body = null;
        super.clearing();
    }

    public String getRequestInfo() {
        String servletName = "unknown";
        if (wrapper != null) {
            servletName = wrapper.getClassName();
        }
        // Reports the servlet class name as "unknown" until a wrapper is assigned.
        return "request from " + getRemoteAddr() + ":" + getRemotePort() + ". servlet = " + servletName
            + ", hdrlen = " + this.headerLength
            + ", bodylen = " + this.contentLength;
    }
}
