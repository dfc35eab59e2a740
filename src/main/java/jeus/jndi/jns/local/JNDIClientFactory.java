package jeus.jndi.jns.local;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

import jeus.jndi.jns.common.DynamicLinkRef;

/**
 * Picks the client a context talks through: the local client the naming server of this process
 * installed, when the environment names no other server, otherwise a remote client.
 */
public class JNDIClientFactory {
    private static volatile JNDIClient localClient;

    public static void setJNDIClient(JNDIClient jndiClient) {
        localClient = jndiClient;
    }

    public static JNDIClient getJNDIClient(Hashtable env) throws NamingException {
        return getJNDIClient(env, true);
    }

    /**
     * @param checkFailList false to connect even to a server in the fail list, as a check
     *                      whether it is alive; that check never uses the local client
     */
    public static JNDIClient getJNDIClient(Hashtable env, boolean checkFailList) throws NamingException {
        JNDIClient local = localClient;
        if (checkFailList && local != null && local.isRunning() && isLocal(env)) {
            return local;
        }
        return JNDIRemoteClient.getInstance(env, checkFailList);
    }

    private static boolean isLocal(Hashtable env) {
        Object url = env == null ? null : env.get(Context.PROVIDER_URL);
        return url == null || url.toString().trim().equals(DynamicLinkRef.getLocalJndiServerUrl());
    }
}
