/*
 * Builds the HTTP response for one servlet request: it collects status, headers, cookies, content
 * type, locale and character encoding, and sends body bytes into a WebServerOutputStream, either
 * directly or through a ServletOutputStreamWriter wrapped by a ServletPrintWriter. Most mutators
 * do nothing once the response is committed, redirected or running inside an include, or, in
 * J2EE-compatible mode, once contentLength bytes have been produced. sendError, sendRedirect and
 * sendAuthRequest build an HTML page, write it, then flush and close the stream. getResponseHeader
 * packs the collected state, plus any newly created session cookie, into a ResponseHeaderInfo.
 * clearing() and finish() put the per-request fields back to their starting values and finish the
 * stream between requests.
 */
package jeus.servlet.engine;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.engine.io.ResponseHeaderInfo;
import jeus.servlet.engine.io.ServletOutputStreamWriter;
import jeus.servlet.engine.io.ServletPrintWriter;
import jeus.servlet.engine.io.WebServerOutputStream;
import jeus.servlet.jsp2.Jsp2EngineException;
import jeus.servlet.property.WebProperties;
import jeus.servlet.util.CharsetMap;
import jeus.servlet.util.JeusPrintWriter;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer2;

public class HttpServletResponseImpl
        implements HttpServletResponse, Serializable {
    /**
     * One logger shared by all instances; it records rejected negative content lengths and the
     * encoding chosen when a writer is created.
     */
    protected final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.engine");

    /**
     * Charset put into the content type of the built-in error pages; it equals the fallback used
     * when no default response encoding is configured.
     */
    public final static String DEFAULT_HTTP_CHARSET = "ISO-8859-1";
    public final static String LOCALE_DEFAULT = "en";
    public final static byte[] CRLF = {(byte) '\r', (byte) '\n'};

    /**
     * Transient, so it is left out of serialization; it supplies the session-cookie descriptor,
     * the fallback properties, the custom headers and the flag that picks the error-page layout.
     */
    private transient ContextGroup contextGroup = null;
    protected HttpServletRequestImpl request = null;
    /**
     * Maps each header name, stored with the exact case it was given, to an ArrayList of String
     * values. setHeader replaces the list, addHeader appends to it, and concatHeaderValue merges
     * into it; those three lock on this map while they change it.
     */
    private HashMap headers = new HashMap();
    /**
     * Template for the session cookie, built from the descriptor with the placeholder value "0";
     * getResponseHeader fills in the real id and, in some cases, the path.
     */
    private transient Cookie sessionIdCookie;
    /**
     * Cookies in the order addCookie received them, duplicates included; getResponseHeader appends
     * the session cookie after them.
     */
    private Vector userCookies = new Vector();
    private String contentType = null;
    /**
     * When non-null this encoding overrides everything: setContentType and setLocale then leave
     * the encoding alone, and reset/clearing restore it.
     */
    private String forcedResponseEncoding;
    private String defaultResponseEncoding;
    /**
     * Encoding currently applied to the writer and reported by getCharacterEncoding; it changes
     * only when swriter accepts a new encoding.
     */
    private String characterEncoding;
    /**
     * -1 means no length was set; isContentLengthReached skips its check while the value is
     * negative.
     */
    private int contentLength = -1;
    protected int status = SC_OK;
    /**
     * -1 means unset; a positive value takes precedence over status in getAccessLogStatus.
     */
    protected int accessLogStatus = -1;
    private String statusMessage = null;
    private Locale locale;
    protected transient WebServerOutputStream out;
    protected transient ServletOutputStreamWriter swriter = null;
    private transient ServletPrintWriter writer = null;
    /**
     * These two flags keep getOutputStream and getWriter mutually exclusive in J2EE-compatible
     * mode; finish also checks usingWriter before it flushes the writer.
     */
    private boolean usingStream = false;
    private boolean usingWriter = false;
    /**
     * errorSent is reported by errorSent(); isErrorPage stops a second error-page lookup when the
     * error page itself calls sendError.
     */
    protected boolean errorSent = false;
    protected boolean isErrorPage = false;
    /**
     * True when the descriptor gives any cookie path other than "/"; getResponseHeader then keeps
     * that path instead of using the context path.
     */
    private boolean isUserDefinedCookiePath = false;
    protected boolean sendRedirected = false;
    /**
     * Non-null while this response serves an include; nearly every header, status and cookie
     * setter then returns without effect.
     */
    protected IncludedResponse included = null;
    /**
     * Set when a call to setContentType from outside this class changed the encoding; setLocale
     * then no longer rewrites the content type or the encoding.
     */
    private boolean contentTypeSetFlag = false;
    /**
     * Set by setCharacterEncoding; after that, encoding changes that are not enforced (from
     * setLocale or from an internal content type) are ignored.
     */
    private boolean setCharacterEncodingFlag = false;
    /**
     * Set once flushBuffer completes; after that setEncodingInternal and setCharacterEncoding
     * refuse any change, because bytes have already been encoded.
     */
    private boolean flushedBuffer = false;
    /**
     * Static and shared by all responses, and SimpleDateFormat is not synchronized, so
     * setDateHeader and addDateHeader lock on it while formatting.
     */
    private static final SimpleDateFormat sdf =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    static {
        // Formats in GMT, so date 0 becomes "Thu, 01 Jan 1970 00:00:00 GMT" whatever the server's
        // own zone is.
        TimeZone tz = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(tz);
    }

    /**
     * Uses the same stream for both output paths and picks the starting encoding: a forced
     * encoding wins, otherwise the configured default, otherwise ISO-8859-1. Example: forced null
     * and default null gives characterEncoding "ISO-8859-1".
     */
    public HttpServletResponseImpl(ContextGroup ctxGroup, WebServerOutputStream out) {
        this.contextGroup = ctxGroup;

        this.out = out;
        // Builds the character path over the same stream, so writer output and stream output end
        // up in one buffer.
        this.swriter = new ServletOutputStreamWriter(this.out);

        this.forcedResponseEncoding = ctxGroup.getForcedResponseEncoding();
        this.defaultResponseEncoding = ctxGroup.getDefaultResponseEncoding();
        if (this.defaultResponseEncoding == null) {
            // set default response encoding as ISO-8859-1(RFC2616 default)
            this.defaultResponseEncoding = "ISO-8859-1";
        }

        if (this.forcedResponseEncoding != null) {
            this.characterEncoding = this.forcedResponseEncoding;
        } else {
            this.characterEncoding = this.defaultResponseEncoding;
        }
        this.contentType = null;
        // Starts from the JVM default locale; setLocale may replace it later.
        this.locale = getDefaultLocale();

        // Must run after contextGroup is assigned, because the cookie settings come from its
        // descriptor.
        this.initSessionIdCookie();
    }

    /**
     * Builds the session cookie: the name comes from getJsessionid, and version, optional domain,
     * path, max-age and secure flag come from the descriptor. clearing calls it again because
     * getResponseHeader changes the cookie's value and path during a request. The descriptor's
     * cookie path must be non-null.
     */
    private void initSessionIdCookie() {

        ResponseHeaderDescriptor rhDesc = contextGroup.getContextGroupDescriptor().getResponseHeaderDescriptor();
        sessionIdCookie = new Cookie(rhDesc.getJsessionid(), "0");
        sessionIdCookie.setVersion(rhDesc.getCookieVersion());
        String domain = rhDesc.getCookieDomain();
        if (domain != null) {
            sessionIdCookie.setDomain(domain);
        }
        String cookiePath = rhDesc.getCookiePath();
        if (!cookiePath.equals("/")) {
            isUserDefinedCookiePath = true;
        }
        sessionIdCookie.setPath(cookiePath);
        sessionIdCookie.setMaxAge(rhDesc.getCookieMaxAge());
        sessionIdCookie.setSecure(rhDesc.getCookieSecure());
    }

    /**
     * Kept for the workers that announce whether a resource (static file) servlet will answer.
     * The output stream chooses its adaptor on the first write of the response, from the
     * request's protocol and method, so there is nothing to choose ahead.
     */
    public void selectOutputAdaptor(boolean resourceServlet) {
    }

    /**
     * Points the stream at the socket's output. Any IOException from the socket comes out as a new
     * IOException carrying a localized message.
     */
    public void setSocket(Socket soc) throws IOException {
        try {
            OutputStream os = soc.getOutputStream();
            this.out.setOutputStream(os);
        } catch (IOException ioe) {
            String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3424);
            throw new IOException(msg);
        }
    }

    public void setRequest(HttpServletRequestImpl request) {
        this.request = request;
    }

    HttpServletRequestImpl getRequest() {
        return request;
    }

    public int getStatus() {
        return status;
    }

    public int getContentLength() {
        return this.contentLength;
    }

    IncludedResponse getIncludedResponse() {
        return this.included;
    }

    void setIncludedResponse(IncludedResponse value) {
        this.included = value;
    }

    void setJspErrorPageForwarded() {
        // Changes only the status the access log reports; the status sent to the client stays as
        // it was.
        this.accessLogStatus = 500; // set 500(Internal Server Error)
    }

    public int getAccessLogStatus() {
        // Example: after sendError(404) accessLogStatus is 404 and is returned; after clearing it
        // is -1, so the current status is returned.
        return (accessLogStatus > 0) ? accessLogStatus : status;
    }

    /**
     * Silently ignored inside an include, after a redirect, once committed, or when the content
     * length has been reached. CR and LF in the name and value become spaces, so "a\r\nb" is
     * stored as "a  b". The new single-value list replaces every earlier value stored under
     * exactly the same name.
     */
    public void setHeader(String name, String value) {
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?
        if (isContentLengthReached()) return; // in J2EE mode only
        name = stripLineBreaks(name);
        value = stripLineBreaks(value);
        ArrayList values = new ArrayList();
        values.add(value);
        synchronized (headers) {
            headers.put(name, values);
        }
    }

    /**
     * Formats the date with the shared GMT format and hands it to setHeader, which checks its own
     * guards again, including the content-length check.
     */
    public void setDateHeader(String name, long date) {
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?

        String dateValue;
        synchronized (sdf) {
            dateValue = sdf.format(new Date(date));
        }

        setHeader(name, dateValue);
    }

    /**
     * Appends to the list under exactly the same name, or creates a one-element list; headers that
     * differ only in case are kept apart.
     */
    public void addHeader(String name, String value) {
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?
        if (isContentLengthReached()) return; // in J2EE mode only
        name = stripLineBreaks(name);
        value = stripLineBreaks(value);

        synchronized (headers) {
            ArrayList values = (ArrayList) headers.get(name);

            if (values != null) {
                values.add(value);
                headers.put(name, values);
            } else {
                values = new ArrayList();
                values.add(value);
                headers.put(name, values);
            }
        }

    }

    /**
     * Unlike setHeader, this method does not check for an include, a redirect or a commit; it
     * checks only the content length. When values already exist, only the first one survives,
     * joined to the new value with ", ". Example: existing ["a","b"] and value "c" give ["a, c"].
     */
    public void concatHeaderValue(String name, String value) {
        if (isContentLengthReached()) return; // in J2EE mode only
        name = stripLineBreaks(name);
        value = stripLineBreaks(value);
        synchronized (headers) {
            ArrayList values = (ArrayList) headers.get(name);

            if (values == null) {
                values = new ArrayList();
                values.add(value);
                headers.put(name, values);
            } else {
                // only the first value is kept and joined with the new one
                String oldValue = null;
                // An empty existing list leaves oldValue null, so the new value is stored on its
                // own.
                if (values.size() > 0) {
                    oldValue = (String) values.get(0);
                }
                values = new ArrayList();
                if (oldValue != null) {
                    String newValue = new StringBuffer().append(oldValue).append(", ").append(value).toString();
                    values.add(newValue);
                    headers.put(name, values);
                } else {
                    values.add(value);
                    headers.put(name, values);
                }
            }
        }
    }

    /**
     * Same pattern as setDateHeader, but appends through addHeader instead of replacing the value.
     */
    public void addDateHeader(String name, long date) {
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?

        String dateValue;
        synchronized (sdf) {
            dateValue = sdf.format(new Date(date));
        }

        addHeader(name, dateValue);
    }

    /**
     * The int is turned into text by concatenation, so 42 is stored as "42" under setHeader's
     * rules.
     */
    public void setIntHeader(String name, int value) {
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?
        setHeader(name, "" + value);
    }

    public void addIntHeader(String name, int value) {
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?
        addHeader(name, "" + value);
    }

    /**
     * Compares names without regard to case over a Hashtable copy of the map, so the loop never
     * walks the live map while other code changes it. Example: a stored "Content-Type" matches a
     * query for "content-type".
     */
    public boolean containsHeader(String name) {
        Enumeration keys = new Hashtable(headers).keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.toLowerCase().equals(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the exact-case name and does not check for a commit, an include or a redirect.
     */
    void removeHeader(String name) {
        if (isContentLengthReached()) return; // in J2EE mode only
        headers.remove(name);
    }

    /**
     * Returns the same instance when there is no CR or LF; otherwise each such character becomes a
     * space, so the length stays the same.
     */
    private static String stripLineBreaks(String value) {
        if (value == null || (value.indexOf('\r') < 0 && value.indexOf('\n') < 0)) {
            return value;
        }
        return value.replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * Clearing statusMessage makes getStatusLine fall back to the standard reason phrase for the
     * new code.
     */
    public void setStatus(int status) {
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?
        if (isContentLengthReached()) return; // in J2EE mode only
        this.status = status;
        this.statusMessage = null;
    }

    /**
     * Unlike setStatus(int), this overload does not check isCommitted. The message goes into the
     * status line, so CR and LF are replaced.
     */
    public void setStatus(int sc, String msg) {
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isContentLengthReached()) return; // in J2EE mode only
        this.status = sc;
        this.statusMessage = stripLineBreaks(msg);
    }

    public void addCookie(Cookie cookie) {
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?
        if (isContentLengthReached()) return; // in J2EE mode only
        userCookies.addElement(cookie);
    }

    /**
     * Adds ";jsessionid=<id>" only when a session exists, the URL points at this server, and
     * either rewriting is forced or the session id did not arrive in a cookie. The segment goes
     * before whichever of '?' and '#' comes first. Example: "a.jsp?x=1#top" with id S becomes
     * "a.jsp;jsessionid=S?x=1#top".
     */
    public String encodeURL(String url) {
        HttpSession session = request.getSession(false);
        if (url != null && session != null && !isForeignURL(url)
                && (request.forceURLRewriting() || !request.isRequestedSessionIdFromCookie())) {
            String sessId = session.getId();
            String appended = new StringBuffer().append(";jsessionid=").append(sessId).toString();
            int question = url.indexOf("?");
            int hash = url.indexOf("#");
            // When '#' comes before '?', or there is no '?', the fragment marks where the path
            // ends.
            if (hash >= 0 && (question < 0 || hash < question)) {
                question = hash;
            }
            String path = url;
            String query = "";
            if (question >= 0) {
                path = url.substring(0, question);
                query = url.substring(question);
            }
            StringBuffer sb = new StringBuffer(path);
            sb.append(appended);
            sb.append(query);
            return sb.toString();
        }
        return url;
    }

    /**
     * A URL without "://" that does not start with "//" counts as local. A protocol-relative URL
     * takes the request's scheme. Otherwise the host is compared with the server name, ignoring
     * case; the port is not compared. A URL that cannot be parsed counts as local, so it gets
     * rewritten.
     */
    private boolean isForeignURL(String url) {
        if (url.startsWith("//")) {
            url = request.getScheme() + ":" + url;
        } else if (url.indexOf("://") < 0) {
            return false;
        }
        try {
            String host = new URL(url).getHost();
            return !host.equalsIgnoreCase(request.getServerName());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Older spelling; gives the same result as encodeURL.
     */
    public String encodeUrl(String url) {
        return encodeURL(url);
    }

    /**
     * Redirect URLs follow exactly the same rewriting rule as ordinary links.
     */
    public String encodeRedirectURL(String url) {
        return encodeURL(url);
    }

    public String encodeRedirectUrl(String location) {
        return encodeRedirectURL(location);
    }

    public String getCharacterEncoding() {
        return this.characterEncoding;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Ignored once getWriter has been called or the buffer has been flushed. The encoding is set
     * as enforced, then the charset in the content type is rewritten. Example: "text/html;
     * charset=EUC-KR" with "UTF-8" becomes "text/html;charset=UTF-8". Only the exact spellings
     * ";charset=" and "; charset=" are found; a content type without them stays unchanged.
     */
    public void setCharacterEncoding(String charset) {
        // MUST be used before getWriter and before the buffer is flushed
        if ((usingWriter || flushedBuffer)) {
            return;
        }

        setEncodingInternal(charset, true);

        if (contentType != null) {
            String _previous = contentType;
            int _pos = contentType.indexOf(";charset=");
            if (_pos < 0) {
                _pos = contentType.indexOf("; charset=");
            }
            if (_pos >= 0) {
                this.contentType = new StringBuffer().append(this.contentType.substring(0, _pos)).append(";charset=").append(charset).toString();
                // The Content-Type header is sent again only if the rewrite actually changed the
                // text, ignoring case.
                if (_previous.equalsIgnoreCase(this.contentType) == false) {
                    setHeader("Content-Type", this.contentType);
                }
            }
        } else {
            WebProperties props = this.getContextProperties();
            // With no content type yet, one is built from the context's default type plus the
            // charset, and the header is set at once.
            this.contentType = new StringBuffer().append(props.DEFAULT_CONTENT_TYPE.value).append(";charset=").append(charset).toString();
            setHeader("Content-Type", this.contentType);
        }
        setCharacterEncodingFlag = true;
    }

    public void setContentType(String contentType) {
        setContentType(contentType, false);
    }

    /**
     * Stores the type and extracts its charset; a forced encoding blocks the change. An internal
     * call (from setLocale) changes the encoding only if setCharacterEncoding was never called. An
     * external call enforces the encoding and sets contentTypeSetFlag if the encoding really
     * changed. Content-Type is set through setHeader in every case.
     */
    private void setContentType(String contentType, boolean _internal) {
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?
        if (isContentLengthReached()) return; // in J2EE mode only

        this.contentType = contentType;

        String encoding = RequestUtil.getCharsetFromContentType(contentType);

        if ((encoding != null) && (forcedResponseEncoding == null)) {
            if (_internal == true) { // found encoding for internal purpose
                setEncodingInternal(encoding, false);
            } else {
                String _beforeCharEncoding = this.characterEncoding;
                setEncodingInternal(encoding, true);
                // Example: before "ISO-8859-1", new type "text/html;charset=UTF-8", so the
                // encoding changes and the flag is set; a charset equal to the old one, ignoring
                // case, leaves the flag unset.
                if ((_beforeCharEncoding != null && _beforeCharEncoding.equalsIgnoreCase(this.characterEncoding) == false)
                        || (_beforeCharEncoding == null && this.characterEncoding != null)) {
                    contentTypeSetFlag = true;
                }
            }
        }

        this.setHeader("Content-Type", contentType);
    }

    /**
     * Does nothing after a flush, and does nothing for a change that is not enforced once
     * setCharacterEncoding has been called. characterEncoding is updated only after swriter
     * accepts the encoding; an exception is swallowed, so an unsupported name leaves the previous
     * encoding in place.
     */
    private void setEncodingInternal(String encoding, boolean _enforce) {
        if (flushedBuffer) {
            return;
        }

        if ((_enforce == false) && (setCharacterEncodingFlag == true)) {
            return;
        }

        try {
            swriter.setEncoding(encoding);
            this.characterEncoding = encoding;
        } catch (Exception e) {
        }
    }

    // If the content is already committed, then the method has no effect.
    public void setContentLength(int contentLength) {
        // A negative length is logged and ignored. At FINE the log includes an exception to give a
        // stack trace; at INFO only the value is logged.
        if (contentLength < 0) {
            // set number less than zero will be ignored
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, JeusMessage_WebContainer2._3610,
                        new Integer(contentLength), new IllegalArgumentException("Invalid argument value in ServletResponse.setContentLength()"));
            } else if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, JeusMessage_WebContainer2._3610,
                        new Integer(contentLength));
            }
            return;
        }

        // for a included response
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?
        if (isContentLengthReached()) return; // in J2EE mode only

        // The stored value is what isContentLengthReached measures output against, and
        // getResponseHeader passes it on.
        this.contentLength = contentLength;
        setHeader("Content-Length", new Integer(contentLength).toString());
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Besides the usual guards, this is ignored when a forced encoding exists or loc is null. The
     * locale is stored even when a writer is in use, but then the content type and
     * Content-Language are not changed. Example: Locale.FRANCE gives Content-Language "fr-FR", and
     * a locale with only a language gives just "fr".
     */
    public void setLocale(Locale loc) {
        // for a included response
        if (included != null) return; // TODO: ignore
        if (sendRedirected) return; // TODO: check specification
        if (isCommitted()) return; // TODO: what should I do?
        if (contextGroup.getForcedResponseEncoding() != null) return;
        if (loc == null) return;
        if (isCommitted()) return;
        if (isContentLengthReached()) return; // in J2EE mode only

        locale = loc;
        if (usingWriter) return;
        String contentLanguage = loc.getCountry().length() > 0
                ? new StringBuffer().append(loc.getLanguage()).append("-").append(loc.getCountry()).toString()
                : loc.getLanguage();
        // The locale may only decide the content type and encoding when the application did not
        // pick a charset through setContentType.
        if (contentTypeSetFlag == false) {
            // find(modify) content type and response encoding
            String newType = getLocalizedContentType(contentType, loc);
            // Order matters: the internal setContentType may apply the charset from CharsetMap,
            // then setLocaleEncoding may override it with the context's mapping. Neither is
            // enforced, so both yield to an earlier setCharacterEncoding.
            setContentType(newType, true);
            setLocaleEncoding(loc);
        }
        setHeader("Content-Language", contentLanguage);
    }

    // in J2EE mode only
    private boolean isContentLengthReached() {
        WebProperties props = this.getContextProperties();
        if (props.J2EE_COMPATIBLE.value == false) {
            return false;
        }
        if (contentLength < 0) {
            return false;
        }

        int count = 0;
        if (writer != null) {
            count = writer.getCharCount();
        }
        count += out.getContentCount();

        if (count >= contentLength) {
            return true;
        } else {
            return false;
        }
    }

    // Container must find response encoding by looking at Locale object in user's inquiry.
    private void setLocaleEncoding(Locale loc) {
        // Asks the context for an encoding by language and by full locale string (for example "fr"
        // and "fr_FR"). If there is no context or no mapping, the encoding stays unchanged.
        Context context = this.request.getContext();
        if (context == null) {
            return;
        }

        String _encoding = context.getEncoding(loc.getLanguage(), loc.toString());
        if (_encoding == null) {
            return;
        }

        setEncodingInternal(_encoding, false);
    }

    /**
     * A null type falls back to the context's default type. Everything from the first ';' is
     * removed, which drops every parameter, not just the charset. Then "; charset=" plus the
     * CharsetMap charset is appended if one exists. Example: "text/html;charset=UTF-8" with a
     * mapped charset X gives "text/html; charset=X".
     */
    private String getLocalizedContentType(String type, Locale loc) {
        if (type == null) {
            WebProperties props = this.getContextProperties();
            type = props.DEFAULT_CONTENT_TYPE.value;
        }

        // remove ";charset={encoding}" if it exists.
        int semi = type.indexOf(";");
        if (semi != -1) {
            type = type.substring(0, semi);
        }
        // local encoding 을 전혀 얻지 못한 경우를 고려, charset 을 얻어서만 사용한다.
        String charset = CharsetMap.getCharset(loc);
        if (charset != null) {
            type = new StringBuffer().append(type).append("; charset=").append(charset).toString();
        }
        return type;
    }

    public int getBufferSize() {
        return out.getBufferSize();
    }

    public void setBufferSize(int size)
            throws IllegalStateException {
        // Inside an include the request is ignored; once committed it throws, because buffered
        // output can no longer be resized.
        if (included != null)
            return;
        if (isCommitted()) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3472));
        }
        out.setBufferSize(size);

    }

    /**
     * Does nothing after a redirect. The writer's buffer is pushed into the stream first, then the
     * stream is force-flushed, so characters reach the output before the flush.
     */
    public void flushBuffer()
            throws IOException {
        if (sendRedirected) {
            return;
        }

        //flush ServletOutputStreamWriter -> DelayedWriter
        swriter.flushBuffer();

        // come here regardless of using OutputStream or Writer
        out.forceFlush(); //flush DelayedWriter -> MainOutputStream

        // set the flag after all underlying buffers are flushed
        this.flushedBuffer = true;
    }

    /**
     * These two calls bracket a forward and leave the flush handling to the stream.
     */
    final void beginForwardFlush() {
        this.out.beginForwardFlush();
    }

    final void endForwardFlush() {
        this.out.endForwardFlush();
    }

    /**
     * Commit state is owned by the stream; this class never keeps its own copy.
     */
    public boolean isCommitted() {
        return out.isCommitted();
    }


    /**
     * Throws once committed. It clears cookies, headers, content type, length, status and message,
     * and restores the default locale and the forced or default encoding. It does not reset the
     * usingWriter/usingStream, setCharacterEncodingFlag, contentTypeSetFlag or flushedBuffer
     * flags.
     */
    public void reset()
            throws IllegalStateException {
        if (included != null) return; // TODO: ignore
        if (isCommitted()) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3473));
        }
        userCookies.removeAllElements();
        this.contentType = null;
        this.locale = getDefaultLocale();

        if (forcedResponseEncoding != null) {
            this.characterEncoding = forcedResponseEncoding;
        } else {
            this.characterEncoding = defaultResponseEncoding;
        }
        this.contentLength = -1;
        this.status = SC_OK;
        this.statusMessage = null;
        this.headers.clear();

        // 종국적으로 WebServerOutputStream 에서 처리한다...
        out.reset();
        // An IOException while clearing the writer buffer is swallowed; the stream has already
        // been reset.
        try {
            swriter.clear();
        } catch (IOException ioe) {
        }
    }

    private static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /**
     * Unlike reset, this does not check for an include and keeps headers, status and cookies; only
     * buffered body data in the writer and the stream is discarded.
     */
    public void resetBuffer()
            throws IllegalStateException {
        if (isCommitted()) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3452));
        }

        try {
            swriter.clear();
        } catch (IOException ioe) {
        }

        out.resetContent();
    }

    private ServletOutputStream getUnderlyingStream() {
        return out;
    }

    /**
     * Throws only in J2EE-compatible mode after getWriter; otherwise both output paths may be
     * used. Each call returns the same stream object.
     */
    public ServletOutputStream getOutputStream() {
        WebProperties props = this.getContextProperties();
        if ((props.J2EE_COMPATIBLE.value == true) && (usingWriter == true)) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3426));
        }
        usingStream = true;
        return getUnderlyingStream();
    }

    /**
     * Creates a new ServletPrintWriter over the shared swriter. A null or "Default" encoding means
     * the platform default (setEncoding(null)). An unsupported Latin-1 name falls back to null;
     * any other unsupported name tries ISO-8859-1 and then null. out.setUsingWriter then registers
     * swriter with the stream.
     */
    private PrintWriter getUnderlyingWriter()
            throws IOException {
        String encoding = getCharacterEncoding();
        writer = new ServletPrintWriter(swriter);
        if (logger.isLoggable(JeusMessage_WebContainer2._3609_LEVEL)) {
            logger.log(JeusMessage_WebContainer2._3609_LEVEL, JeusMessage_WebContainer2._3609, encoding);
        }
        if (encoding == null || "Default".equals(encoding)) {
            swriter.setEncoding(null); // character encoding was not specified...
        } else {
            try {
                swriter.setEncoding(encoding);
            } catch (UnsupportedEncodingException ex) {
                if (encoding.equals("8859_1") || encoding.equals("ISO-8859-1")) {
                    swriter.setEncoding(null);
                } else {
                    try {
                        // 일단 null을 줬지만, 문제가 있을 것 같다. (가장 일반화되어 있는 ISO-8859-1로 set하자!)
                        swriter.setEncoding("ISO-8859-1");
                    } catch (UnsupportedEncodingException ex2) {
                        swriter.setEncoding(null);
                    }
                }
                // The unsupported name is printed to standard output, not to the logger.
                System.out.println(new StringBuffer().append("Unsupported encoding: ").append(encoding).toString());
            }
        }
        out.setUsingWriter(swriter);
        return writer;
    }

    /**
     * Changing this from outside affects the J2EE-compatible exclusivity check and whether finish
     * flushes the writer.
     */
    public void setUsingWriter(boolean usingWriter) {
        this.usingWriter = usingWriter;
    }

    public PrintWriter getWriter()
            throws IOException {
        // The cached writer is returned before the mode check, so repeated calls always succeed
        // once the first one has.
        if (writer != null)
            return writer;

        WebProperties props = this.getContextProperties();
        if ((props.J2EE_COMPATIBLE.value == true) && (usingStream == true)) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3427));
        }
        usingWriter = true;
        return getUnderlyingWriter();
    }


    public void sendError(int sc)
            throws IOException {
        // Sends the error with no description, so the built-in page has no message table.
        sendError(sc, null);
    }

    // This method sets the status code and clears the buffer like sendRedirect.
    public void sendError(int sc, String msg)
            throws IOException {
        if (included != null) return; // TODO: ignore
        if (isCommitted()) throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3470));

        accessLogStatus = sc;
        errorSent = true;
        status = sc;
        Context context = request.getContext();
        if (context == null) {
            printErrorToBrowser(sc, msg, true);
            flushBuffer();
            close();
            return;
        }

        String path = null;
        // isErrorPage stops the lookup when the error page itself calls sendError, which would
        // otherwise dispatch to it again.
        if (!isErrorPage) {
            path = context.getErrorPage(String.valueOf(sc), null);
        }

        if (path != null) { // in case of error-page specified
            isErrorPage = true;
            RequestDispatcher rd = context.getRequestDispatcher(path);
            // These attributes are set before dispatch so the error page can read them.
            request.setAttribute("jeus.web.DISPATCHER_TYPE",
                    new Integer(1));
            request.setAttribute("jeus.web.DISPATCHER_REQUEST_PATH",
                    ((RequestDispatcherImpl) rd).getPath());
            // Standard servlet error attributes: status code, message and request URI, and the
            // servlet name when an execution wrapper gives one.
            request.setAttribute("javax.servlet.error.status_code",
                    new Integer(sc));
            request.setAttribute("javax.servlet.error.message",
                    msg);
            request.setAttribute("javax.servlet.error.request_uri",
                    request.getRequestURI());
            String servletName = null;
            ExecutionWrapper wrapper = request.getExecutionWrapper();
            if (wrapper != null) {
                servletName = wrapper.getName();
            }
            if (servletName != null) {
                request.setAttribute("javax.servlet.error.servlet_name",
                        servletName);
            }
            try {
                // reset() puts status back to 200, so sc is assigned again before forwarding. A
                // reset on a committed response throws IllegalStateException, which sends control
                // to the include fallback.
                reset();
                status = sc;
                rd.forward(request, this);
            } catch (IllegalStateException ise) {
                try {
                    rd.include(request, this);
                } catch (ServletException se) {
                    printErrorToBrowser(sc, msg, true);
                }
            } catch (ServletException se) {
                printErrorToBrowser(sc, msg, true);
            }
        } else { // in case of error-page is not specified
            printErrorToBrowser(sc, msg, true);
        }
        flushBuffer();
        close();
    }

    /**
     * Same flow as sendError(int, String), but the Throwable is passed to the error-page lookup
     * and shared with the page. For a ServletException that has a root cause, the cause's class,
     * the cause itself and its message are stored; otherwise th and the given msg are stored.
     */
    public void sendError(int sc, String msg, Throwable th)
            throws IOException {
        if (included != null) return; // TODO: ignore
        if (isCommitted()) throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3470));

        accessLogStatus = sc;
        errorSent = true;
        status = sc;
        Context context = request.getContext();
        if (context == null) {
            printErrorToBrowser(sc, msg, th);
            flushBuffer();
            close();
            return;
        }

        String path = null;
        if (!isErrorPage) {
            path = context.getErrorPage(String.valueOf(sc), th);
        }

        if (path != null) {
            isErrorPage = true;
            RequestDispatcher rd = context.getRequestDispatcher(path);
            request.setAttribute("jeus.web.DISPATCHER_TYPE",
                    new Integer(1));
            request.setAttribute("jeus.web.DISPATCHER_REQUEST_PATH",
                    ((RequestDispatcherImpl) rd).getPath());
            request.setAttribute("javax.servlet.error.status_code",
                    new Integer(sc));
            if (th != null) { // share Throwable with the dispatched component
                if (th instanceof ServletException) {
                    Throwable t = ((ServletException) th).getRootCause();
                    if (t != null) { // if root cause exists
                        request.setAttribute("javax.servlet.error.exception_type",
                                t.getClass());
                        request.setAttribute("javax.servlet.error.exception",
                                t);
                        request.setAttribute("javax.servlet.error.message",
                                t.getMessage());
                    } else { // if having no root cause, store throwable directly
                        request.setAttribute("javax.servlet.error.exception_type",
                                th.getClass());
                        request.setAttribute("javax.servlet.error.exception",
                                th);
                        // FIXME: if msg is null?
                        request.setAttribute("javax.servlet.error.message",
                                msg);
                    }
                } else { // if the throwable is not ServletException
                    request.setAttribute("javax.servlet.error.exception_type",
                            th.getClass());
                    request.setAttribute("javax.servlet.error.exception",
                            th);
                    // FIXME: if msg is null?
                    request.setAttribute("javax.servlet.error.message",
                            msg);
                }
            }
            request.setAttribute("javax.servlet.error.request_uri",
                    request.getRequestURI());
            String servletName = null;
            ExecutionWrapper wrapper = request.getExecutionWrapper();
            if (wrapper != null) {
                servletName = wrapper.getName();
            }
            if (servletName != null) {
                request.setAttribute("javax.servlet.error.servlet_name",
                        servletName);
            }
            try {
                reset();
                status = sc;
                rd.forward(request, this);
            } catch (IllegalStateException ise) {
                try {
                    rd.include(request, this);
                } catch (ServletException se) {
                    printErrorToBrowser(sc, msg, th);
                }
            } catch (ServletException se) {
                printErrorToBrowser(sc, msg, th);
            }
        } else { // in case of error-page is not specified
            printErrorToBrowser(sc, msg, th);
        }
        flushBuffer();
        close();
    }

    // showMessage only affects the page printed when printing errors to the browser is disabled
    protected void printErrorToBrowser(int sc, String msg, boolean showMessage)
            throws IOException {
        resetBuffer();
        // Unless a forced encoding is configured, this makes characterEncoding ISO-8859-1, and
        // sendBodyText encodes the page with it.
        setContentType("text/html" + ";charset=" + DEFAULT_HTTP_CHARSET);
        StringBuffer buf = new StringBuffer();
        String statusStr = RequestUtil.getStatusString(sc);
        String title = new StringBuffer().append(sc).append(" ").append(statusStr).toString();
        if (contextGroup.isPrintErrorToBrowser()) {
            buf.append("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\r\n");
            buf.append(new StringBuffer().append("<HTML>\r\n\t<HEAD>\r\n\t\t<TITLE>").append(title).append("</TITLE>\r\n").toString());
            buf.append("<!--style> <H1 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:22px;} H2 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:16px;} H3 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:14px;} BODY {font-family:Courier,Tahoma,Arial,sans-serif;color:black;background-color:white;} B {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;} P {font-family:Courier,Tahoma,Arial,sans-serif;background:white;color:black;font-size:12px;}A {color : black;}A.name {color : black;}HR {color : #525D76;}></style-->\r\n");
            buf.append("\t</HEAD>\r\n");
            buf.append("\t<BODY>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
            buf.append("\t\t<TABLE cellSpacing=\"5\" cellPadding=\"5\" width=\"100%\" bgColor=\"#ffffff\" border=\"0\">\r\n\t\t\t<TR>\r\n\t\t\t\t<TD bgColor=\"#b2b2b2\">\r\n");
            buf.append(new StringBuffer().append("\t\t\t\t\t<STRONG><FONT size=\"5\"><FONT face=\"Courier\">&nbsp; </FONT><FONT face=\"Arial\">HTTP Status&nbsp;<FONT color=\"#6600cc\">:&nbsp;").append(sc).append(" - ").append(title).append("</FONT></FONT></FONT></STRONG>\r\n").toString());
            buf.append("\t\t\t\t</TD>\r\n\t\t\t</TR>\r\n\t\t</TABLE>\r\n");
            buf.append("\t\t<br>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");

            if (msg != null) {
                msg = replaceScriptStart(msg);
                buf.append("\t\t<TABLE cellSpacing=\"5\" cellPadding=\"5\" width=\"100%\" bgColor=\"#ffffff\" border=\"0\">\r\n");
                buf.append("\t\t\t<TR>\r\n\t\t\t\t<TD vAlign=\"top\" align=\"right\" width=\"140\" bgColor=\"#e0e0e0\">\r\n\t\t\t\t\t<P align=\"center\"><FONT face=\"Courier\" color=\"#0a246a\" size=\"4\"><STRONG>Description</STRONG></FONT></P>\r\n\t\t\t\t</TD>\r\n\t\t\t\t<TD bgColor=\"#f0e0e0\">\r\n");
                buf.append(new StringBuffer().append("\t\t\t\t\t<DIV align=\"left\"><PRE><FONT face=Courier size=4>").append(msg).append("</FONT></PRE></DIV>\r\n\t\t\t\t</TD>\r\n\t\t\t</TR>\r\n").toString());
                buf.append("\t\t</TABLE>\r\n");
            }
            buf.append("\t</BODY>\r\n</HTML>");
        } else {
            buf.append("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\r\n");
            buf.append(new StringBuffer().append("<HTML>\r\n\t<HEAD>\r\n\t\t<TITLE>").append(title).append("</TITLE>\r\n").toString());
            buf.append("<!--style> <H1 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:22px;} H2 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:16px;} H3 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:14px;} BODY {font-family:Courier,Tahoma,Arial,sans-serif;color:black;background-color:white;} B {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;} P {font-family:Courier,Tahoma,Arial,sans-serif;background:white;color:black;font-size:12px;}A {color : black;}A.name {color : black;}HR {color : #525D76;}></style-->\r\n");
            buf.append("\t</HEAD>\r\n");
            buf.append("\t<BODY>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
            buf.append(new StringBuffer().append("\t\t<H1>").append(statusStr).append("</H1>\r\n").toString());

            if (showMessage) {
                buf.append("\t\t<br>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
                if (msg != null) {
                    msg = replaceScriptStart(msg);
                    buf.append("\t\t<TABLE cellSpacing=\"5\" cellPadding=\"5\" width=\"100%\" bgColor=\"#ffffff\" border=\"0\">\r\n");
                    buf.append("\t\t\t<TR>\r\n\t\t\t\t<TD vAlign=\"top\" align=\"right\" width=\"140\" bgColor=\"#e0e0e0\">\r\n\t\t\t\t\t<P align=\"center\"><FONT face=\"Courier\" color=\"#0a246a\" size=\"4\"><STRONG>Description</STRONG></FONT></P>\r\n\t\t\t\t</TD>\r\n\t\t\t\t<TD bgColor=\"#f0e0e0\">\r\n");
                    buf.append(new StringBuffer().append("\t\t\t\t\t<DIV align=\"left\"><PRE><FONT face=Courier size=4>").append(msg).append("</FONT></PRE></DIV>\r\n\t\t\t\t</TD>\r\n\t\t\t</TR>\r\n").toString());
                    buf.append("\t\t</TABLE>\r\n");
                }
            }
            buf.append("\t</BODY>\r\n</HTML>");
        }

        // Written as raw bytes, with Content-Length set from the encoded byte count.
        sendBodyText(buf.toString());
    }

    // Prints the exception throwable onto the web browser.
    protected void printErrorToBrowser(int sc, String msg, Throwable th) throws IOException {
        resetBuffer();
        setContentType("text/html" + ";charset=" + DEFAULT_HTTP_CHARSET);
        StringBuffer buf = new StringBuffer();
        String statusStr = RequestUtil.getStatusString(sc);
        String title = new StringBuffer().append(sc).append(" ").append(statusStr).toString();
        if (contextGroup.isPrintErrorToBrowser()) {
            buf.append("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\r\n");
            buf.append(new StringBuffer().append("<HTML>\r\n\t<HEAD>\r\n\t\t<TITLE>").append(title).append("</TITLE>\r\n").toString());
            buf.append("<!--style> <H1 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:22px;} H2 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:16px;} H3 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:14px;} BODY {font-family:Courier,Tahoma,Arial,sans-serif;color:black;background-color:white;} B {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;} P {font-family:Courier,Tahoma,Arial,sans-serif;background:white;color:black;font-size:12px;}A {color : black;}A.name {color : black;}HR {color : #525D76;}></style-->\r\n");
            buf.append("\t</HEAD>\r\n");
            buf.append("\t<BODY>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
            buf.append("\t\t<TABLE cellSpacing=\"5\" cellPadding=\"5\" width=\"100%\" bgColor=\"#ffffff\" border=\"0\">\r\n\t\t\t<TR>\r\n\t\t\t\t<TD bgColor=\"#b2b2b2\">\r\n");
            buf.append(new StringBuffer().append("\t\t\t\t\t<STRONG><FONT size=\"5\"><FONT face=\"Courier\">&nbsp; </FONT><FONT face=\"Arial\">HTTP Status&nbsp;<FONT color=\"#6600cc\">:&nbsp;").append(sc).append(" - ").append(title).append("</FONT></FONT></FONT></STRONG>\r\n").toString());
            buf.append("\t\t\t\t</TD>\r\n\t\t\t</TR>\r\n\t\t</TABLE>\r\n");
            buf.append("\t\t<br>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
            buf.append("\t\t<TABLE cellSpacing=\"5\" cellPadding=\"5\" width=\"100%\" bgColor=\"#ffffff\" border=\"0\">\r\n");
            if (msg != null) {
                msg = replaceScriptStart(msg);
                buf.append("\t\t\t<TR>\r\n\t\t\t\t<TD vAlign=\"top\" align=\"right\" width=\"140\" bgColor=\"#e0e0e0\">\r\n\t\t\t\t\t<P align=\"center\"><FONT face=\"Courier\" color=\"#0a246a\" size=\"4\"><STRONG>Description</STRONG></FONT></P>\r\n\t\t\t\t</TD>\r\n\t\t\t\t<TD bgColor=\"#f0e0e0\">\r\n");
                buf.append(new StringBuffer().append("\t\t\t\t\t<DIV align=\"left\"><PRE><FONT face=Courier size=4>").append(msg).append("</FONT></PRE></DIV>\r\n\t\t\t\t</TD>\r\n\t\t\t</TR>\r\n").toString());
            }
            sendErrorText(buf.toString(), th);
        } else {
            buf.append("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\r\n");
            buf.append(new StringBuffer().append("<HTML>\r\n\t<HEAD>\r\n\t\t<TITLE>").append(title).append("</TITLE>\r\n").toString());
            buf.append("<!--style> <H1 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:22px;} H2 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:16px;} H3 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:14px;} BODY {font-family:Courier,Tahoma,Arial,sans-serif;color:black;background-color:white;} B {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;} P {font-family:Courier,Tahoma,Arial,sans-serif;background:white;color:black;font-size:12px;}A {color : black;}A.name {color : black;}HR {color : #525D76;}></style-->\r\n");
            buf.append("\t</HEAD>\r\n");
            buf.append("\t<BODY>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
            buf.append(new StringBuffer().append("\t\t<H1>").append(statusStr).append("</H1>\r\n").toString());
            buf.append("\t\t<br>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
            buf.append("\t</BODY>\r\n</HTML>");
            sendBodyText(buf.toString());
        }
    }

    /**
     * reset() throws if committed. The Basic challenge puts resname into the realm without
     * escaping, but setHeader still replaces CR/LF. The page follows the same two layouts as
     * printErrorToBrowser; the plain layout also shows msg when present. The response is then
     * flushed and closed.
     */
    public void sendAuthRequest(int sc, String resname, String msg)
            throws IOException {
        reset();
        status = sc;
        StringBuffer buf = new StringBuffer();
        String statusStr = RequestUtil.getStatusString(sc);
        String title = new StringBuffer().append(sc).append(" ").append(statusStr).toString();
        // This content type has no charset, so the encoding stays the forced or default one that
        // reset restored.
        setContentType("text/html");
        setHeader("WWW-Authenticate", new StringBuffer().append("Basic realm=\"").append(resname).append("\"").toString());
        if (contextGroup.isPrintErrorToBrowser()) {
            buf.append("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\r\n");
            buf.append(new StringBuffer().append("<HTML>\r\n\t<HEAD>\r\n\t\t<TITLE>").append(title).append("</TITLE>\r\n").toString());
            buf.append("<!--style> <H1 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:22px;} H2 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:16px;} H3 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:14px;} BODY {font-family:Courier,Tahoma,Arial,sans-serif;color:black;background-color:white;} B {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;} P {font-family:Courier,Tahoma,Arial,sans-serif;background:white;color:black;font-size:12px;}A {color : black;}A.name {color : black;}HR {color : #525D76;}></style-->\r\n");
            buf.append("\t</HEAD>\r\n");
            buf.append("\t<BODY>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
            buf.append("\t\t<TABLE cellSpacing=\"5\" cellPadding=\"5\" width=\"100%\" bgColor=\"#ffffff\" border=\"0\">\r\n\t\t\t<TR>\r\n\t\t\t\t<TD bgColor=\"#b2b2b2\">\r\n");
            buf.append(new StringBuffer().append("\t\t\t\t\t<STRONG><FONT size=\"5\"><FONT face=\"Courier\">&nbsp; </FONT><FONT face=\"Arial\">HTTP Status&nbsp;<FONT color=\"#6600cc\">:&nbsp;").append(sc).append(" - ").append(title).append("</FONT></FONT></FONT></STRONG>\r\n").toString());
            buf.append("\t\t\t\t</TD>\r\n\t\t\t</TR>\r\n\t\t</TABLE>\r\n");
            buf.append("\t\t<br>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
            if (msg != null) {
                msg = replaceScriptStart(msg);
                buf.append("\t\t<TABLE cellSpacing=\"5\" cellPadding=\"5\" width=\"100%\" bgColor=\"#ffffff\" border=\"0\">\r\n");
                buf.append("\t\t\t<TR>\r\n\t\t\t\t<TD vAlign=\"top\" align=\"right\" width=\"140\" bgColor=\"#e0e0e0\">\r\n\t\t\t\t\t<P align=\"center\"><FONT face=\"Courier\" color=\"#0a246a\" size=\"4\"><STRONG>Description</STRONG></FONT></P>\r\n\t\t\t\t</TD>\r\n\t\t\t\t<TD bgColor=\"#f0e0e0\">\r\n");
                buf.append(new StringBuffer().append("\t\t\t\t\t<DIV align=\"left\"><PRE><FONT face=Courier size=4>").append(msg).append("</FONT></PRE></DIV>\r\n\t\t\t\t</TD>\r\n\t\t\t</TR>\r\n").toString());
                buf.append("\t\t</TABLE>\r\n");
            }
            buf.append("\t</BODY>\r\n</HTML>");
        } else {
            buf.append("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\r\n");
            buf.append(new StringBuffer().append("<HTML>\r\n\t<HEAD>\r\n\t\t<TITLE>").append(title).append("</TITLE>\r\n").toString());
            buf.append("<!--style> <H1 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:22px;} H2 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:16px;} H3 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:14px;} BODY {font-family:Courier,Tahoma,Arial,sans-serif;color:black;background-color:white;} B {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;} P {font-family:Courier,Tahoma,Arial,sans-serif;background:white;color:black;font-size:12px;}A {color : black;}A.name {color : black;}HR {color : #525D76;}></style-->\r\n");
            buf.append("\t</HEAD>\r\n");
            buf.append("\t<BODY>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
            buf.append(new StringBuffer().append("\t\t<H1>").append(statusStr).append("</H1>\r\n").toString());
            buf.append("\t\t<br>\r\n\t\t<hr align=\"center\" noShade>\r\n\t\t<br>\r\n");
            if (msg != null) {
                msg = replaceScriptStart(msg);
                buf.append("\t\t<TABLE cellSpacing=\"5\" cellPadding=\"5\" width=\"100%\" bgColor=\"#ffffff\" border=\"0\">\r\n");
                buf.append("\t\t\t<TR>\r\n\t\t\t\t<TD vAlign=\"top\" align=\"right\" width=\"140\" bgColor=\"#e0e0e0\">\r\n\t\t\t\t\t<P align=\"center\"><FONT face=\"Courier\" color=\"#0a246a\" size=\"4\"><STRONG>Description</STRONG></FONT></P>\r\n\t\t\t\t</TD>\r\n\t\t\t\t<TD bgColor=\"#f0e0e0\">\r\n");
                buf.append(new StringBuffer().append("\t\t\t\t\t<DIV align=\"left\"><PRE><FONT face=Courier size=4>").append(msg).append("</FONT></PRE></DIV>\r\n\t\t\t\t</TD>\r\n\t\t\t</TR>\r\n").toString());
                buf.append("\t\t</TABLE>\r\n");
            }
            buf.append("\t</BODY>\r\n</HTML>");
        }
        sendBodyText(buf.toString());
        flushBuffer();
        close();
    }

    /**
     * A second call is ignored; throws once committed. Buffered output is discarded, then status
     * 302, text/html and an absolute Location are set. sendRedirected is set only after the body
     * is written, because while it is true setStatus, setContentType and setContentLength all
     * return early.
     */
    public void sendRedirect(String location) throws IOException {
        if (sendRedirected) return; // TODO: check specification
        if (included != null) return; // TODO: ignore
        if (isCommitted()) throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3469));
        out.reset();
        try {
            swriter.clear();
        } catch (IOException ioe) {
            throw ioe;
        }
        setStatus(SC_MOVED_TEMPORARILY);
        setContentType("text/html");
        // makeAbsolute is applied before setHeader, so the header and the body link carry the same
        // absolute URL.
        location = makeAbsolute(location);
        setHeader("Location", location);
        StringBuffer buf = new StringBuffer();
        buf.append("<head><title>Document moved</title>");
        buf.append("<!--style> <H1 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:22px;} H2 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:16px;} H3 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:14px;} BODY {font-family:Courier,Tahoma,Arial,sans-serif;color:black;background-color:white;} B {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;} P {font-family:Courier,Tahoma,Arial,sans-serif;background:white;color:black;font-size:12px;}A {color : black;}A.name {color : black;}HR {color : #525D76;}></style-->\r\n");
        buf.append("</head>\r\n");
        buf.append("<body><h1>Document moved</h1>\r\n");
        buf.append("This document has moved <a href=\"");
        // escape the location so it cannot break out of the href attribute
        buf.append(replaceScriptStart(location).replace("\"", "&quot;"));
        buf.append("\">here</a>.<p>\r\n");
        buf.append("</body>\r\n");
        sendBodyText(buf.toString());
        sendRedirected = true;
        flushBuffer();
        close();
    }

    /**
     * Encodes with the current characterEncoding; an unsupported name prints a stack trace and
     * falls back to the platform default. Content-Length is set from the byte count (for example
     * 120 bytes gives "120"), then the bytes go straight to the stream. An IllegalStateException
     * makes it retry through getOutputStream, which may itself throw in J2EE-compatible mode.
     */
    protected void sendBodyText(String s) throws IOException {
        byte[] b = null;
        try {
            b = s.getBytes(getCharacterEncoding());
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace(System.out);
            b = s.getBytes();
        }
        try {
            setContentLength(b.length);
            this.out.write(b);
        } catch (IllegalStateException ise) {
            ServletOutputStream out = getOutputStream();
            out.write(b);
        }
    }

    /**
     * Uses three writers over swriter: sw collects the page, tempsw captures one stack trace at a
     * time, and pw prints the finished page. Each trace has both '<' and '>' escaped. For a
     * ServletException the root cause is added, and for a Jsp2EngineException root its own cause
     * as well. On IllegalStateException the page is rebuilt without that last section and printed
     * through a new writer.
     */
    private void sendErrorText(String s, Throwable t) throws IOException {
        PrintWriter pw = new ServletPrintWriter(swriter);
        JeusPrintWriter sw = new JeusPrintWriter(swriter);
        JeusPrintWriter tempsw = new JeusPrintWriter(swriter);

        try {
            // The encoding is set before any text is written; an unsupported name falls back to
            // the platform default.
            swriter.setEncoding(getCharacterEncoding());
        } catch (UnsupportedEncodingException uee) {
            swriter.setEncoding(null);
        }
        try {
            sw.write(s);
            sw.write("<TR><TD ALIGN=RIGHT VALIGN=TOP BGCOLOR=#F0F0F0><B>error dump</B></TD><TD><PRE>\n");
            t.printStackTrace(tempsw);

            String msg = tempsw.getString();
            msg = replaceScriptStart(msg);
            msg = replaceScriptEnd(msg);

            sw.write(msg);
            // Clearing tempsw after each trace keeps the next trace from repeating the earlier
            // one.
            tempsw.clear();
            sw.write("</PRE></TD></TR>\n");

            if (t instanceof ServletException) {
                Throwable root = ((ServletException) t).getRootCause();
                if (root != null) {
                    sw.write("<TR><TD ALIGN=RIGHT VALIGN=TOP BGCOLOR=#F0F0F0><B>root cause</B></TD><TD><PRE>\n");
                    root.printStackTrace(tempsw);

                    msg = tempsw.getString();
                    msg = replaceScriptStart(msg);
                    msg = replaceScriptEnd(msg);

                    sw.write(msg);
                    tempsw.clear();
                    sw.write("</PRE></TD></TR>\n");
                }
                if (root != null && root instanceof Jsp2EngineException) {
                    Throwable cause = ((Jsp2EngineException) root).getRootCause();
                    if (cause != null) {
                        sw.write("<TR><TD ALIGN=RIGHT VALIGN=TOP BGCOLOR=#F0F0F0><B>cause</B></TD><TD><PRE>\n");
                        cause.printStackTrace(tempsw);

                        msg = tempsw.getString();
                        msg = replaceScriptStart(msg);
                        msg = replaceScriptEnd(msg);

                        sw.write(msg);
                        tempsw.clear();
                        sw.write("</PRE></TD></TR>\n");
                    }
                }
            }
            sw.write("</TABLE>\n");
            sw.write("</BODY></HTML>\n");
            // The whole page is read back from sw and printed once through pw, then flushed.
            msg = sw.getString();

            pw.println(msg);
            pw.flush();
        } catch (IllegalStateException ise) {
            PrintWriter pw2 = new ServletPrintWriter(swriter);
            sw.write(s);
            sw.write("<TR><TD ALIGN=RIGHT VALIGN=TOP BGCOLOR=#F0F0F0><B>error dump</B></TD><TD><PRE>\n");
            t.printStackTrace(tempsw);

            String msg = tempsw.getString();
            msg = replaceScriptStart(msg);
            msg = replaceScriptEnd(msg);

            sw.write(msg);
            tempsw.clear();
            sw.write("</PRE></TD></TR>\n");
            if (t instanceof ServletException) {
                Throwable root = ((ServletException) t).getRootCause();
                if (root != null) {
                    sw.write("<TR><TD ALIGN=RIGHT VALIGN=TOP BGCOLOR=#F0F0F0><B>root cause</B></TD><TD><PRE>\n");
                    root.printStackTrace(tempsw);

                    msg = tempsw.getString();
                    msg = replaceScriptStart(msg);
                    msg = replaceScriptEnd(msg);

                    sw.write(msg);
                    tempsw.clear();
                    sw.write("</PRE></TD></TR>\n");
                }
            }
            sw.write("</TABLE>\n");
            sw.write("</BODY></HTML>\n");
            msg = sw.getString();
            pw2.println(msg);
            pw2.flush();
        }
    }

    /**
     * The stream is closed before the writer; each is skipped when it is null.
     */
    protected void close() throws IOException {
        // WebServerOutputStream의 close()를 호출함으로써 실제로 이 OutputStream이 close되지는 않는다.
        // close 되는지 않되는지의 판단은 WebServerOutputStream 내부에서 이루어진다.
        if (out != null) {
            out.close();
        }
        if (writer != null) {
            writer.close();
        }
    }

    /**
     * Uncloses only the first non-null one of writer, swriter and out. swriter is created in the
     * constructor, so out.unclose is reached only if swriter has become null.
     */
    public final void unclose() {
        if (writer != null) {
            writer.unclose();
        } else if (swriter != null) {
            swriter.unclose();
        } else if (out != null) {
            out.unclose();
        }
    }

    /**
     * Helper method to handle task of
     * replacing the less than symbol in a
     * string with the string &lt;
     */
    private String replaceScriptStart(String msg) {
        if (msg != null) {
            if (msg.indexOf("<") >= 0) {
                // Returning the delimiters as tokens lets each '<' be replaced on its own: "a<b<c"
                // becomes "a&lt;b&lt;c".
                StringTokenizer tok = new StringTokenizer(msg, "<", true);
                StringBuffer buf = new StringBuffer();
                while (tok.hasMoreTokens()) {
                    String token = tok.nextToken();
                    if (token.equals("<")) {
                        buf.append("&lt;");
                    } else {
                        buf.append(token);
                    }
                }
                return buf.toString();
            }
        }
        return msg;
    }

    /**
     * Helper method to handle task of
     * replacing the greater than symbol in a
     * string with the string &gt;
     */
    private String replaceScriptEnd(String msg) {
        if (msg != null) {
            if (msg.indexOf(">") >= 0) {
                // Same approach for '>': "x>y" becomes "x&gt;y".
                StringTokenizer tok = new StringTokenizer(msg, ">", true);
                StringBuffer buf = new StringBuffer();
                while (tok.hasMoreTokens()) {
                    String token = tok.nextToken();
                    if (token.equals(">")) {
                        buf.append("&gt;");
                    } else {
                        buf.append(token);
                    }
                }
                return buf.toString();
            }
        }
        return msg;
    }

    /**
     * Return an absolute URL using the request if
     * location is not an absolute URL already.
     */
    public String makeAbsolute(String location) {
        URL url = null;
        try {
            url = new URL(location);
            return url.toString();
        } catch (MalformedURLException mue) {
        } // relative path, maybe right!!

        // if location string has malformed URL, it's hard to tell whether 'location'
        // is relative URL or malformed URL. Let's assume that 'location' is
        // relative URL if it contains no "://".

        if (location == null || location.indexOf("://") < 0) { // relative path == malformed path

            // The Host header is preferred over the server name, but its port part is removed,
            // because the port is always taken from getServerPort.
            String host = request.getHeader("Host");
            if (location == null) {
                String uri = request.getRequestURI();
                if (uri == null) {
                    location = "/";
                } else {
                    int ind = uri.lastIndexOf("/"); // resolve '/abc' to '/'
                    // Keeps everything up to and including the last '/': "/app/dir/page.jsp"
                    // becomes "/app/dir/".
                    uri = uri.substring(0, ind + 1);
                    location = uri;
                }
            } else if (!location.startsWith("/")) {
                // treat it relative to the current uri
                String uri = request.getRequestURI();

                if (uri == null) {
                    location = new StringBuffer().append("/").append(location).toString(); // resolve 'abc' to '/abc'
                } else {
                    int ind = uri.lastIndexOf("/"); // resolve '/abc' to '/'
                    uri = uri.substring(0, ind + 1);
                    location = new StringBuffer().append(uri).append(location).toString();
                }
            }
            String protocol = request.getScheme();
            if (host == null) {
                host = request.getServerName();
            } else {
                int i = host.indexOf(':'); // strip the port number from the Host header
                if (i > -1) host = host.substring(0, i);
            }
            int port = request.getServerPort();
            String strPort = null;
            if ((protocol.equals("http") && (port == 80)) ||
                    (protocol.equals("https") && (port == 443))) {
                strPort = null; // skip appending port number.
            } else {
                strPort = new StringBuffer().append("").append(port).toString(); // port must be specified.
            }
            if (strPort == null) {
                return new StringBuffer().append(protocol).append("://").append(host).append(location).toString();
            } else {
                return new StringBuffer().append(protocol).append("://").append(host).append(":").append(strPort).append(location).toString();
            }
        } else { // absolute URL
            // Text containing "://" that URL could not parse is returned unchanged.
            return location;
        }
    }

    /**
     * Builds "HTTP/1.1 <status> <message>\r\n". A message set through setStatus(int, String) wins
     * over the standard reason phrase. When neither exists, the line ends right after the code.
     */
    private StringBuffer getStatusLine() {
        StringBuffer statusSB = new StringBuffer();
        String message = statusMessage; // in case a status message was set
        if (message == null)
            message = RequestUtil.getStatusString(status);

        statusSB.append("HTTP/1.1").append(" ").append(status);
        if (message != null) {
            statusSB.append(" ").append(message);
        }
        statusSB.append("\r\n");
        return statusSB;
    }

    // returns ResponseHeaderInfo
    public ResponseHeaderInfo getResponseHeader() {
        // Each call made when a session was created appends the session cookie to userCookies
        // again.
        String sessionId = request.getCreatedSessionId();
        if (sessionId != null) {
            sessionIdCookie.setValue(sessionId);
            // The cookie path is narrowed to the context path unless the descriptor set its own
            // path or sessions are shared across the context group. This branch expects the
            // request to have a context.
            if (!isUserDefinedCookiePath && !contextGroup.isSharedSession()) {
                // set cookie path to appPath if user not defined cookie path
                // and shared-session setting false
                sessionIdCookie.setPath(request.getContext().getContextPath());
            }
            userCookies.addElement(sessionIdCookie);
        }
        // The headers map and cookie vector are passed by reference together with status line,
        // custom headers, length and encoding.
        return new ResponseHeaderInfo(getStatus(),
                getStatusLine(), headers,
                userCookies,
                contextGroup.getCustomHeader(),
                contextGroup.getCustomHeaderVector(),
                getContentLength(), getCharacterEncoding());
    }

    /**
     * Puts per-request state back to the values the constructor set and rebuilds the session
     * cookie, which getResponseHeader may have changed. request, out, swriter, contextGroup and
     * the forced/default encodings stay as they are. writer becomes null, so the next getWriter
     * builds a new one.
     */
    public void clearing() {
        // common members
        this.headers.clear();
        this.userCookies.removeAllElements();

        this.initSessionIdCookie();

        this.contentType = null;
        if (forcedResponseEncoding != null) {
            this.characterEncoding = forcedResponseEncoding;
        } else {
            this.characterEncoding = defaultResponseEncoding;
        }
        this.contentLength = -1;
        this.status = SC_OK;
        this.accessLogStatus = -1; // reset accessLogStatus
        this.statusMessage = null;
        this.locale = getDefaultLocale();

        this.writer = null;
        this.usingStream = false;
        this.usingWriter = false;
        this.isErrorPage = false;
        this.sendRedirected = false;
        this.included = null;

        contentTypeSetFlag = false;
        setCharacterEncodingFlag = false;
        flushedBuffer = false;
        errorSent = false;
    }

    public void finish()
            throws SocketException, IOException {
        // The writer is flushed first so its characters reach the stream before finalFlush. A
        // SocketException is swallowed; any other IOException is rethrown.
        try {
            if (usingWriter && writer != null) {
                writer.flush();
            }
            if (out != null) {
                out.finalFlush();
            }
        } catch (SocketException e) {
        } catch (IOException ie) {
            throw ie;
        }
        finally {
            // Runs even when flushing fails, so the writer is reset and the stream finished in
            // every case.
            if (usingWriter && writer != null) {
                writer.reset();
            }
            if (out != null) {
                out.finish();
            }
        }
    }

    public String getResponseInfo() {
        // Builds a diagnostic line with the remote address and port, the servlet class name
        // ("unknown" without a wrapper) and the byte count of the stream.
        ExecutionWrapper wrapper = request.getExecutionWrapper();
        String servletName = "unknown";
        if (wrapper != null) {
            servletName = wrapper.getClassName();
        }
        return new StringBuffer().append("response to ").append(request.getRemoteAddr()).append(":").append(request.getRemotePort()).append(". servlet = ").append(servletName).append(", contentLength = ").append(out.getContentCount()).toString();
    }

    public HashMap getHeaders() {
        // Returns the live map; callers see, and can change, the response's own headers.
        return headers;
    }

    public boolean isRedirected() {
        return sendRedirected;
    }

    public boolean errorSent() {
        return errorSent;
    }

    public void setKeepAlive() {
        // Keep-alive state is held by the stream; these two methods only pass the call on.
        out.setKeepAlive();
    }

    public void unsetKeepAlive() {
        out.unsetKeepAlive();
    }

    /**
     * Uses the context's properties when the request has one; otherwise the context group's
     * properties. The request must be set before any method that calls this.
     */
    private WebProperties getContextProperties() {
        // some function can be called when context is null,
        // so we need to return system properties in this case.
        Context context = this.request.getContext();
        if (context != null) {
            return context.getContextProperties();
        }
        return contextGroup.getContextGroupProperties();
    }
}
