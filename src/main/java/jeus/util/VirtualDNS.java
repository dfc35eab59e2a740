/*
 * Keeps two tables: real node addresses ("host" or "host:port") mapped to virtual names, and
 * virtual names mapped to a NodeInfo holding host and base port. load rebuilds both tables, from
 * the properties file when it exists and from the vhost XML descriptor otherwise. The static
 * initializer loads once and resolves LOCAL_VIRTUALNAME. Each lookup calls load first, so edits to
 * the source file are picked up. When a lookup fails, it falls back to the given host with
 * JeusPort.JeusBase.
 */
package jeus.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import jeus.net.impl.NodeInfo;
import jeus.server.ConfigFile;
import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.service.descriptor.VirtualHostDescriptorFile;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.util.properties.JeusPropertyValues;
import jeus.xml.binding.JeusJAXBException;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.VirtualHostsType;
import jeus.xml.binding.jeusDD.VirtualNodeType;

public class VirtualDNS {

    /**
     * Virtual name to NodeInfo; readers take the class lock that load also holds while it
     * rebuilds.
     */
    protected static Hashtable nodeInfoMap = new Hashtable();
    /**
     * Real node string ("host" or "host:port") to virtual name.
     */
    protected static Hashtable revers_dns = new Hashtable();

    /**
     * Set only from the properties file's enabled key; the XML path checks hosts.isEnable()
     * instead.
     */
    protected static boolean enabled;

    /**
     * jeus.vhost.enabled, when set, overrides the enable flag of vhost.xml (see ServerVirtualDNS);
     * null when unset.
     */
    protected static final Boolean enabledBySystemProperty =
            JeusBootstrapPropertyValues.getSystemProperty("jeus.vhost.enabled") == null ? null
                    : Boolean.valueOf(JeusBootstrapPropertyValues.getSystemProperty("jeus.vhost.enabled"));
    /**
     * Starts at zero, so the first load reads an existing file with a positive timestamp; later
     * loads re-read it only when its timestamp grows.
     */
    private static long lastModified;

    /**
     * Whether this file exists decides, on every load, between the properties path and the XML
     * path.
     */
    private static final File propertiesFile = new File(JeusProperties.VHOST_PROPERTIES_PATH);

    /**
     * Its isModified result decides whether the XML path rebuilds the tables.
     */
    private static ConfigFile configFile = new ConfigFile();

    /**
     * The last parsed descriptor, passed back on the next read.
     */
    private static VirtualHostsType hosts;

    private final static VirtualHostDescriptorFile file = new VirtualHostDescriptorFile(
            configFile, JeusProperties.VHOST_FILE_PATH);

    protected final static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus");

    public static String LOCAL_VIRTUALNAME;
    /**
     * Set when any entry's port differs from JeusPort.JeusBase; load never resets it to false.
     */
    protected static boolean useDifferentPorts;

    static{
        // Tries the local hostname, then the host address, then loopback, each joined with the
        // base port, as keys of the reverse table.
        try{
            load();
            LOCAL_VIRTUALNAME =(String) revers_dns.get(JeusNetPropertyValues.LOCAL_HOSTNAME+":"+JeusPort.JeusBase);
            if(LOCAL_VIRTUALNAME == null) {
                LOCAL_VIRTUALNAME = (String)revers_dns.get(JeusNetPropertyValues.LOCAL_HOSTADDRESS+":"+JeusPort.JeusBase);

                if(LOCAL_VIRTUALNAME == null) {
                    LOCAL_VIRTUALNAME = (String)revers_dns.get("127.0.0.1"+":"+JeusPort.JeusBase);

                    if(LOCAL_VIRTUALNAME == null){
                        // With a nonzero JEUS_CATEGORY, a missing local entry is fatal if the
                        // local hostname is itself a virtual name or if entries use ports other
                        // than the base port.
                        if(JeusPropertyValues.JEUS_CATEGORY != 0){
                            if(nodeInfoMap.get(JeusNetPropertyValues.LOCAL_HOSTNAME) != null){
                                System.out.println("***** local hostname : " + JeusNetPropertyValues.LOCAL_HOSTNAME
                                        + ", local host address : " + JeusNetPropertyValues.LOCAL_HOSTADDRESS
                                        + ", local loopback address : " + "127.0.0.1"
                                        + ", reverse dns : " + revers_dns
                                        + ", infor map : " + nodeInfoMap);

                                throw new JeusRuntimeException("This manager is not in the vhost.xml, "
                                        + "but the node name " + JeusNetPropertyValues.LOCAL_HOSTNAME +" is used "
                                        + "for a virtual name specified in the xml file, "
                                        + "maybe base port is not set correctly");
                            }else if(useDifferentPorts){
                                System.out.println("***** local hostname : " + JeusNetPropertyValues.LOCAL_HOSTNAME
                                        + ", local host address : " + JeusNetPropertyValues.LOCAL_HOSTADDRESS
                                        + ", local loopback address : " + "127.0.0.1"
                                        + ", reverse dns : " + revers_dns );

                                throw new JeusRuntimeException("This manager is not in the vhost.xml, "
                                        + "but the base ports of other nodes in the xml file are not the same with one another "
                                        + "so that they cannot connect to this node, check vhost.xml : "
                                        + JeusNetPropertyValues.LOCAL_HOSTNAME);
                            }
                        }
                        // Otherwise the local hostname serves as its own virtual name.
                        LOCAL_VIRTUALNAME = JeusNetPropertyValues.LOCAL_HOSTNAME;
                    }
                }
            }

            if(JeusPropertyValues.JEUS_CATEGORY == 1 && logger.isLoggable(Level.WARNING)){
                logger.log(Level.WARNING, "initialize virtual DNS table, " +
                        "enable : " + enabled +
                        ", table : " + revers_dns);
            }
        }catch (JeusRuntimeException e) {
            throw e;
        }catch (JeusJAXBException ex) {
            // Descriptor parse errors abort class initialization as a JeusRuntimeException.
            throw new JeusRuntimeException(ex);
        }catch (ExceptionInInitializerError t)
        {
            throw t;
        }catch (Throwable t) {
            // Any other failure is printed, and initialization continues with the local hostname.
            t.printStackTrace();
            LOCAL_VIRTUALNAME = JeusNetPropertyValues.LOCAL_HOSTNAME;
        }
    }

    /**
     * Unknown hosts lose their port suffix, so "nodeA:9736" gives "nodeA"; a string starting with
     * ":" is returned whole because index must be above zero.
     */
    public static String getVirtualHostName(String host)
    {
        try{
            // Load errors are ignored, and the previous tables are used.
            load();
        } catch(Throwable e){
        }

        String result;
        synchronized (VirtualDNS.class) {
            result = (String)revers_dns.get(host);
        }
        if(result == null){
            int index = host.indexOf(":");
            if(index > 0){
                result = host.substring(0, index);
            }else result = host;
        }

        return result;
    }

    /**
     * Expects a virtual name; an unknown "n1" gives "n1:" followed by the base port.
     */
    public static String getRealNodeName(String host){
        try{
            load();
            NodeInfo real_host;
            synchronized (VirtualDNS.class) {
                real_host = (NodeInfo) nodeInfoMap.get(host);
            }
            if(real_host==null){
                return host+":"+JeusPort.JeusBase;
            }
            else{
                return real_host.getRealNodeName();
            }
        } catch(Throwable t) {
            return host+":"+JeusPort.JeusBase;
        }
    }

    /**
     * A static synchronized method, so it holds the same lock as the
     * synchronized(VirtualDNS.class) blocks in the readers.
     */
    private static synchronized void load() throws JAXBException, IOException {
        if(propertiesFile.exists())
        {
            long modified = propertiesFile.lastModified();
            // A file whose timestamp has not grown is not re-read, and the tables stay as they
            // are.
            if(modified > lastModified){
                lastModified = modified;
                Properties properties = new Properties();

                FileInputStream in = new FileInputStream(propertiesFile);
                try {
                    properties.load(in);
                }
                finally {
                    in.close();
                }

                // Both tables are cleared before repopulating, so entries removed from the file
                // disappear.
                revers_dns.clear();
                nodeInfoMap.clear();

                try{
                    // A missing key counts as disabled, and no vhost_ entries are read.
                    enabled = Boolean.valueOf(properties.getProperty("enabled", "false")).booleanValue();
                }catch(Exception ex){
                    logger.log(Level.WARNING, "", ex);
                }

                if(enabled)
                {
                    Enumeration keys = properties.propertyNames();
                    while(keys.hasMoreElements()){
                        String key = (String)keys.nextElement();
                        // A key "vhost_node1" with value "host1:9736" maps virtual name node1 to
                        // real node host1:9736.
                        if(key.startsWith("vhost_"))
                        {
                            String virtualNode = key.substring(6);
                            String realNode = properties.getProperty(key);
                            addNode(realNode, virtualNode);
                        }
                    }
                }
            }
        }else{
            try {
                hosts = (VirtualHostsType)file.getConfigDescriptor(hosts);
            } catch (FileNotFoundException e) {
                logger.log(Level.FINE, "vhost.xml does not exists, disable virtul host function : "
                        + JeusProperties.VHOST_FILE_PATH);
                // A missing descriptor is replaced by an empty one, so the isEnable check below
                // still works.
                hosts = (new ObjectFactory()).createVirtualHostsType();
            }

            // The tables change only when the descriptor is reported modified; otherwise the
            // previous contents stay.
            if (configFile.isModified()) {
                revers_dns.clear();
                nodeInfoMap.clear();

                if (hosts.isEnable()) {
                    List vhosts = hosts.getHost();
                    for (int i = 0; i < vhosts.size(); i++) {
                        VirtualNodeType vhost = (VirtualNodeType)vhosts.get(i);
                        String realNode = vhost.getName();
                        String virtualNode = vhost.getVirtualName();
                        // A repeated real node overwrites the earlier entry, and a repeated
                        // virtual name overwrites its NodeInfo.
                        revers_dns.put(realNode, virtualNode);

                        String node;
                        int port;

                        int idx = realNode.indexOf(":");

                        if (idx == -1) {
                            node = realNode;
                            port = JeusPort.JeusBase;
                        } else {
                            node = realNode.substring(0, idx);
                            // A non-numeric port throws NumberFormatException out of load; each
                            // caller catches Throwable, and the static initializer then uses the
                            // local hostname.
                            port = Integer.parseInt(realNode.substring(idx + 1));

                            if(port != JeusPort.JeusBase){
                                useDifferentPorts = true;
                            }
                        }

                        NodeInfo nodeInfo = new NodeInfo(node, port);
                        nodeInfoMap.put(virtualNode, nodeInfo);
                    }
                }
            }
        }
    }

    /**
     * Uses the same parsing as the XML loop: "host1:9736" gives NodeInfo(host1, 9736), and "host1"
     * gets the base port.
     */
    private static synchronized void addNode(String realNode, String virtualNode){

        revers_dns.put(realNode, virtualNode);
        String node;
        int port;

        int idx = realNode.indexOf(":");

        if (idx == -1) {
            node = realNode;
            port = JeusPort.JeusBase;
        } else {
            node = realNode.substring(0, idx);
            port = Integer.parseInt(realNode.substring(idx + 1));

            if(port != JeusPort.JeusBase){
                useDifferentPorts = true;
            }
        }

        NodeInfo nodeInfo = new NodeInfo(node, port);
        nodeInfoMap.put(virtualNode, nodeInfo);
    }

    /**
     * Asks the node at the given address for its host name; the stub disconnects in every case,
     * and server errors are rethrown unchecked.
     */
    public static String getVirtualNameFromServer(String real_node){
        NodeControllerStub stub = new NodeControllerStub();

        try{
            stub.connectTo(real_node);
            return stub.getHostName();
        }catch(JeusServerException e){
            throw new JeusRuntimeException(e);
        }finally{
            stub.disconnect();
        }
    }

    public static void main(String[] args){
    }

    /**
     * Unlike getRealNodeName, returns the NodeInfo itself, or the host with the base port when
     * there is no entry or load fails.
     */
    public static NodeInfo getNodeInfo(String host)
    {
        try{
            load();
            NodeInfo real_host;
            synchronized (VirtualDNS.class) {
                real_host = (NodeInfo) nodeInfoMap.get(host);
            }
            if(real_host != null){
                return real_host;
            }
            else{
                return new NodeInfo(host, JeusPort.JeusBase);
            }
        } catch(Throwable t) {
            return new NodeInfo(host, JeusPort.JeusBase);
        }
    }

    /**
     * Sets the process base port from the node's entry, or leaves JeusBase when the node is
     * unknown.
     */
    public static void setLocalNode(String node){
        NodeInfo nodeInfo = getNodeInfo(node);
        JeusPort.setBasePort(nodeInfo.getBasePort());
    }

    /**
     * The node of the first of the comma-separated addresses: "host:port", or a node name, which
     * is looked up like getNodeInfo.
     */
    public static NodeInfo parseAddress(String addresses) {
        // For "h1:9736, h2:9736", only "h1:9736" is used, giving NodeInfo(h1, 9736).
        String address = firstAddress(addresses);
        int idx = address.lastIndexOf(':');
        if (idx > 0) {
            try {
                return new NodeInfo(address.substring(0, idx), Integer.parseInt(address.substring(idx + 1)));
            } catch (NumberFormatException e) {
                // not a port: a name with a colon
            }
        }
        // "node1", or "a:b" with a non-numeric port, is looked up as a virtual name.
        return getNodeInfo(address);
    }

    /** The host of the first of the addresses with the given port. */
    public static NodeInfo parseAddress(String addresses, int port) {
        String address = firstAddress(addresses);
        int idx = address.lastIndexOf(':');
        // Any port in the address is ignored; without a colon, the host comes from the virtual
        // table or is the name itself.
        String host = idx > 0 ? address.substring(0, idx) : getNodeInfo(address).getHost();
        return new NodeInfo(host, port);
    }

    public static NodeInfo parseAddress(String addresses, String port) {
        return parseAddress(addresses, Integer.parseInt(port.trim()));
    }

    private static String firstAddress(String addresses) {
        // Without a comma, the whole string is used; either way it is trimmed.
        int comma = addresses.indexOf(',');
        return (comma < 0 ? addresses : addresses.substring(0, comma)).trim();
    }
}
