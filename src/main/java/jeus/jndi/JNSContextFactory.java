package jeus.jndi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import jeus.util.EnvironmentCall;

/**
 * The initial context factory of JNS (java.naming.factory.initial). The provider URL
 * (java.naming.provider.url) names the naming server as host:port; without one the server of this
 * process, or of this machine, is used. A list of servers (host1:port1,host2:port2) or a cluster
 * URL (jeus://clusterName) gives a {@link ClusterContext} that fails over between them.
 */
public class JNSContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable env) throws NamingException {
        Hashtable kEnv = env == null ? new Hashtable() : (Hashtable) env.clone();
        Object url = kEnv.get(Context.PROVIDER_URL);
        if (url != null) {
            String providerUrl = url.toString().trim();
            if (providerUrl.startsWith(JNSConstants.JEUS_URL)) {
                String clusterName = providerUrl.substring(JNSConstants.JEUS_URL.length());
                kEnv.put(JNSConstants.JEUS_URL, clusterName);
                String clusterAddress = EnvironmentCall.getCall().getClusterAddress(clusterName);
                return new ClusterContext(clusterAddress.length() == 0 ? new String[0] : clusterAddress.split(","), kEnv);
            }
            if (providerUrl.indexOf(',') >= 0) {
                List<String> links = new ArrayList<String>();
                for (StringTokenizer st = new StringTokenizer(providerUrl, ","); st.hasMoreTokens();) {
                    String link = st.nextToken().trim();
                    if (link.length() > 0)
                        links.add(link);
                }
                return new ClusterContext(links.toArray(new String[links.size()]), kEnv);
            }
            kEnv.put(Context.PROVIDER_URL, providerUrl);
        }
        return new JNSContext(kEnv);
    }

    /**
     * @return a plain JNS context for the environment, a single server
     */
    public static Context getInternalInitialContext(Hashtable env) throws NamingException {
        return getInternalInitialContext(env, false);
    }

    /**
     * @param ignoreFailList true to connect even when the server is in the fail list of the
     *                       cluster manager, as a cluster context that keeps its own does
     */
    public static Context getInternalInitialContext(Hashtable env, boolean ignoreFailList) throws NamingException {
        return new JNSContext(env, !ignoreFailList);
    }
}
