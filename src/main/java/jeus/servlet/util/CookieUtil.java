/*
 * Builds the Set-Cookie or Set-Cookie2 header name and value for a servlet cookie. Version 1
 * attributes are quoted when they need it, and version 0 turns the max age into an absolute
 * Expires date.
 */
package jeus.servlet.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.Cookie;

/**
 * Formats cookies as response headers: version 0 cookies in the Netscape form of Set-Cookie,
 * version 1 cookies in the RFC 2109 form of Set-Cookie2.
 */
public final class CookieUtil {
	/**
	 * The date is formatted in the US locale and GMT, with hyphens between day, month and year.
	 */
	private static final String EXPIRES_FORMAT = "EEE, dd-MMM-yyyy HH:mm:ss zzz";
	/**
	 * A version 1 value that contains any of these characters, or that is empty, is written as a
	 * quoted string.
	 */
	private static final String TSPECIALS = "()<>@,;:\\\"/[]?={} \t";

	private CookieUtil() {
	}

	public static String getCookieHeaderName(Cookie cookie) {
		return cookie.getVersion() == 1 ? "Set-Cookie2" : "Set-Cookie";
	}

	public static String getCookieHeaderValue(Cookie cookie) {
		// Only version 0 takes the Netscape form; any other version, for example 2, is written in
		// the version 1 form.
		if (cookie.getVersion() == 0)
			return getCookieHeaderValueWithVersion0(cookie);
		StringBuffer sb = new StringBuffer();
		sb.append(cookie.getName()).append('=');
		appendQuoted(sb, cookie.getValue());
		sb.append(";Version=1");
		if (cookie.getComment() != null) {
			sb.append(";Comment=");
			appendQuoted(sb, cookie.getComment());
		}
		if (cookie.getDomain() != null) {
			sb.append(";Domain=");
			appendQuoted(sb, cookie.getDomain());
		}
		// A negative max age means a browser-session cookie, so the attribute is left out. Zero is
		// written as Max-Age=0.
		if (cookie.getMaxAge() >= 0)
			sb.append(";Max-Age=").append(cookie.getMaxAge());
		if (cookie.getPath() != null) {
			sb.append(";Path=");
			appendQuoted(sb, cookie.getPath());
		}
		if (cookie.getSecure())
			sb.append(";Secure");
		return sb.toString();
	}

	/** The Netscape form, whatever the cookie's version: the max age becomes an Expires date. */
	public static String getCookieHeaderValueWithVersion0(Cookie cookie) {
		StringBuffer sb = new StringBuffer();
		sb.append(cookie.getName()).append('=');
		if (cookie.getValue() != null)
			sb.append(cookie.getValue());
		if (cookie.getDomain() != null)
			sb.append("; Domain=").append(cookie.getDomain());
		if (cookie.getMaxAge() >= 0) {
			SimpleDateFormat format = new SimpleDateFormat(EXPIRES_FORMAT, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Max age 0 becomes a time ten seconds after the epoch, so the browser drops the
			// cookie at once. A max age of 3600 becomes now plus 3,600,000 ms. The 1000L keeps the
			// product in long arithmetic.
			long expires = cookie.getMaxAge() == 0 ? 10000L : System.currentTimeMillis() + cookie.getMaxAge() * 1000L;
			sb.append("; Expires=").append(format.format(new Date(expires)));
		}
		if (cookie.getPath() != null)
			sb.append("; Path=").append(cookie.getPath());
		if (cookie.getSecure())
			sb.append("; Secure");
		return sb.toString();
	}

	private static void appendQuoted(StringBuffer sb, String value) {
		if (value == null)
			return;
		// An empty value is quoted so that the attribute still carries a token.
		boolean quote = value.length() == 0;
		for (int i = 0; i < value.length() && !quote; i++) {
			if (TSPECIALS.indexOf(value.charAt(i)) >= 0)
				quote = true;
		}
		if (quote)
			sb.append('"').append(value.replace("\"", "\\\"")).append('"');
		else
			sb.append(value);
	}
}
