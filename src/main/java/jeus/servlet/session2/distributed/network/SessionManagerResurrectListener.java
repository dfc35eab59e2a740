package jeus.servlet.session2.distributed.network;

import java.util.logging.Level;

import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.SocketStreamResurrectListener;
import jeus.util.logging.JeusLogger;

/**
 * Told when a watched session server (the backup server) can be reached again. The backup thread
 * finds it alive on its next check, and the server itself asks for the sessions when it connects.
 */
public class SessionManagerResurrectListener implements SocketStreamResurrectListener {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.session.distributed");

    public void socketStreamResurrected(SocketID socketID, SocketStream sockStream) {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, "the session server " + socketID + " is reachable again");
    }
}
