package jeus.servlet.engine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;

import jeus.servlet.property.WebProperties;

/**
 * Static helpers of request handling: query string and cookie parsing, path normalization,
 * status reason phrases and the charset of a content type.
 */
public final class RequestUtil {
	private static final Hashtable statusStrings = new Hashtable();

	static {
		String[][] table = { { "100", "Continue" }, { "101", "Switching Protocols" }, { "200", "OK" },
				{ "201", "Created" }, { "202", "Accepted" }, { "203", "Non-Authoritative Information" },
				{ "204", "No Content" }, { "205", "Reset Content" }, { "206", "Partial Content" },
				{ "300", "Multiple Choices" }, { "301", "Moved Permanently" }, { "302", "Found" },
				{ "303", "See Other" }, { "304", "Not Modified" }, { "305", "Use Proxy" },
				{ "307", "Temporary Redirect" }, { "400", "Bad Request" }, { "401", "Unauthorized" },
				{ "402", "Payment Required" }, { "403", "Forbidden" }, { "404", "Not Found" },
				{ "405", "Method Not Allowed" }, { "406", "Not Acceptable" },
				{ "407", "Proxy Authentication Required" }, { "408", "Request Timeout" }, { "409", "Conflict" },
				{ "410", "Gone" }, { "411", "Length Required" }, { "412", "Precondition Failed" },
				{ "413", "Request Entity Too Large" }, { "414", "Request-URI Too Long" },
				{ "415", "Unsupported Media Type" }, { "416", "Requested Range Not Satisfiable" },
				{ "417", "Expectation Failed" }, { "500", "Internal Server Error" }, { "501", "Not Implemented" },
				{ "502", "Bad Gateway" }, { "503", "Service Unavailable" }, { "504", "Gateway Timeout" },
				{ "505", "HTTP Version Not Supported" } };
		for (int i = 0; i < table.length; i++)
			statusStrings.put(Integer.valueOf(table[i][0]), table[i][1]);
	}

	private RequestUtil() {
	}

	/** The reason phrase of an HTTP status code; null for an unknown code. */
	public static String getStatusString(int status) {
		return (String) statusStrings.get(Integer.valueOf(status));
	}

	/** The charset parameter of a content type, "text/html; charset=EUC-KR" gives "EUC-KR". */
	public static String getCharsetFromContentType(String contentType) {
		if (contentType == null)
			return null;
		int start = contentType.toLowerCase().indexOf("charset=");
		if (start < 0)
			return null;
		String charset = contentType.substring(start + 8);
		int end = charset.indexOf(';');
		if (end >= 0)
			charset = charset.substring(0, end);
		charset = charset.trim();
		if (charset.length() > 1 && charset.startsWith("\"") && charset.endsWith("\""))
			charset = charset.substring(1, charset.length() - 1);
		return charset.length() == 0 ? null : charset;
	}

	/**
	 * Parses "a=1&b=2&a=3" into name -> String[] in arrival order, decoding '+' and %xx with the
	 * encoding (ISO-8859-1 when null).
	 */
	public static Hashtable parseQueryString(String query, String encoding) throws UnsupportedEncodingException {
		Hashtable result = new Hashtable();
		if (query == null)
			return result;
		if (encoding == null)
			encoding = "ISO-8859-1";
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1), encoding);
			String[] old = (String[]) result.get(name);
			String[] values;
			if (old == null) {
				values = new String[] { value };
			} else {
				values = new String[old.length + 1];
				System.arraycopy(old, 0, values, 0, old.length);
				values[old.length] = value;
			}
			result.put(name, values);
		}
		return result;
	}

	private static String decode(String s, String encoding) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(s, encoding);
		} catch (IllegalArgumentException e) {
			// a stray '%' is kept as it is
			return s;
		}
	}

	/**
	 * Joins two parameter tables into a new one; for a name in both, the values of the first come
	 * before those of the second.
	 */
	public static Hashtable mergeParameters(Hashtable first, Hashtable second) {
		Hashtable result = new Hashtable();
		if (second != null)
			result.putAll(second);
		if (first == null)
			return result;
		for (Enumeration e = first.keys(); e.hasMoreElements();) {
			Object name = e.nextElement();
			String[] a = (String[]) first.get(name);
			String[] b = (String[]) result.get(name);
			if (b == null) {
				result.put(name, a);
			} else {
				String[] values = new String[a.length + b.length];
				System.arraycopy(a, 0, values, 0, a.length);
				System.arraycopy(b, 0, values, a.length, b.length);
				result.put(name, values);
			}
		}
		return result;
	}

	/**
	 * Adds the cookies of every Cookie header to the vector. Version 1 attributes ($Version,
	 * $Path, $Domain) apply to the cookie before them; values are URL-decoded when the context
	 * asks for it.
	 */
	public static void processCookies(HttpServletRequestImpl request, Vector cookies, String encoding) {
		WebProperties props = request.props;
		boolean urlDecode = props != null && props.URLDECODE_COOKIE.value;
		int version = 0;
		for (Enumeration headers = request.getHeaders("cookie"); headers.hasMoreElements();) {
			String header = (String) headers.nextElement();
			Cookie last = null;
			StringTokenizer st = new StringTokenizer(header, ";,");
			while (st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				int eq = token.indexOf('=');
				if (eq <= 0)
					continue;
				String name = token.substring(0, eq).trim();
				String value = token.substring(eq + 1).trim();
				if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
					value = value.substring(1, value.length() - 1);
				if (name.startsWith("$")) {
					if (name.equalsIgnoreCase("$Version")) {
						try {
							version = Integer.parseInt(value);
						} catch (NumberFormatException e) {
						}
					} else if (last != null && name.equalsIgnoreCase("$Path")) {
						last.setPath(value);
					} else if (last != null && name.equalsIgnoreCase("$Domain")) {
						last.setDomain(value);
					}
					continue;
				}
				if (urlDecode) {
					try {
						value = decode(value, encoding == null ? "ISO-8859-1" : encoding);
					} catch (UnsupportedEncodingException e) {
					}
				}
				try {
					last = new Cookie(name, value);
					last.setVersion(version);
					cookies.addElement(last);
				} catch (IllegalArgumentException e) {
					// a name the servlet API does not allow
					last = null;
				}
			}
		}
	}

	/**
	 * Normalizes "//", "/./" and "/../" of an absolute path; null when the path climbs above the
	 * root. A relative path is returned as it is.
	 */
	public static String removeDotDot(String path) {
		if (path == null || !path.startsWith("/"))
			return path;
		if (path.indexOf("/.") < 0 && path.indexOf("//") < 0)
			return path;
		boolean trailingSlash = path.endsWith("/") || path.endsWith("/.") || path.endsWith("/..");
		Vector segments = new Vector();
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens()) {
			String segment = st.nextToken();
			if (segment.equals("."))
				continue;
			if (segment.equals("..")) {
				if (segments.isEmpty())
					return null;
				segments.removeElementAt(segments.size() - 1);
				continue;
			}
			segments.addElement(segment);
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < segments.size(); i++)
			result.append('/').append(segments.elementAt(i));
		if (trailingSlash || result.length() == 0)
			result.append('/');
		return result.toString();
	}

	/**
	 * Cuts the context path off a request URI, "/app" and "/app/x.jsp" give "/x.jsp"; null when
	 * the URI is not under the context path.
	 */
	public static String removeContextPathFromRequestURI(String contextPath, String requestURI) {
		if (requestURI == null)
			return null;
		if (contextPath == null || contextPath.length() == 0 || contextPath.equals("/"))
			return requestURI;
		if (!requestURI.startsWith(contextPath))
			return null;
		String rest = requestURI.substring(contextPath.length());
		if (rest.length() > 0 && rest.charAt(0) != '/' && rest.charAt(0) != ';')
			return null;
		return rest;
	}

	/**
	 * True for a JSP precompilation request: the query string has jsp_precompile with no value or
	 * with "true".
	 */
	public static boolean isJspPreCompile(ServletRequest request) {
		String query = null;
		if (request instanceof javax.servlet.http.HttpServletRequest)
			query = ((javax.servlet.http.HttpServletRequest) request).getQueryString();
		if (query == null || query.indexOf("jsp_precompile") < 0)
			return false;
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			if (pair.equals("jsp_precompile") || pair.equals("jsp_precompile=") || pair.equals("jsp_precompile=true"))
				return true;
		}
		return false;
	}
}
