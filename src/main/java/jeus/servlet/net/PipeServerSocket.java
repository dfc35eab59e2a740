/*
 * Listening end of a local pipe connection. The constructor resolves the pipe path, creates a
 * PipeSocketImpl and starts listening at once. Each accept then returns a connected PipeSocket,
 * and close shuts the listener.
 */
package jeus.servlet.net;

import java.io.File;
import java.io.IOException;

/**
 * This class somewhat minimally replicates the interface of java.net.ServerSocket
 * for connection-oriented pipes.
 */
public class PipeServerSocket {

    private PipeSocketImpl impl;

    private String path;

    private int backlog;

    /**
     * Create a PipeServerSocket with PipeSocketImpl.
     *
     * @param path
     * @param backlog
     * @throws IOException
     */
    public PipeServerSocket(String path, int backlog) throws IOException {
        // JeusSocket decides pipe support once, at class load, from the OS name and the
        // disablePipe property.
        if (!JeusSocket.pipeSupported) {
            throw new IllegalStateException("pipe not supported");
        }
        this.path = path;
        this.backlog = backlog;

        // A relative name goes under the JEUS pipe directory, which already ends with a separator;
        // for example, "svc" becomes jeusPipePath + "svc".
        if (!path.startsWith(File.separator)) {
            this.path = JeusSocket.jeusPipePath + path;
        } else {
            // For an absolute path, missing parent directories are created before listening.
            File f = (new File(path)).getParentFile();
            if (!f.exists()) {
                f.mkdirs();
            }
            this.path = path;
        }
        impl = new PipeSocketImpl(this.path);
        impl.listen(backlog);
    }

    public PipeServerSocket(String path) throws IOException {
        // Uses a default backlog of 50.
        this(path, 50);
    }

    public String getPath() {
        return path;
    }

    /**
     * Handle accept.
     *
     * @throws IOException
     */
    public PipeSocket accept() throws IOException {
        return impl.accept();
    }

    public void close() throws IOException {
        impl.close();
    }

    public String toString() {
        return new StringBuffer().append("PipeServerSocket(").append(path).append(")").toString();
    }
}
