package jeus.jndi;

import java.io.IOException;
import java.util.List;

import javax.naming.Binding;

import jeus.jndi.jns.local.JNDIClient;

/**
 * Follows the members of a cluster for one clustered object on the client side: it learns the
 * references of the object from the server it is connected to and is told when members come and
 * go.
 */
public interface ClusteringMessageListener {
    void setServer(JNDIClient jndiClient);

    void setServerName(String serverName);

    /**
     * @return the name of the server the listener is connected to
     */
    String getServerName();

    String getClusterId();

    /**
     * @return whether a message about the given object concerns this listener
     */
    boolean filterMessage(String ejbId);

    /**
     * Asks the connected server for the references of the object on the given member (all
     * members when null) and applies them.
     */
    void sendMessage(String serverName) throws IOException;

    void processMessage(Action action, String serverName, List<Binding> bindings) throws IOException;
}
