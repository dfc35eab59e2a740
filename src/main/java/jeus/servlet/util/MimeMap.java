package jeus.servlet.util;

import java.util.Hashtable;

/**
 * Content types by file extension: a set of common types, extended by the mime-mappings of
 * web.xml.
 */
public class MimeMap {
	private static final String[][] DEFAULTS = { { "txt", "text/plain" }, { "html", "text/html" },
			{ "htm", "text/html" }, { "xml", "text/xml" }, { "xsl", "text/xml" }, { "css", "text/css" },
			{ "js", "application/x-javascript" }, { "json", "application/json" }, { "gif", "image/gif" },
			{ "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "jpe", "image/jpeg" }, { "png", "image/png" },
			{ "bmp", "image/bmp" }, { "ico", "image/x-icon" }, { "tif", "image/tiff" }, { "tiff", "image/tiff" },
			{ "svg", "image/svg+xml" }, { "pdf", "application/pdf" }, { "zip", "application/zip" },
			{ "gz", "application/x-gzip" }, { "tar", "application/x-tar" }, { "jar", "application/java-archive" },
			{ "class", "application/java" }, { "doc", "application/msword" }, { "xls", "application/vnd.ms-excel" },
			{ "ppt", "application/vnd.ms-powerpoint" }, { "rtf", "application/rtf" }, { "ps", "application/postscript" },
			{ "swf", "application/x-shockwave-flash" }, { "mp3", "audio/mpeg" }, { "wav", "audio/x-wav" },
			{ "mid", "audio/midi" }, { "avi", "video/x-msvideo" }, { "mpg", "video/mpeg" }, { "mpeg", "video/mpeg" },
			{ "mov", "video/quicktime" }, { "jnlp", "application/x-java-jnlp-file" } };

	private final Hashtable types = new Hashtable();

	public MimeMap() {
		for (int i = 0; i < DEFAULTS.length; i++)
			types.put(DEFAULTS[i][0], DEFAULTS[i][1]);
	}

	/** The extension may be given with or without its dot; it is matched without case. */
	public void addContentType(String extension, String contentType) {
		if (extension == null || contentType == null)
			return;
		if (extension.startsWith("."))
			extension = extension.substring(1);
		types.put(extension.toLowerCase(), contentType);
	}

	/** Null when the file name has no extension or an unknown one. */
	public String getContentTypeFor(String fileName) {
		if (fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		if (dot < 0 || dot < slash)
			return null;
		return (String) types.get(fileName.substring(dot + 1).toLowerCase());
	}
}
