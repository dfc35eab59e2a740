/*
 * Writes a jeus_jspmap.xml descriptor for batch-compiled JSPs, with one servlet and one
 * servlet-mapping per URL pattern in successList. initTarget fills in default directories, rejects
 * a context root that is a plain file, and places the map file in mapdir (WEB-INF under the
 * context root by default). It then calls start, which opens the writer and writes the XML header
 * and opening web-app tag, and finish, which writes the entries, closes the tag and releases the
 * writer. finish uses the writer that start opens, so start must run first.
 */
package jeus.servlet.jsp.compiler.batch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import jeus.servlet.deployment.StartingException;

public class MapCompileTarget extends NormalCompileTarget {
	private String mapdir;
	private String mapfile;

	private File jspxmlFile;
	private PrintWriter writer;

	public MapCompileTarget(String ctxroot, String srcroot, String jspworkdir,
			String compileoutdir, String mapdir) throws StartingException {
		super(ctxroot, srcroot, jspworkdir, compileoutdir);
		this.mapdir = mapdir;
	}

	public void initTarget() throws StartingException {
		if (jspworkdir == null)
			jspworkdir = getDefaultJspWorkDir();
		if (compileoutdir == null)
			compileoutdir = getDefaultJspWorkDir();

		if (new File(ctxroot).isFile()) {
			throw new StartingException("ctxroot is not a directory");
		}

		if (mapdir == null) {
			mapdir = getContextRoot() + File.separator + "WEB-INF";
		}
		// A trailing separator is removed so the join below does not double it, e.g.
		// "/app/WEB-INF/" becomes "/app/WEB-INF/jeus_jspmap.xml".
		if (mapdir.endsWith(File.separator))
			mapdir = mapdir.substring(0, mapdir.length() - 1);

		mapfile = mapdir + File.separator + "jeus_jspmap.xml";
		jspxmlFile = new File(mapfile);
		try {
			// The file is only created when it is missing; start truncates it anyway by opening a
			// new FileOutputStream.
			if (!jspxmlFile.exists())
				jspxmlFile.createNewFile();
		} catch (IOException ioe) {
			throw new StartingException(2807, mapfile, ioe);
		}
		
		try {
			start();
			finish();
		} catch (IOException ioe) {
			throw new StartingException(2808, mapfile, ioe);
		}
	}

	public void start() throws IOException {
		writer = new PrintWriter(new FileOutputStream(mapfile));
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writer.println("<web-app xmlns=" + "\""
				+ "http://java.sun.com/xml/ns/j2ee" + "\""
				+ " version=" + "\"" + "2.4" + "\"" + ">");
	}

	public void finish() throws IOException {
		if (successList != null && successList.size() > 0) {
			Enumeration urlPatterns = successList.elements();
			while (urlPatterns.hasMoreElements()) {
				String urlpattern = (String) urlPatterns.nextElement();
				// Each pattern needs a dot, and its first character is dropped: "/sub/index.jsp"
				// gives "sub/index" + "_" + "jsp", then "sub.index_jsp" after slashes become dots.
				int pos = urlpattern.lastIndexOf(".");
				String servletName = urlpattern.substring(1, pos) + "_"
						+ urlpattern.substring(pos + 1);
				servletName = servletName.replace('/', '.');

				writer.println("<servlet>");
				writer.println("  <servlet-name>" + servletName + "</servlet-name>");
				writer.println("  <servlet-class>" + servletName + "</servlet-class>");
				writer.println("</servlet>");

				writer.println("<servlet-mapping>");
				writer.println("  <servlet-name>" + servletName + "</servlet-name>");
				writer.println("  <url-pattern>" + urlpattern + "</url-pattern>");
				writer.println("</servlet-mapping>");

			}
		}
		writer.println("</web-app>");

		if (writer != null) {
			writer.flush();
			writer.close();
			writer = null;
		}
	}

	public boolean isSameName() {
		return true;
	}

	/**
	 * Unlike the parent's .warjspwork path, compiled output defaults to WEB-INF/classes, the
	 * servlet spec's web-app class directory.
	 */
	public String getDefaultJspWorkDir() {
		return getContextRoot() + File.separator + "WEB-INF" + File.separator
				+ "classes";
	}
}
