package jeus.servlet.jspclassic.compiler;

import java.io.PrintWriter;

/**
 * The writer of the generated servlet source, with indentation; the same as the current JSP
 * engine's.
 */
public class ServletWriter extends jeus.servlet.jsp.compiler.ServletWriter {
    public ServletWriter(PrintWriter writer) {
        super(writer);
    }
}
