/*
 * A PrintWriter over a ServletOutputStreamWriter that keeps a typed reference, so close, unclose,
 * reset and the buffered character count reach the servlet writer directly.
 */
package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.PrintWriter;

public class ServletPrintWriter extends PrintWriter {
    private ServletOutputStreamWriter savedOut;

    public ServletPrintWriter(ServletOutputStreamWriter out) {
        super(out);
        out.reset();
        this.savedOut = out;
    }

    public ServletStreamWriter getServletStreamWriter() {
        return (ServletStreamWriter) this.out;
    }

    /**
     * PrintWriter.close declares no IOException, so one from the writer is discarded.
     */
    public void close() {
        try {
            savedOut.close();
        } catch (IOException ioe) {
        }
    }

    public void unclose() {
        savedOut.unclose();
    }

    public void reset() {
        savedOut.reset();
    }

    public int getCharCount() {
        return getServletStreamWriter().getUsed();
    }
}
