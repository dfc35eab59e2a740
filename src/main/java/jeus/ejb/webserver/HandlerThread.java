package jeus.ejb.webserver;

import java.io.IOException;
import java.net.Socket;

import jeus.util.logging.JeusLogger;

/**
 * Serves one connection of the class download port: the EJB client asks for a stub class and the
 * request handler sends it.
 */
public class HandlerThread implements Runnable {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.webserver");
    private Socket socket;

    /** Takes the connection to serve when the thread runs. */
    public void resumeNew(Socket socket) {
        this.socket = socket;
    }

    public void run() {
        Socket s = socket;
        socket = null;
        if (s == null)
            return;
        try {
            RequestHandler handler = new CustomRequestHandler();
            handler.setSocket(s);
            handler.processRequest();
        } catch (Throwable t) {
            logger.log(java.util.logging.Level.FINE, "class request failed", t);
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }
}
