package jeus.jndi.jns.common;

import java.io.Serializable;
import java.util.Random;
import java.util.Vector;

import jeus.server.JeusEnvironment;
import jeus.util.HostInfo;

/**
 * The binding of a cluster name: each server of the cluster binds its object under a link name
 * "clusterExportName@host:port" (the server's JNDI address), and the cluster export name itself is
 * bound to a DynamicLinkRef that holds the links of all the servers. A lookup of the cluster
 * export name is answered with the object of one link, the one of the local server when there is
 * one, otherwise a random one.
 */
public class DynamicLinkRef implements Serializable {
    private static final long serialVersionUID = -1183408836806153291L;

    private static final char SEPARATOR = '@';
    private static final Random random = new Random();

    private final String clusterExportName;
    private final Vector links = new Vector();

    public DynamicLinkRef(String clusterExportName) {
        this.clusterExportName = clusterExportName;
    }

    public String getClusterExportName() {
        return clusterExportName;
    }

    /**
     * @return the links, each "clusterExportName@host:port"
     */
    public Vector getLinks() {
        return links;
    }

    public synchronized void addLink(String link) {
        if (!links.contains(link))
            links.add(link);
    }

    public synchronized boolean removeLink(String link) {
        return links.remove(link);
    }

    /**
     * @return the link of this server, or null when this server has not bound the name
     */
    public synchronized String getLocalExportName() {
        String local = getLocalJndiServerUrl();
        for (int i = 0; i < links.size(); i++) {
            String link = (String) links.get(i);
            if (local != null && local.equals(getClusterExportUrl(link)))
                return link;
        }
        return null;
    }

    /**
     * The link a lookup follows: the local one when there is one, otherwise a random one.
     *
     * @return a link name, or null when no server is left
     */
    public synchronized String getLinkName() {
        if (links.isEmpty())
            return null;
        String local = getLocalExportName();
        if (local != null)
            return local;
        synchronized (random) {
            return (String) links.get(random.nextInt(links.size()));
        }
    }

    public static String makeLinkName(String clusterExportName, String serverUrl) {
        return clusterExportName + SEPARATOR + serverUrl;
    }

    /**
     * @return the cluster export name of a link name, or null when the name is not a link name
     */
    public static String getClusterExportName(String linkName) {
        int idx = separatorIndex(linkName);
        return idx < 0 ? null : linkName.substring(0, idx);
    }

    /**
     * @return the server address ("host:port") of a link name, or null when the name is not one
     */
    public static String getClusterExportUrl(String linkName) {
        int idx = separatorIndex(linkName);
        return idx < 0 ? null : linkName.substring(idx + 1);
    }

    private static int separatorIndex(String linkName) {
        if (linkName == null)
            return -1;
        int idx = linkName.lastIndexOf(SEPARATOR);
        if (idx <= 0 || linkName.indexOf(':', idx) < 0)
            return -1;
        return idx;
    }

    /**
     * @return the JNDI address ("host:port") of this server, or null outside a server
     */
    public static String getLocalJndiServerUrl() {
        try {
            HostInfo hostInfo = JeusEnvironment.currentServerContext().getLocalServerHostInfo();
            return HostInfo.composeServerAddress(hostInfo.getHostname(), hostInfo.getPort());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toString() {
        return "DynamicLinkRef[" + clusterExportName + " -> " + links + "]";
    }
}
