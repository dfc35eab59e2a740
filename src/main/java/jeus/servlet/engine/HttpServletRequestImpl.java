/*
 * Holds the state of one request for a worker and answers the Servlet API from it, computing most
 * values only when they are first asked for. Parameters come from the query string and then from a
 * form body, cookies are parsed on the first getCookies, and the requested session id comes from
 * the URL path or from the session cookie. Charsets and locales are worked out from headers.
 * Values a protocol did not set fall back to the Host header, the socket or the thread pool
 * manager. Before the object is reused, clearing resets every per-request field, while the socket
 * and the encodings taken from the context group stay.
 */
package jeus.servlet.engine;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.security.jacc.WebRoleRefPermission;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jeus.security.container.web.ServletSecurity;
import jeus.servlet.connector.protocol.Message;
import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.engine.io.ChunkedInputStream;
import jeus.servlet.property.WebProperties;
import jeus.servlet.session2.HttpSessionBase;
import jeus.servlet.util.CharsetMap;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * The request object of the web container. A subclass reads one protocol (HTTP, WebtoB, Apache,
 * AJP, TCP, Tmax) into the protected fields through readRequest and then calls
 * processCommonRequest, which finds the context of the request. This class keeps the headers,
 * parses the query string, the form post data and the cookies on demand, finds and creates the
 * session, and is reused for the next request on the same worker after clearing.
 */
public abstract class HttpServletRequestImpl implements HttpServletRequest {
	/**
	 * In this class the logger reports only failures to read form post data.
	 */
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.engine");

	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
	/**
	 * Tried in order: the RFC 1123, RFC 850 and asctime formats of HTTP dates. Locale.US is used
	 * so English day and month names parse.
	 */
	private static final String[] DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEEEEE, dd-MMM-yy HH:mm:ss zzz",
			"EEE MMMM d HH:mm:ss yyyy" };

	protected ContextGroup contextGroup;
	protected ThreadPoolManager tpoolManager;
	protected Context context;
	protected HttpServletResponseImpl response;
	protected ExecutionWrapper wrapper;
	protected WebProperties props;

	protected Socket socket;
	protected BufferedInputStream bin;
	/**
	 * Starts with no source; setSocket or a subclass gives it one.
	 */
	protected ServletInputStreamImpl in = new ServletInputStreamImpl();
	protected Message bodyMessage;
	protected boolean blockingMode;

	protected String method;
	protected String protocol;
	protected String requestURI;
	protected String queryString;
	protected String contextPath;
	protected String servletPath;
	protected String pathInfo;
	protected String lookupPath;
	protected String scheme;
	protected String serverName;
	/**
	 * -1 means no value was set. getServerPort then falls back to the Host header and then to the
	 * socket.
	 */
	protected int serverPort = -1;
	protected String remoteAddr;
	protected String remoteHost;
	protected String remoteUser;
	protected String remotePassword;
	protected String claimedUser;
	protected String authType;
	/**
	 * -1 means unknown. addHeader sets it from the content-length header.
	 */
	protected int contentLength = -1;
	protected String contentType;

	/** original header name -> last value */
	protected Hashtable headers = new Hashtable();
	/** lower-case header name -> last value */
	protected Hashtable headers2 = new Hashtable();
	/** lower-case header name -> Vector of all values */
	protected Hashtable headers3 = new Hashtable();

	/** parameter name -> String[] */
	protected Hashtable parameters = new Hashtable();
	/**
	 * Each source of parameters is parsed at most once. setQueryString clears the first flag, and
	 * setParameter sets both.
	 */
	private boolean queryParsed;
	private boolean postDataParsed;

	protected Vector cookies = new Vector();
	protected boolean didCookies;

	/**
	 * usingReader and usingStream exclude each other. Either one also stops form post data from
	 * being parsed.
	 */
	protected boolean usingReader;
	protected boolean usingStream;
	private BufferedReader reader;

	/**
	 * Set by setCharacterEncoding. The two resolved fields below cache the charsets found from
	 * Content-Type and Accept-Language.
	 */
	protected String userPostdataEncoding;
	protected String forcedRequestEncoding;
	protected String forcedPostdataEncoding;
	protected String defaultRequestEncoding;
	protected String defaultPostdataEncoding;
	protected String charsetResolvedFromContentType;
	protected String charsetResolvedFromAcceptLanguage;

	protected Hashtable attributes = new Hashtable();

	private HttpSessionBase session;
	private String requestedSessionId;
	private boolean requestedSessionIdFromCookie;
	private boolean requestedSessionIdFromURL;
	private String createdSessionId;

	private int protocolInt;
	private int connectionHeader;
	/**
	 * Unless this is set, getUserPrincipal returns null and isUserInRole returns false.
	 */
	private boolean securityOn;
	private boolean executionCompleted;
	private boolean datasourcePrepared;
	private long startTime;

	public HttpServletRequestImpl(ContextGroup ctxGroup, ThreadPoolManager manager) {
		this.contextGroup = ctxGroup;
		this.tpoolManager = manager;
		if (ctxGroup != null) {
			// The encodings are copied once, at construction. clearing does not reset them.
			forcedRequestEncoding = ctxGroup.getForcedRequestEncoding();
			forcedPostdataEncoding = ctxGroup.getForcedPostdataEncoding();
			defaultRequestEncoding = ctxGroup.getDefaultRequestEncoding();
			defaultPostdataEncoding = ctxGroup.getDefaultPostdataEncoding();
			props = ctxGroup.getContextGroupProperties();
		}
	}

	/**
	 * Reads one request from the connection. Returns a negative value when no request was read
	 * and the connection should be closed.
	 */
	public abstract int readRequest(int readTimeout, int postdataReadTimeout) throws IOException, InterruptedException;

	// ------------------------------------------------------------ engine side

	public void setSocket(Socket socket) throws IOException {
		this.socket = socket;
		// Each new socket gets a new buffered stream and a new servlet input stream. Subclasses
		// read the request from bin.
		bin = new BufferedInputStream(socket.getInputStream());
		in = new ServletInputStreamImpl(bin);
	}

	/** Keeps the socket for its addresses only; the content is read elsewhere (NIO). */
	public void setSocketInfo(Socket socket) {
		this.socket = socket;
	}

	public void setResponse(HttpServletResponseImpl response) {
		this.response = response;
	}

	public ContextGroup getContextGroup() {
		return contextGroup;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context ctx) {
		this.context = ctx;
		// The context's properties replace those of the context group for the rest of the request.
		if (ctx != null)
			props = ctx.getContextProperties();
	}

	/**
	 * Finishes the parsing common to all protocols: takes the session id out of the path
	 * (";jsessionid="), normalizes "..", and finds the context by its name, by the given context
	 * path or by the request URI on the requested host.
	 */
	public void processCommonRequest(String uri, String ctxPath, String ctxName) {
		startTime = System.currentTimeMillis();
		if (uri != null) {
			// The search is made on the lower-case URI, so ";JSESSIONID=" matches too. Example:
			// "/app/a.jsp;jsessionid=ABC;x=1" gives the id "ABC" and the URI "/app/a.jsp;x=1".
			int semi = uri.toLowerCase().indexOf(";jsessionid=");
			if (semi >= 0) {
				int end = uri.indexOf(';', semi + 1);
				String id = uri.substring(semi + ";jsessionid=".length(), end < 0 ? uri.length() : end);
				uri = uri.substring(0, semi) + (end < 0 ? "" : uri.substring(end));
				// An empty id is ignored, but its segment is still removed from the URI.
				if (id.length() > 0) {
					requestedSessionId = id;
					requestedSessionIdFromURL = true;
				}
			}
			// ".." segments are resolved unless the properties allow them.
			if (props == null || !props.URL_ALLOW_DOTDOT.value) {
				String normalized = RequestUtil.removeDotDot(uri);
				// a path that climbs above the root belongs to no context
				if (normalized == null) {
					requestURI = uri;
					context = null;
					return;
				}
				uri = normalized;
			}
			requestURI = uri;
		}

		// Without a context group, only the URI fields are set.
		if (contextGroup == null)
			return;
		// A context name takes precedence over a context path, and a context path over the request
		// URI. Lookups by path use the host from getServerName.
		if (ctxName != null)
			context = contextGroup.getContextByName(ctxName);
		else if (ctxPath != null && ctxPath.length() > 0)
			context = contextGroup.getContextByPath(getServerName(), ctxPath);
		else if (requestURI != null)
			context = contextGroup.getContextByPath(getServerName(), requestURI);
		if (context != null) {
			contextPath = context.getContextPath();
			props = context.getContextProperties();
		}
	}

	/**
	 * Escapes the characters a URI may not hold as written ("%XX" of their bytes in the request
	 * encoding, UTF-8 when none is set), so a URI a web server passed on raw looks like one read
	 * from a request line. Characters already allowed, '%' included, are kept.
	 */
	protected String encodeRequestURI(String uri) {
		if (uri == null)
			return null;
		// The forced request encoding is used first, then the default request encoding, then
		// UTF-8.
		String enc = forcedRequestEncoding != null ? forcedRequestEncoding
				: (defaultRequestEncoding != null ? defaultRequestEncoding : "UTF-8");
		StringBuffer sb = new StringBuffer(uri.length() + 16);
		for (int i = 0; i < uri.length(); i++) {
			char c = uri.charAt(i);
			// Printable ASCII is kept except the listed characters. Spaces, control characters and
			// non-ASCII characters are escaped. Example: "/a b" becomes "/a%20b", and "é" in UTF-8
			// becomes "%C3%A9".
			if (c > 0x20 && c < 0x7f && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^' && c != '`'
					&& c != '{' && c != '|' && c != '}') {
				sb.append(c);
				continue;
			}
			byte[] bytes;
			try {
				bytes = String.valueOf(c).getBytes(enc);
			} catch (java.io.UnsupportedEncodingException e) {
				// An unsupported encoding falls back to the platform default charset.
				bytes = String.valueOf(c).getBytes();
			}
			for (int j = 0; j < bytes.length; j++) {
				sb.append('%');
				// The shift sign-extends negative bytes, and the mask keeps only four bits.
				// Example: the byte 0xC3 gives the digits C and 3.
				sb.append(Character.toUpperCase(Character.forDigit((bytes[j] >> 4) & 0xF, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(bytes[j] & 0xF, 16)));
			}
		}
		return sb.toString();
	}

	protected final void addHeader(String name, String value) {
		// Each header goes into three tables. Example: "Accept: a" then "accept: b" leaves headers
		// with both spellings, headers2 with accept→b, and headers3 with accept→[a, b].
		String lowerName = name.toLowerCase();
		Vector values = (Vector) headers3.get(lowerName);
		if (values == null)
			values = new Vector();
		values.addElement(value);
		headers.put(name, value);
		headers2.put(lowerName, value);
		headers3.put(lowerName, values);
		if (lowerName.equals("content-length")) {
			try {
				// A malformed value gives -1. When the header repeats, the last value wins.
				contentLength = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				contentLength = -1;
			}
		}
	}

	public void setLookupResult(ExecutionWrapper wrapper, String contextPath, String lookupPath, String servletPath,
			String pathInfo) {
		this.wrapper = wrapper;
		this.contextPath = contextPath;
		this.lookupPath = lookupPath;
		this.servletPath = servletPath;
		this.pathInfo = pathInfo;
	}

	public ExecutionWrapper getExecutionWrapper() {
		return wrapper;
	}

	public void setExecutionWrapper(ExecutionWrapper wrapper) {
		this.wrapper = wrapper;
	}

	public String getLookupPath() {
		return lookupPath;
	}

	public void setLookupPath(String path) {
		lookupPath = path;
	}

	public void setContextPath(String path) {
		contextPath = path;
	}

	public void setServletPath(String path) {
		servletPath = path;
	}

	public void setPathInfo(String path) {
		pathInfo = path;
	}

	public void setRequestURI(String uri) {
		requestURI = uri;
	}

	public void setQueryString(String query) {
		queryString = query;
		// Clearing the flag makes the next parameter access parse the new string. Its values are
		// merged with the parameters already held.
		queryParsed = false;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setContentLength(int length) {
		contentLength = length;
	}

	/** Replaces all parameters, as a request dispatcher does; no more parsing happens. */
	public void setParameter(Hashtable params) {
		// A null table becomes an empty one, so parameter lookups always find a table.
		parameters = params == null ? new Hashtable() : params;
		queryParsed = true;
		postDataParsed = true;
	}

	public void setProtocolInt(int value) {
		protocolInt = value;
	}

	/** 9, 10, 11 for HTTP/0.9, 1.0, 1.1; 33 for an empty protocol; 0 for an unknown one. */
	public int getProtocolInt() {
		return protocolInt;
	}

	/** 0: no Connection header, 1: keep-alive, 2: close. */
	public void setConnectionHeader(int value) {
		connectionHeader = value;
	}

	public int getConnectionHeaderInt() {
		return connectionHeader;
	}

	public void setBlockingMode(boolean mode) {
		blockingMode = mode;
	}

	public boolean isBlockingMode() {
		return blockingMode;
	}

	public void setExecutionCompleted(boolean completed) {
		executionCompleted = completed;
	}

	public boolean isExecutionCompleted() {
		return executionCompleted;
	}

	public boolean getDatasourcePrepared() {
		return datasourcePrepared;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setSecurityOn() {
		securityOn = true;
	}

	public int getRemainedLength() {
		return in == null ? 0 : in.getRemainedLength();
	}

	public String getRequestInfo() {
		return new StringBuffer().append("request from ").append(getRemoteAddr()).append(":").append(getRemotePort())
				.append(". servlet = ").append(wrapper == null ? "unknown" : wrapper.getClassName()).append(", uri = ")
				.append(requestURI).toString();
	}

	/** Hands back the input stream of the body message the request was read with, if any. */
	protected void putInputStream() {
		if (bodyMessage != null)
			bodyMessage.putInputStream();
	}

	/** Consumes the body the application did not read, so the next request on the connection starts clean. */
	public void finish() throws IOException {
		if (in == null)
			return;
		// A chunked stream is read until read returns 0 or -1. Other streams discard the remaining
		// body through clearPostData.
		if (in instanceof ChunkedInputStream) {
			byte[] buf = new byte[1024];
			while (in.read(buf, 0, buf.length) > 0)
				;
		} else {
			in.clearPostData();
		}
	}

	public void clearPostData() throws IOException {
		if (in != null)
			in.clearPostData();
	}

	/** Resets everything that belongs to one request; the connection stays. */
	public void clearing() {
		context = null;
		wrapper = null;
		// With the context dropped, the properties return to those of the context group.
		props = contextGroup == null ? null : contextGroup.getContextGroupProperties();
		method = null;
		protocol = null;
		requestURI = null;
		queryString = null;
		contextPath = null;
		servletPath = null;
		pathInfo = null;
		lookupPath = null;
		scheme = null;
		serverName = null;
		serverPort = -1;
		remoteAddr = null;
		remoteHost = null;
		remoteUser = null;
		remotePassword = null;
		claimedUser = null;
		authType = null;
		contentLength = -1;
		contentType = null;
		headers.clear();
		headers2.clear();
		headers3.clear();
		// A new table is made instead of clearing the old one. The old table may belong to a
		// caller of setParameter, or back a map returned by getParameterMap, and clearing it would
		// empty those too.
		parameters = new Hashtable();
		queryParsed = false;
		postDataParsed = false;
		cookies.removeAllElements();
		didCookies = false;
		usingReader = false;
		usingStream = false;
		reader = null;
		userPostdataEncoding = null;
		charsetResolvedFromContentType = null;
		charsetResolvedFromAcceptLanguage = null;
		attributes.clear();
		session = null;
		requestedSessionId = null;
		requestedSessionIdFromCookie = false;
		requestedSessionIdFromURL = false;
		createdSessionId = null;
		protocolInt = 0;
		connectionHeader = 0;
		securityOn = false;
		executionCompleted = false;
		bodyMessage = null;
		if (in != null) {
			// A subclass stream, such as a chunked one, is replaced by a plain stream over the
			// same source before it is prepared for the next request.
			if (in.getClass() != ServletInputStreamImpl.class)
				in = new ServletInputStreamImpl(in.getInputStream());
			in.prepareNext();
		}
	}

	// ------------------------------------------------------------ session

	/** Hands the session back after the request: it may expire again and may be stored. */
	public void postProcessSession(boolean success, RequestProcessor worker) {
		if (session != null) {
			// The session's access ends before it is post-processed.
			session.endAccess();
			session.postProcessSession(success, worker);
		}
	}

	/**
	 * Same as the method above, with the arguments in the other order.
	 */
	public void postProcessSession(RequestProcessor worker, boolean success) {
		postProcessSession(success, worker);
	}

	public void postProcessSession(JSVByteArrayOutputStream jbaos) {
		if (session != null) {
			session.endAccess();
			session.postProcessSession(jbaos);
		}
	}

	public void postProcessSession() {
		if (session != null)
			session.endAccess();
	}

	/** Drops this request's hold on its session. */
	public void removeSession() {
		session = null;
		createdSessionId = null;
	}

	/** The id of a session created by this request, to be sent as a cookie; null otherwise. */
	public String getCreatedSessionId() {
		return createdSessionId;
	}

	public boolean forceURLRewriting() {
		return requestedSessionIdFromURL;
	}

	public HttpSession getSession() {
		return getSession(true);
	}

	public HttpSession getSession(boolean create) {
		// A held session is returned only while it is valid. An invalid one is dropped, and the
		// session is looked up again.
		if (session != null) {
			if (session.isValid())
				return session;
			session = null;
		}
		// With no context, the result is null even when create is true.
		if (context == null || contextGroup == null)
			return null;
		String id = getRequestedSessionId();
		// The requested id is looked up only if this request has not created a session. After a
		// created session becomes invalid, a new one is created instead of returning to the old
		// id.
		if (id != null && createdSessionId == null) {
			session = contextGroup.accessed(context, id);
			if (session != null)
				session.access();
		}
		if (session == null && create) {
			session = contextGroup.createSession(context, null);
			if (session != null) {
				session.access();
				// Records the new id so the response can send it as a cookie.
				createdSessionId = session.getId();
			}
		}
		return session;
	}

	public String getRequestedSessionId() {
		if (!didCookies)
			getCookies();
		// a protocol's own getCookies parses the cookies only
		if (!requestedSessionIdFromCookie)
			findSessionCookie();
		return requestedSessionId;
	}

	/** The session cookie, where the request has one, gives the requested session id. */
	private void findSessionCookie() {
		// The first cookie with the session cookie name wins, and it overrides an id taken from
		// the URL. Example: ";jsessionid=A" in the path plus a cookie "B" gives the id B, marked
		// as from a cookie.
		String name = getSessionCookieName();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie c = (Cookie) cookies.elementAt(i);
			if (c.getName().equals(name)) {
				requestedSessionId = c.getValue();
				requestedSessionIdFromCookie = true;
				requestedSessionIdFromURL = false;
				break;
			}
		}
	}

	public boolean isRequestedSessionIdValid() {
		String id = getRequestedSessionId();
		if (id == null || context == null || contextGroup == null)
			return false;
		// The id must both find a session and have the context group accept that session as valid.
		HttpSession s = contextGroup.findSession(context, id);
		return s != null && contextGroup.isValidSession(s);
	}

	public boolean isRequestedSessionIdFromCookie() {
		getRequestedSessionId();
		return requestedSessionIdFromCookie;
	}

	public boolean isRequestedSessionIdFromURL() {
		return requestedSessionIdFromURL;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return isRequestedSessionIdFromURL();
	}

	private String getSessionCookieName() {
		ResponseHeaderDescriptor rh = contextGroup == null ? null
				: contextGroup.getContextGroupDescriptor().getResponseHeaderDescriptor();
		// Uses the cookie name from the context group's response header settings, or the standard
		// JSESSIONID name when none is configured.
		return rh == null ? ResponseHeaderDescriptor.JSESSIONID : rh.getJsessionid();
	}

	// ------------------------------------------------------------ headers

	public String getHeader(String name) {
		// The lookup ignores case, because headers2 is keyed by lower-case names.
		return (String) headers2.get(name.toLowerCase());
	}

	public Enumeration getHeaders(String name) {
		Vector values = (Vector) headers3.get(name.toLowerCase());
		return values == null ? new Vector().elements() : values.elements();
	}

	public Enumeration getHeaderNames() {
		// Names keep their original case, so a header sent in two spellings is listed twice.
		return headers.keys();
	}

	public int getIntHeader(String name) {
		String value = getHeader(name);
		// A value that is not a number throws NumberFormatException.
		return value == null ? -1 : Integer.parseInt(value.trim());
	}

	public long getDateHeader(String name) {
		String value = getHeader(name);
		if (value == null)
			return -1;
		for (int i = 0; i < DATE_FORMATS.length; i++) {
			// A new SimpleDateFormat is made for each attempt, because one instance is not
			// thread-safe. All formats read the time in GMT.
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[i], Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return format.parse(value.trim()).getTime();
			} catch (ParseException e) {
			}
		}
		// No format matched.
		throw new IllegalArgumentException(value);
	}

	public Cookie[] getCookies() {
		if (!didCookies) {
			didCookies = true;
			// The cookie encoding property is used first, then the request encoding.
			String cookieEncoding = props == null ? null : props.REQUEST_COOKIE_ENCODING.value;
			if (cookieEncoding == null)
				cookieEncoding = getRequestEncoding();
			RequestUtil.processCookies(this, cookies, cookieEncoding);
			findSessionCookie();
		}
		// Returns null when there are no cookies. Otherwise it returns a copy, so changes to the
		// array do not affect the list.
		if (cookies.size() == 0)
			return null;
		Cookie[] result = new Cookie[cookies.size()];
		cookies.copyInto(result);
		return result;
	}

	// ------------------------------------------------------------ request line and paths

	public String getMethod() {
		return method;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public StringBuffer getRequestURL() {
		StringBuffer url = new StringBuffer();
		String s = getScheme();
		int port = getServerPort();
		url.append(s).append("://").append(getServerName());
		if (port > 0 && !(("http".equals(s) && port == 80) || ("https".equals(s) && port == 443)))
			url.append(':').append(port);
		if (requestURI != null)
			url.append(requestURI);
		return url;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getContextPath() {
		// A root context, "/" or unset, is reported as "".
		if (contextPath == null || contextPath.equals("/"))
			return "";
		return contextPath;
	}

	public String getServletPath() {
		return servletPath;
	}

	public String getPathInfo() {
		return pathInfo;
	}

	public String getPathTranslated() {
		if (pathInfo == null || context == null)
			return null;
		return context.getRealPath(pathInfo);
	}

	public String getRealPath(String path) {
		return context == null ? null : context.getRealPath(path);
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		if (path == null || context == null)
			return null;
		// A relative path is resolved against the directory of the servlet path plus the path
		// info. Example: servlet path "/a/b.jsp" and path "c.jsp" give "/a/c.jsp"; with no slash
		// the path is placed under "/".
		if (!path.startsWith("/")) {
			String base = (servletPath == null ? "" : servletPath) + (pathInfo == null ? "" : pathInfo);
			int slash = base.lastIndexOf('/');
			path = (slash >= 0 ? base.substring(0, slash + 1) : "/") + path;
		}
		return context.getRequestDispatcher(path);
	}

	// ------------------------------------------------------------ connection

	public String getScheme() {
		// The scheme set by the protocol is used first, then the scheme of the thread pool
		// manager, then "http".
		if (scheme != null)
			return scheme;
		if (tpoolManager != null && tpoolManager.getScheme() != null)
			return tpoolManager.getScheme();
		return "http";
	}

	public boolean isSecure() {
		return "https".equalsIgnoreCase(getScheme());
	}

	public String getServerName() {
		if (serverName != null)
			return serverName;
		String host = getHeader("host");
		if (host != null) {
			host = host.trim();
			// For an IPv6 literal, the port colon is searched after ']'. Example: "[::1]:8080"
			// gives "[::1]".
			int colon = host.startsWith("[") ? host.indexOf(':', host.indexOf(']')) : host.indexOf(':');
			return colon >= 0 ? host.substring(0, colon) : host;
		}
		return getLocalName();
	}

	public int getServerPort() {
		if (serverPort > 0)
			return serverPort;
		String host = getHeader("host");
		if (host != null) {
			int colon = host.startsWith("[") ? host.indexOf(':', host.indexOf(']')) : host.indexOf(':');
			if (colon >= 0) {
				try {
					// A port that is not a number skips to the socket's local port.
					return Integer.parseInt(host.substring(colon + 1).trim());
				} catch (NumberFormatException e) {
				}
			} else {
				// A Host header without a port gives the default port for the scheme.
				return isSecure() ? 443 : 80;
			}
		}
		return getLocalPort();
	}

	public String getRemoteAddr() {
		if (remoteAddr != null)
			return remoteAddr;
		if (socket != null && socket.getInetAddress() != null)
			return socket.getInetAddress().getHostAddress();
		return null;
	}

	public String getRemoteHost() {
		if (remoteHost != null)
			return remoteHost;
		// The host name is looked up through DNS only when the property enables it. Otherwise the
		// address is returned.
		if (socket != null && socket.getInetAddress() != null && props != null
				&& props.REQUEST_GET_REMOTE_HOST_ENABLE_DNS.value)
			return socket.getInetAddress().getHostName();
		return getRemoteAddr();
	}

	public int getRemotePort() {
		return socket == null ? -1 : socket.getPort();
	}

	public String getLocalName() {
		if (socket == null || socket.getLocalAddress() == null)
			return null;
		InetAddress addr = socket.getLocalAddress();
		return addr.getHostName();
	}

	public String getLocalAddr() {
		if (socket == null || socket.getLocalAddress() == null)
			return null;
		return socket.getLocalAddress().getHostAddress();
	}

	public int getLocalPort() {
		return socket == null ? -1 : socket.getLocalPort();
	}

	// ------------------------------------------------------------ security

	private void parseAuthorization() {
		// Parsed only while neither a remote user nor a password is known.
		if (remoteUser != null || remotePassword != null)
			return;
		String auth = getHeader("authorization");
		// "Basic " is matched in any letter case.
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
			return;
		try {
			String decoded = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()), "ISO-8859-1");
			// The credentials are split at the first colon, so the password may contain colons.
			// Example: "u:p:q" gives the user "u" and the password "p:q".
			int colon = decoded.indexOf(':');
			claimedUser = colon < 0 ? decoded : decoded.substring(0, colon);
			remotePassword = colon < 0 ? null : decoded.substring(colon + 1);
		} catch (IllegalArgumentException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	public String getAuthType() {
		parseAuthorization();
		// HTTP basic authentication counts only once its user has been verified.
		if (authType == null && claimedUser != null && getUserPrincipal() != null)
			return HttpServletRequest.BASIC_AUTH;
		return authType;
	}

	public String getRemoteUser() {
		if (remoteUser != null)
			return remoteUser;
		Principal p = getUserPrincipal();
		return p == null ? null : p.getName();
	}

	/**
	 * The user the login code is to verify: the one of HTTP basic authentication, not yet
	 * verified; else getRemoteUser().
	 */
	public String getClaimedUser() {
		parseAuthorization();
		return claimedUser != null ? claimedUser : getRemoteUser();
	}

	/** The password of HTTP basic authentication; null when none was sent. */
	public String getRemotePassword() {
		parseAuthorization();
		return remotePassword;
	}

	public Principal getUserPrincipal() {
		// Null unless security is on. The anonymous subject also has no principal.
		if (!securityOn || ServletSecurity.isAnonymousSubject())
			return null;
		try {
			return ServletSecurity.getServletUserPrincipal();
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isUserInRole(String role) {
		if (!securityOn || role == null)
			return false;
		String servletName = wrapper == null ? null : wrapper.getName();
		try {
			// The role is checked as a role reference of the current servlet. Any exception from
			// the check counts as not in the role.
			ServletSecurity.checkServletUserInRole(new WebRoleRefPermission(servletName == null ? "" : servletName, role));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// ------------------------------------------------------------ content

	public int getContentLength() {
		return contentLength;
	}

	public String getContentType() {
		if (contentType == null)
			contentType = getHeader("content-type");
		return contentType;
	}

	public ServletInputStream getInputStream() throws IOException {
		if (usingReader)
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3422));
		// Marking the stream as used also stops form post data from being parsed.
		usingStream = true;
		return in;
	}

	public BufferedReader getReader() throws IOException {
		if (usingStream)
			throw new IllegalStateException("getInputStream has already been called for this request");
		if (reader == null) {
			String encoding = getCharacterEncoding();
			// The body is read as ISO-8859-1 when no encoding is found. The reader is created
			// once, and later calls return the same reader.
			reader = new BufferedReader(new InputStreamReader(in, encoding == null ? "ISO-8859-1" : encoding));
			usingReader = true;
		}
		return reader;
	}

	/**
	 * The encoding of the body: what the application set, then the forced post data encoding (the
	 * forced request encoding in the old mode), the charset of the Content-Type, and the defaults.
	 */
	public String getCharacterEncoding() {
		resolveContentTypeCharset();
		// The OLD_POSTDATA_ENCODING property picks between two orders. Only the old order uses the
		// forced request encoding, the Accept-Language charset and the default request encoding.
		if (props != null && props.OLD_POSTDATA_ENCODING.value) {
			if (userPostdataEncoding != null)
				return userPostdataEncoding;
			if (forcedRequestEncoding != null)
				return forcedRequestEncoding;
			if (charsetResolvedFromContentType != null)
				return charsetResolvedFromContentType;
			if (resolveAcceptLanguageCharset() != null)
				return charsetResolvedFromAcceptLanguage;
			return defaultRequestEncoding;
		}
		if (userPostdataEncoding != null)
			return userPostdataEncoding;
		if (forcedPostdataEncoding != null)
			return forcedPostdataEncoding;
		if (charsetResolvedFromContentType != null)
			return charsetResolvedFromContentType;
		return defaultPostdataEncoding;
	}

	/** The encoding of the query string and of the cookies. */
	public String getRequestEncoding() {
		// Unlike getCharacterEncoding, here a forced request encoding wins even over
		// setCharacterEncoding.
		if (forcedRequestEncoding != null)
			return forcedRequestEncoding;
		if (userPostdataEncoding != null)
			return userPostdataEncoding;
		resolveContentTypeCharset();
		if (charsetResolvedFromContentType != null)
			return charsetResolvedFromContentType;
		if (resolveAcceptLanguageCharset() != null)
			return charsetResolvedFromAcceptLanguage;
		return defaultRequestEncoding;
	}

	private void resolveContentTypeCharset() {
		// A charset found is cached. A null result is looked for again on the next call.
		if (charsetResolvedFromContentType == null && getContentType() != null)
			charsetResolvedFromContentType = RequestUtil.getCharsetFromContentType(contentType);
	}

	private String resolveAcceptLanguageCharset() {
		if (charsetResolvedFromAcceptLanguage == null && getHeader("accept-language") != null)
			charsetResolvedFromAcceptLanguage = CharsetMap.getCharset(getLocale());
		return charsetResolvedFromAcceptLanguage;
	}

	public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
		if (encoding == null)
			return;
		// A charset name Java does not support is rejected, and the current encoding is kept.
		if (!java.nio.charset.Charset.isSupported(encoding))
			throw new UnsupportedEncodingException(encoding);
		userPostdataEncoding = encoding;
	}

	// ------------------------------------------------------------ parameters

	protected void handleQueryString() {
		if (queryParsed)
			return;
		// The flag is set before parsing, so an empty or unparsable query string is not tried
		// again.
		queryParsed = true;
		if (queryString == null || queryString.length() == 0)
			return;
		try {
			Hashtable query = RequestUtil.parseQueryString(queryString, getRequestEncoding());
			parameters = RequestUtil.mergeParameters(parameters, query);
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Reads and parses a form body (POST, application/x-www-form-urlencoded) once, unless the
	 * application already took the body as a stream or reader.
	 */
	protected void handlePostData() {
		if (postDataParsed)
			return;
		postDataParsed = true;
		// Only POST bodies are parsed, and only if the application has not taken the body as a
		// stream or reader.
		if (!"POST".equalsIgnoreCase(method) || usingStream || usingReader)
			return;
		String type = getContentType();
		if (type == null || !type.toLowerCase().startsWith(FORM_CONTENT_TYPE) || contentLength <= 0)
			return;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int off = 0;
			// Reads up to contentLength bytes, at most 1024 at a time, and stops early at end of
			// stream. Example: a length of 2500 is read as 1024, 1024 and 452 bytes.
			while (off < contentLength) {
				int n = in.read(buf, 0, Math.min(buf.length, contentLength - off));
				if (n < 0)
					break;
				body.write(buf, 0, n);
				off += n;
			}
			String encoding = getCharacterEncoding();
			// Each byte becomes one character, so parseQueryString can decode the escaped bytes
			// with the chosen encoding.
			String data = new String(body.toByteArray(), "ISO-8859-1");
			Hashtable post = RequestUtil.parseQueryString(data, encoding);
			parameters = RequestUtil.mergeParameters(parameters, post);
		} catch (IOException e) {
			// After a read error only the query string parameters remain, because the merge is
			// skipped.
			if (logger.isLoggable(JeusMessage_WebContainer2._3305_LEVEL))
				logger.log(JeusMessage_WebContainer2._3305_LEVEL, JeusMessage_WebContainer2._3305, e);
		}
	}

	protected void handleParameters() {
		// The query string is parsed before the body; each is parsed at most once.
		handleQueryString();
		handlePostData();
	}

	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		handleParameters();
		return (String[]) parameters.get(name);
	}

	public Enumeration getParameterNames() {
		handleParameters();
		return parameters.keys();
	}

	public Map getParameterMap() {
		handleParameters();
		// A read-only view of the live table. A later merge replaces the table, and the view does
		// not follow it.
		return Collections.unmodifiableMap(parameters);
	}

	// ------------------------------------------------------------ attributes and locale

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Enumeration getAttributeNames() {
		return attributes.keys();
	}

	public void setAttribute(String name, Object value) {
		// A null value removes the attribute.
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public Locale getLocale() {
		Enumeration e = getLocales();
		// getLocales never returns an empty enumeration, so nextElement always has an element.
		return (Locale) e.nextElement();
	}

	/** The locales of Accept-Language in order of their q value; the default locale if none. */
	public Enumeration getLocales() {
		ArrayList locales = new ArrayList();
		ArrayList qualities = new ArrayList();
		for (Enumeration values = getHeaders("accept-language"); values.hasMoreElements();) {
			StringTokenizer st = new StringTokenizer((String) values.nextElement(), ",");
			while (st.hasMoreTokens()) {
				String entry = st.nextToken().trim();
				// An entry without q counts as 1.0. An unparsable q counts as 0, and the entry is
				// dropped.
				double q = 1.0;
				int semi = entry.indexOf(';');
				if (semi >= 0) {
					String param = entry.substring(semi + 1).trim();
					entry = entry.substring(0, semi).trim();
					if (param.startsWith("q=")) {
						try {
							q = Double.parseDouble(param.substring(2));
						} catch (NumberFormatException ex) {
							q = 0;
						}
					}
				}
				if (entry.length() == 0 || entry.equals("*") || q <= 0)
					continue;
				int dash = entry.indexOf('-');
				// Example: "en-US" becomes Locale("en", "US").
				Locale locale = dash < 0 ? new Locale(entry) : new Locale(entry.substring(0, dash), entry.substring(dash + 1));
				int pos = 0;
				// A new entry goes after every entry whose q is equal or higher, so ties keep
				// header order. Example: "ko;q=0.5, en, ja;q=0.5" gives en, ko, ja.
				while (pos < qualities.size() && ((Double) qualities.get(pos)).doubleValue() >= q)
					pos++;
				locales.add(pos, locale);
				qualities.add(pos, new Double(q));
			}
		}
		if (locales.isEmpty())
			locales.add(Locale.getDefault());
		return Collections.enumeration(locales);
	}

	public String toString() {
		// Example: GET /a?x=1 HTTP/1.1
		return new StringBuffer().append(method).append(' ').append(requestURI)
				.append(queryString == null ? "" : "?" + queryString).append(' ').append(protocol).toString();
	}
}
