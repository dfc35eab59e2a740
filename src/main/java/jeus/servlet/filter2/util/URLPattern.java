package jeus.servlet.filter2.util;

/**
 * The URL patterns of servlet and filter mappings (SRV.11.2): "/path/*" (prefix), "*.ext"
 * (extension), "/" (default) and exact paths.
 */
public final class URLPattern {
	private URLPattern() {
	}

	/** A pattern must start with '/' or "*.", and "*" may appear only as "/*" at the end or as "*.". */
	public static boolean isValid(String pattern) {
		if (pattern == null || pattern.indexOf('\n') >= 0 || pattern.indexOf('\r') >= 0)
			return false;
		if (pattern.startsWith("*."))
			return pattern.indexOf('/') < 0 && pattern.indexOf('*', 1) < 0;
		if (!pattern.startsWith("/"))
			return false;
		int star = pattern.indexOf('*');
		return star < 0 || (star == pattern.length() - 1 && pattern.endsWith("/*"));
	}

	public static boolean matches(String pattern, String path) {
		if (pattern == null || path == null)
			return false;
		if (pattern.equals(path) || pattern.equals("/*") || pattern.equals("/"))
			return true;
		if (pattern.endsWith("/*")) {
			String prefix = pattern.substring(0, pattern.length() - 2);
			return path.equals(prefix) || path.startsWith(prefix + "/");
		}
		if (pattern.startsWith("*.")) {
			int slash = path.lastIndexOf('/');
			int dot = path.lastIndexOf('.');
			return dot > slash && path.substring(dot).equals(pattern.substring(1));
		}
		return false;
	}
}
