/*
 * Servlet response for the Tmax TCP dispatcher: it keeps the raw Tmax header bytes for the reply,
 * a flag telling whether the socket should close after the response, and a start time. Both
 * clearing methods reset the flag and the time so the object can be reused; the variant that takes
 * a flag also resets the output stream.
 */
package jeus.servlet.tcp;

import java.io.IOException;

import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.io.TmaxOutputStream;
import jeus.servlet.engine.io.WebServerOutputStream;

public class TmaxServletResponse extends HttpServletResponseImpl {
    /**
     * dispatcher configuration
     */
    protected transient TCPDispatcherConfig config;

    /**
     * raw Tmax Header
     */
    protected byte[] tmaxHeader;

    /**
     * raw Webtob Header
     */
    protected byte[] webtobHeader;

    /**
     * Set by closeOnExit and read back through isCloseOnExit; reset to false by both clearing
     * methods.
     */
    protected boolean doClose;
    private long startTime;

    public TmaxServletResponse(ContextGroup group, TCPDispatcherConfig config, WebServerOutputStream out) {
        super(group, out);
        this.config = config;
    }

    /**
     * return tmax header raw bytes.
     */
    public byte[] getTmaxHeader() {
        return tmaxHeader;
    }

    public void setTmaxHeader(byte[] header) {
        this.tmaxHeader = header;
    }

    /**
     * set close socket when this socket-pool exit.
     */
    public void closeOnExit() throws IOException {
        doClose = true;
    }

    /**
     * whether this socket close or reuse.
     */
    public boolean isCloseOnExit() {
        return doClose;
    }

    public void clearing() {
        super.clearing();

        doClose = false;
        startTime = 0;
    }

    /**
     * The output stream must be a TmaxOutputStream, otherwise the cast throws ClassCastException;
     * the socketReused flag is passed on to that stream's own reset.
     */
    public void clearing(boolean socketReused) {
        super.clearing();

        ((TmaxOutputStream) out).clearing(socketReused);

        doClose = false;
        startTime = 0;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return this.startTime;
    }
}
