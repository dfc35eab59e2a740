package jeus.jndi.jns.local;

import java.util.Hashtable;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.server.ServiceHandler;

/**
 * The client of the naming server that runs in this process: requests go straight to the server's
 * handler, and objects are bound and looked up as they are, without being serialized.
 */
public class JNDILocalClient extends JNDIClient {
    private static JNDILocalClient instance;

    private final ServiceHandler handler = new ServiceHandler();

    private JNDILocalClient() {
    }

    public static synchronized JNDILocalClient getInstance(Hashtable env) {
        if (instance == null) {
            instance = new JNDILocalClient();
        }
        return instance;
    }

    protected Message sendRequest(Message req) {
        return handler.processRequest(req, null);
    }

    /**
     * Always running: the bindings of this process are served without a connection.
     */
    public boolean isRunning() {
        return true;
    }

    /**
     * The local client lives as long as the server; closing a context leaves it alone.
     */
    public void close() {
    }

    public String toString() {
        return "JNDILocalClient";
    }
}
