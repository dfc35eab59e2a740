/*
 * Base for map writers. The constructor opens fileName for writing and truncates it; subclasses
 * emit a header, one map from a list of URL patterns, and a footer. close flushes and closes the
 * writer and does nothing on a second call.
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public abstract class MapGenerator {

    protected String contextPath;
    private String fileName;

    PrintWriter writer;

    protected MapGenerator(String contextPath, String fileName) throws IOException {
        this.contextPath = contextPath;
        this.fileName = fileName;

        writer = new PrintWriter(new FileOutputStream(fileName));
    }

    public void close() throws IOException {
        if (writer != null) {
            writer.flush();
            writer.close();
            writer = null;
        }
    }

    public abstract void generateHeader();

    public abstract void generateFooter();

    public abstract void generateMap(Vector urlPatterns);
}
