package jeus.jnlp;

import java.io.File;
import java.util.StringTokenizer;

/**
 * A JNLP download request (the resource path and the query of the version-based download
 * protocol: version-id, platform-version-id, os, arch, locale) and, once matched, the file that
 * answers it.
 */
public class Version {
	String path;
	String versionId;
	/** The requested platform (JRE) version, platform-version-id; null when none is asked for. */
	String platformID;
	String os;
	String arch;
	String locale;
	/** A version-id was asked for. */
	boolean versionDownLoad;

	private File file;
	private String version;

	/** A request; query is the URL's query string, such as "version-id=1.0&os=Linux". */
	public Version(String path, String query) {
		this.path = path;
		StringTokenizer st = new StringTokenizer(query == null ? "" : query, "&");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			String name = pair.substring(0, eq);
			String value = decode(pair.substring(eq + 1));
			if (name.equals("version-id"))
				versionId = value;
			else if (name.equals("platform-version-id"))
				platformID = value;
			else if (name.equals("os"))
				os = value;
			else if (name.equals("arch"))
				arch = value;
			else if (name.equals("locale"))
				locale = value;
		}
		versionDownLoad = versionId != null;
	}

	/** A matched resource: file, in version (null when the resource has none). */
	Version(String path, File file, String version) {
		this.path = path;
		this.file = file;
		this.version = version;
	}

	private static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Whether version meets a version-id: a space-separated list of versions, each exact ("1.2")
	 * or a prefix ("1.2*") or a minimum ("1.2+").
	 */
	static boolean matches(String versionId, String version) {
		if (version == null)
			return false;
		StringTokenizer st = new StringTokenizer(versionId, " ");
		while (st.hasMoreTokens()) {
			String id = st.nextToken();
			if (id.endsWith("+")) {
				if (compare(version, id.substring(0, id.length() - 1)) >= 0)
					return true;
			} else if (id.endsWith("*")) {
				String prefix = id.substring(0, id.length() - 1);
				if (version.equals(prefix) || version.startsWith(prefix.endsWith(".") ? prefix : prefix + "."))
					return true;
			} else if (compare(version, id) == 0) {
				return true;
			}
		}
		return false;
	}

	/** Compares dotted versions part by part, numbers as numbers: 1.10 is above 1.9. */
	static int compare(String a, String b) {
		StringTokenizer ta = new StringTokenizer(a, "._-"), tb = new StringTokenizer(b, "._-");
		while (ta.hasMoreTokens() || tb.hasMoreTokens()) {
			String pa = ta.hasMoreTokens() ? ta.nextToken() : "0";
			String pb = tb.hasMoreTokens() ? tb.nextToken() : "0";
			int c;
			try {
				c = Long.valueOf(pa).compareTo(Long.valueOf(pb));
			} catch (NumberFormatException e) {
				c = pa.compareTo(pb);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}

	public String getFileName() {
		return file.getPath();
	}

	public String currentVersion() {
		return version;
	}

	public int getContentLength() {
		return (int) file.length();
	}

	public long getLastModified() {
		return file.lastModified();
	}

	public String getMimeType() {
		String name = file.getName().toLowerCase();
		if (name.endsWith(".jnlp"))
			return "application/x-java-jnlp-file";
		if (name.endsWith(".jar"))
			return "application/java-archive";
		if (name.endsWith(".jardiff"))
			return "application/x-java-archive-diff";
		return "application/octet-stream";
	}
}
