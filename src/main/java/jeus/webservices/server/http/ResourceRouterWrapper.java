/*
 * Maps a request URI to an entry name under the WSDL directory and streams that entry as XML from
 * the module archive, which is either an exploded directory or a jar file. getEntryName builds the
 * name from the URI and the configured directory. executeServlet, reached directly or through
 * execute, looks the name up in the archive and answers 404 when the name is rejected or the entry
 * is absent. Each request opens and closes its own stream and, for a jar, its own JarFile, so the
 * only state kept is the two paths set at construction.
 */
package jeus.webservices.server.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletManager;

/**
 * Serves the published WSDL and schema files of an EJB endpoint straight from its module archive
 * (a jar file or an exploded directory), so that "?wsdl" imports and includes resolve.
 */
public class ResourceRouterWrapper implements ExecutionWrapper {
	/**
	 * Searched for anywhere in the request URI; everything after its first occurrence is taken as
	 * a path relative to the WSDL directory.
	 */
	public static final String PUBLISHED_WSDL_DIR = "_published_wsdl_dir_";
	private static final String DEFAULT_WSDL_DIR = "META-INF/wsdl";

	private String archiveUri;
	private String relativeWsdlDir;

	public ResourceRouterWrapper(String archiveUri) {
		this(archiveUri, DEFAULT_WSDL_DIR);
	}

	public ResourceRouterWrapper(String archiveUri, String relativeWsdlDir) {
		this.archiveUri = archiveUri;
		// A null directory falls back to META-INF/wsdl, so getEntryName can dereference
		// relativeWsdlDir with either constructor.
		this.relativeWsdlDir = relativeWsdlDir == null ? DEFAULT_WSDL_DIR : relativeWsdlDir;
	}

	public String getName() {
		return "resource-router-wrapper";
	}

	public String getClassName() {
		return getClass().getName();
	}

	public boolean isResourceServlet() {
		return true;
	}

	/**
	 * "/ctx/_published_wsdl_dir_/a/b.xsd" gives "a/b.xsd"; any other uri gives its last segment.
	 */
	String getEntryName(String requestUri) {
		String name;
		int index = requestUri.indexOf(PUBLISHED_WSDL_DIR);
		if (index >= 0) {
			name = requestUri.substring(index + PUBLISHED_WSDL_DIR.length());
		} else {
			name = requestUri.substring(requestUri.lastIndexOf('/') + 1);
		}
		// Leading slashes are stripped so the name is relative, e.g. the remainder "//x.wsdl" of
		// "/ctx/_published_wsdl_dir_//x.wsdl" becomes "x.wsdl".
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		// An empty name (a URI ending in "/" or in the marker) or one containing ".." gives null,
		// which executeServlet answers with 404 without touching the archive.
		if (name.length() == 0 || name.indexOf("..") >= 0) {
			return null;
		}
		String dir = relativeWsdlDir;
		// Trailing slashes on the directory are trimmed so the join has a single slash:
		// "META-INF/wsdl/" with "a.xsd" gives "META-INF/wsdl/a.xsd", and a directory of "" or "/"
		// gives the bare name.
		while (dir.endsWith("/")) {
			dir = dir.substring(0, dir.length() - 1);
		}
		return dir.length() == 0 ? name : dir + "/" + name;
	}

	public void execute(HttpServletRequestImpl request, HttpServletResponseImpl response)
			throws ServletException, IOException {
		executeServlet(request, response);
	}

	public void executeServlet(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		HttpServletResponse res = (HttpServletResponse) response;
		String entryName = getEntryName(((javax.servlet.http.HttpServletRequest) request).getRequestURI());
		if (entryName == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		File archive = new File(archiveUri);
		JarFile jar = null;
		InputStream in = null;
		try {
			// An exploded module is read as a plain file under the directory and a jar is searched
			// by entry name; a path that is neither leaves the stream null.
			if (archive.isDirectory()) {
				File file = new File(archive, entryName);
				if (file.isFile()) {
					in = new FileInputStream(file);
				}
			} else if (archive.isFile()) {
				jar = new JarFile(archive);
				ZipEntry entry = jar.getEntry(entryName);
				if (entry != null) {
					in = jar.getInputStream(entry);
				}
			}
			// A missing entry gets 404 with the entry name as its message.
			if (in == null) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND, entryName);
				return;
			}
			res.setContentType("text/xml; charset=utf-8");
			OutputStream out = res.getOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read reports end of stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			// Closes the entry stream before the jar that owns it, on the success, not-found and
			// exception paths alike.
			if (in != null) {
				in.close();
			}
			if (jar != null) {
				jar.close();
			}
		}
	}

	public ServletManager getServletManager() {
		return null;
	}
}
