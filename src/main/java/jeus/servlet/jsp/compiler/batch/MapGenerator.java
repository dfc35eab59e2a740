/*
 * Base for writers of a map file. The constructor opens the named file through FileOutputStream,
 * replacing any existing content. Subclasses emit the header, the map entries and the footer, and
 * close flushes the file and releases it.
 */
package jeus.servlet.jsp.compiler.batch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public abstract class MapGenerator {
	protected String contextPath;
	private String fileName;
	PrintWriter writer;

	protected MapGenerator(String contextpath, String filename) throws IOException {
        contextPath = contextpath;
		this.fileName  = filename;
		writer = new PrintWriter(new FileOutputStream(filename));
    }

	public void close() throws IOException {
		if (writer != null) {
			writer.flush();
			writer.close();
			// Clearing the writer lets a second close return without acting.
			writer = null;
		}
	}

	public abstract void generateHeader();

	public abstract void generateFooter();

	public abstract void generateMap(Vector mapping);
}
