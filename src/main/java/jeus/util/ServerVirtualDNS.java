/*
 * Fills the inherited virtual-host tables from the vhost descriptor. revers_dns maps each real
 * node name to its virtual name, and nodeInfoMap maps each virtual name to a host and port. The
 * descriptor is read again on every call, but the tables are cleared and rebuilt only when the
 * config file reports a modification.
 */
package jeus.util;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.logging.Level;

import jeus.net.impl.NodeInfo;
import jeus.server.ConfigFile;
import jeus.service.descriptor.VirtualHostDescriptorFile;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.VirtualHostsType;
import jeus.xml.binding.jeusDD.VirtualNodeType;

public class ServerVirtualDNS extends VirtualDNS {

    private static ConfigFile configFile = new ConfigFile();
    private static VirtualHostsType hosts;

    private final static VirtualHostDescriptorFile file = new VirtualHostDescriptorFile(configFile, JeusProperties.VHOST_FILE_PATH); 

    protected void loadFromVhostXML() throws Exception {
    	try {
    		// A missing descriptor file is not an error: an empty host list is used instead, so no
    		// hosts are registered.
    		hosts = (VirtualHostsType) file.getConfigDescriptor(hosts);
    	} catch (FileNotFoundException e) {
            logger.log(Level.FINE, "vhost.xml does not exists, disable virtul host function : " + JeusProperties.VHOST_FILE_PATH);

    		hosts = new ObjectFactory().createVirtualHostsType();
    	}
    	
    	// Both tables are cleared before refilling so entries removed from the file do not
    	// survive. A system property, when set, overrides the file's enable flag.
    	if (configFile.isModified()) {
    		revers_dns.clear();
    		nodeInfoMap.clear();

    		if (enabledBySystemProperty != null) {
    			enabled = enabledBySystemProperty;
    		} else {
    			enabled = hosts.isEnable();
    		}

    		if (enabled) {
    			List vhosts = hosts.getHost();
    			for (int i = 0; i < vhosts.size(); i++) {
                    VirtualNodeType vhost = (VirtualNodeType) vhosts.get(i);
                    String realNode = vhost.getName();
                    String virtualNode = vhost.getVirtualName();

                    revers_dns.put(realNode, virtualNode);

                    // support port number of virtual node
                    String node;
                    int port;
                    // A real node written as host:port is split at the first colon, e.g.
                    // "node1:9000" gives node "node1" and port 9000. Without a colon the base JEUS
                    // port is used. A non-numeric port makes parseInt throw out of this method.
                    // Any port other than the base sets useDifferentPorts, which this method never
                    // sets back to false.
                    int idx = realNode.indexOf(":");
                    if (idx == -1) {
                    	node = realNode;
                    	port = JeusPort.JeusBase;
                    } else {
                    	node = realNode.substring(0, idx);
                    	port = Integer.parseInt(realNode.substring(idx + 1));
                    	if (port != JeusPort.JeusBase)
                            useDifferentPorts = true;
                    }

                    NodeInfo nodeInfo = new NodeInfo(node, port);
                    nodeInfoMap.put(virtualNode, nodeInfo);
    			}
    		}
    	}
    }
}
