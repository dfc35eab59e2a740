/*
 * Parses a version string once into its dot-separated parts, which compareTo, equals and hashCode
 * all work from.
 */
package jeus.service.library;

import java.io.Serializable;

/**
 * A library version such as "2.1" or "1.0.3": dotted numbers, compared number by number (a
 * missing number counts as 0), with any non-numeric part compared as text. The unspecified version
 * is lower than every other.
 */
public class VersionInfo implements Comparable<VersionInfo>, Serializable {
	private static final long serialVersionUID = 1L;

	public static final VersionInfo UNSPECIFIED_VERSION = new VersionInfo(null);

	private final String version;
	private final String[] parts;

	public VersionInfo(String version) {
		this.version = version == null || version.trim().length() == 0 ? null : version.trim();
		this.parts = this.version == null ? new String[0] : this.version.split("\\.");
	}

	public boolean isUnspecified() {
		return version == null;
	}

	public int compareTo(VersionInfo other) {
		if (version == null || other.version == null)
			return (version == null ? 0 : 1) - (other.version == null ? 0 : 1);
		int n = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < n; i++) {
			String a = i < parts.length ? parts[i] : "0";
			String b = i < other.parts.length ? other.parts[i] : "0";
			int c;
			try {
				// A pair of parts compares as numbers when both parse as longs, so "10" beats "9";
				// otherwise as text. For "2.1" against "2.1.0", the missing third part counts as
				// "0" and they are equal.
				c = Long.valueOf(a).compareTo(Long.valueOf(b));
			} catch (NumberFormatException e) {
				c = a.compareTo(b);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}

	public boolean equals(Object o) {
		return o instanceof VersionInfo && compareTo((VersionInfo) o) == 0;
	}

	public int hashCode() {
		int h = 0;
		int last = parts.length;
		// Trailing zero parts are dropped and each part loses its leading zeros, so "1.0" and "01"
		// hash like "1" and agree with compareTo.
		while (last > 0 && parts[last - 1].matches("0+"))
			last--;
		for (int i = 0; i < last; i++)
			h = h * 31 + parts[i].replaceFirst("^0+(?=.)", "").hashCode();
		return h;
	}

	public String toString() {
		return version == null ? "unspecified" : version;
	}
}
