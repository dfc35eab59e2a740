/*
 * Keeps a static registry, keyed by factory name, of the connection factory MBeans for the JMS
 * server. A factory starts as a descriptor structure, either built by createFactoryType or passed
 * in. createFactory reads its name, type, client ID, export name, cluster flag and thread limit,
 * and resolves one broker address from a server channel. It then checks for name and client-ID
 * clashes, builds a JeusXAConnectionFactory and wraps it in the MBean class for its queue, topic
 * or general family. init must run before the other methods, because it creates the map they read;
 * only shutdown and getConnectionFactoryResources cope with a map that was never created.
 */
package jeus.jms.server.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;
import javax.xml.bind.JAXBException;

import jeus.jms.client.facility.factory.JeusConnectionFactory;
import jeus.jms.client.facility.factory.JeusXAConnectionFactory;
import jeus.jms.common.JMSBrokerAddress;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.server.comm.JMSServerManager;
import jeus.jms.server.comm.ServerChannel;
import jeus.jms.server.manager.ConnectionManager;
import jeus.jms.server.mbean.JMSConnectionFactoryResource;
import jeus.jms.server.mbean.JMSQueueConnectionFactoryResource;
import jeus.jms.server.mbean.JMSResource;
import jeus.jms.server.mbean.JMSTopicConnectionFactoryResource;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;
import jeus.xml.binding.jeusDD.ConnectionFactoryType;
import jeus.xml.binding.jeusDD.JmsThreadPoolType;
import jeus.xml.binding.jeusDD.ObjectFactory;

/**
 * Utility class for creating connection factory
 */
public class ConnectionFactoryUtil implements FactoryConstants {
    /**
     * Maps factory name to JMSConnectionFactoryResource. createFactory adds entries;
     * destroyConnectionFactory and shutdown remove them. The plain HashMap does no locking of its
     * own.
     */
    private static HashMap map;
    /**
     * Handed to every createMBean call as the parent of the new factory MBean.
     */
    private static JMSResource parent;

    /**
     * logger fields
     */
    private static final JeusLogger logger = JMSLogger.getLogger(ConnectionFactoryUtil.class);

    /**
     * Initializes the utility
     *
     * @param resource resource this utility works for
     */
    public static void init(JMSResource resource) {
        // Calling init again starts an empty registry; entries in the old map are not stopped
        // here.
        parent = resource;
        map = new HashMap();
    }

    /**
     * Creates the deploy descriptor structure for the parameters given
     *
     * @param type        connection factory type(non xa, queue, topic, xa, xa queue and xa topic)
     * @param factoryName unique factory name
     * @param exportName  exported name for jndi lookup
     * @param clientID    client id
     * @param maxThread   max thread count
     * @return deploy descriptor structure
     * @throws JMSException
     */
    public static ConnectionFactoryType createFactoryType(String type,
                                                          String factoryName,
                                                          String exportName,
                                                          String clientID,
                                                          int maxThread) throws JMSException {
        // Creating the ObjectFactory or the type can throw JAXBException, which is reported as a
        // JMSException with a fixed message.
        try {
            ObjectFactory factory = new ObjectFactory();
            ConnectionFactoryType ftype = factory.createConnectionFactoryType();
            // Defaults are filled in before the explicit setters run, so the caller's values
            // replace them rather than the reverse.
            ftype.fillDefault();
            ftype.setType(type);
            ftype.setName(factoryName);
            ftype.setExportName(exportName);
            ftype.setClientId(clientID);
            // Only a non-empty client ID fixes the binding: null or "" gives false, "app1" gives
            // true.
            ftype.setFixedClientId(clientID != null && !(clientID.equals("")));
            ftype.getThreadPool().setMax(maxThread);

            return ftype;
        } catch (JAXBException e) {
            throw new JMSException("failed to create factory");
        }
    }

    /**
     * Creates the connection factory with deploy descriptor structure
     *
     * @param factory deploy descriptor structure
     * @return JMSConnectionFactoryResource instance
     * @throws JMSException
     */
    public static JMSConnectionFactoryResource createFactory(ConnectionFactoryType factory) throws JMSException {
        // The name is mandatory because it is the registry key and the default export name.
        String name = factory.getName();
        if (name == null)
            throw new ResourceAllocationException("factory name must be set");
        String factoryType = factory.getType();
        // getType rejects unknown strings with ResourceAllocationException; a null type fails on
        // the equalsIgnoreCase call.
        int type = getType(factoryType);
        String clientID = factory.getClientId();
        boolean fixed = factory.isFixedClientId();
        String exportName = factory.getExportName();
        // Example: a factory named "cf1" with no export name is exported as "cf1".
        if (exportName == null) exportName = name; // default export name
        // handle cluster ---------------

        boolean cluster = factory.isClusteredFactory();
        JmsThreadPoolType thPoolType = factory.getThreadPool();
        // -1 is passed on when the descriptor has no thread pool element.
        int maxThread = thPoolType == null ? -1 : thPoolType.getMax();
        // The set always holds exactly one broker address, that of the chosen channel.
        HashSet addresses = getServerChannel(factory);
        return createFactory(addresses, type, name, exportName,
                cluster, maxThread, clientID, fixed);
    }

    /**
     * Uses the channel named by the descriptor's service when one is set, otherwise the broker's
     * first channel.
     */
    private static HashSet getServerChannel(ConnectionFactoryType factory) throws JMSException {
        HashSet addresses = new HashSet();
        JMSServerManager broker = JMSServerManager.getBroker();
        ServerChannel channel = factory.isSetService() ?
                broker.getServerChannel(factory.getService()) :
                broker.getFirstChannel();
        JMSBrokerAddress brokerAddress = channel.getBrokerAddress();
        addresses.add(brokerAddress);
        return addresses;
    }


    /**
     * Case-insensitive mapping to the codes 0–5 that createFactoryMBean switches on, e.g.
     * "XAQueue" gives 4.
     */
    public static int getType(String factoryType) throws ResourceAllocationException {
        if (factoryType.equalsIgnoreCase("nonxa")) {
            return 0;
        } else if (factoryType.equalsIgnoreCase("queue")) {
            return 1;
        } else if (factoryType.equalsIgnoreCase("topic")) {
            return 2;
        } else if (factoryType.equalsIgnoreCase("xa")) {
            return 3;
        } else if (factoryType.equalsIgnoreCase("xaqueue")) {
            return 4;
        } else if (factoryType.equalsIgnoreCase("xatopic")) {
            return 5;
        } else {
            throw new ResourceAllocationException("invalid type connection factory " + factoryType);
        }
    }

    /**
     * Inverse of getType in lower case. An out-of-range code returns a message instead of
     * throwing, e.g. 7 gives "invalid type connection factory 7".
     */
    public static String getTypeString(int type) {
        switch (type) {
            case 0:
                return "nonxa"; // NOT LOCALIZED
            case 1:
                return "queue"; // NOT LOCALIZED
            case 2:
                return "topic"; // NOT LOCALIZED
            case 3:
                return "xa"; // NOT LOCALIZED
            case 4:
                return "xaqueue"; // NOT LOCALIZED
            case 5:
                return "xatopic"; // NOT LOCALIZED
        }
        return "invalid type connection factory " + type; // NOT LOCALIZED
    }

    /**
     * Creates the connection factory with given parameters
     *
     * @param addresses  bootstrap addresses
     * @param type       connection factory type
     * @param name       factory name
     * @param exportName export name for jndi lookup
     * @param cluster    cluster or not
     * @param maxThread  max thread count
     * @param clientID   client id
     * @param fixed      fixed or not binding
     * @return factory mbean
     * @throws JMSException
     */
    private static JMSConnectionFactoryResource createFactory(HashSet addresses,
                                                              int type,
                                                              String name,
                                                              String exportName,
                                                              boolean cluster,
                                                              int maxThread,
                                                              String clientID,
                                                              boolean fixed) throws JMSException {
        // default factory is plain connection factory
        JMSConnectionFactoryResource resource =
                createFactoryMBean(addresses, false, type, name, exportName,
                        cluster, maxThread, clientID, fixed);
        // The level check skips building the debug string when DEV logging is off.
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" ---- [ConnectionFactoryUtil/createFactory] " + resource);
        // The factory is registered only after MBean creation succeeds, so any exception thrown
        // above leaves the map unchanged.
        map.put(name, resource);
        return resource;
    }


    /**
     * The name check runs before the client-ID check. Codes 0 and 3 share the general MBean class,
     * 1 and 4 the queue class, and 2 and 5 the topic class. The XA and non-XA case of each pair
     * construct the same factory class with the same numeric argument.
     */
    private static JMSConnectionFactoryResource createFactoryMBean(HashSet addresses,
                                                                   boolean ssl,
                                                                   int type,
                                                                   String name,
                                                                   String exportName,
                                                                   boolean cluster,
                                                                   int maxThread,
                                                                   String clientID,
                                                                   boolean fixed) throws JMSException {
        checkExistence(name);
        checkClientID(clientID);
        try {
            switch (type) {
                case 0: {
                    // The second argument is 120 for the general family, 81 for queue and 84 for
                    // topic.
                    JeusConnectionFactory cf = new JeusXAConnectionFactory(name,
                            120,
                            addresses, maxThread, clientID, fixed, ssl, cluster);
                    return JMSConnectionFactoryResource.createMBean(name, parent, cf, exportName);
                }
                case 1: {
                    JeusConnectionFactory qcf = new JeusXAConnectionFactory(name,
                            81,
                            addresses, maxThread, clientID, fixed, ssl, cluster);
                    return JMSQueueConnectionFactoryResource.createMBean(name, parent, qcf, exportName);
                }
                case 2: {
                    JeusConnectionFactory tcf = new JeusXAConnectionFactory(name,
                            84,
                            addresses, maxThread, clientID, fixed, ssl, cluster);
                    return JMSTopicConnectionFactoryResource.createMBean(name, parent, tcf, exportName);
                }
                case 3: {
                    JeusXAConnectionFactory xcf = new JeusXAConnectionFactory(name,
                            120,
                            addresses, maxThread, clientID, fixed, ssl, cluster);
                    return JMSConnectionFactoryResource.createMBean(name, parent, xcf, exportName);
                }
                case 4: {
                    JeusXAConnectionFactory xqcf = new JeusXAConnectionFactory(name,
                            81,
                            addresses, maxThread, clientID, fixed, ssl, cluster);
                    return JMSQueueConnectionFactoryResource.createMBean(name, parent, xqcf, exportName);
                }
                case 5: {
                    JeusXAConnectionFactory xtcf = new JeusXAConnectionFactory(name,
                            84,
                            addresses, maxThread, clientID, fixed, ssl, cluster);
                    return JMSTopicConnectionFactoryResource.createMBean(name, parent, xtcf, exportName);
                }
                default:
                    // Reached only for codes outside 0–5, which getType never produces.
                    throw new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._3120, String.valueOf(type)));
            }
        } catch (InstanceAlreadyExistsException e) {
            // On an MBean name clash the client ID is released through unregisterClientID, and the
            // factory is never added to map.
            unregisterClientID(clientID);
            throw new JMSException("failed to register mbean for connection factory " + name); // NOT LOCALIZED
        }
    }

    /**
     * Checks duplicate name
     *
     * @param name factory name
     * @throws JMSException
     */
    public static void checkExistence(String name) throws JMSException {
        // The check only consults the registry; a name unknown here is accepted.
        if (map.containsKey(name))
            throw new JMSException("connection factory is already exists");
    }

    /**
     * Null or empty client IDs are not checked. A non-empty ID already active in ConnectionManager
     * fails with ResourceAllocationException, whose message is marked "(dynamic binding)".
     */
    private static void checkClientID(String clientID) throws ResourceAllocationException {
        if (clientID != null && !clientID.equals("")) {
            if (ConnectionManager.isClientIDActive(clientID)) {
                throw new ResourceAllocationException(
                        ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4074, new Object[]{clientID, "(dynamic binding)"}));
            }
        }
    }

    /**
     * Returns false without calling ConnectionManager for a null or empty ID; otherwise returns
     * ConnectionManager's result.
     */
    private static boolean unregisterClientID(String clientID) {
        if (clientID != null && !clientID.equals("")) {
            return ConnectionManager.unregisterClientID(clientID);
        }
        return false;
    }

    /**
     * Destroys the connection factory
     *
     * @param name factory name
     * @throws JMSException
     */
    public static void destroyConnectionFactory(String name) throws JMSException {
        // The entry leaves the registry first and is then stopped and its MBean destroyed. An
        // unknown name raises the same exception type as a failed lookup.
        JMSConnectionFactoryResource resource =
                removeConnectionFactoryResource(name);
        if (resource == null)
            throw new InvalidDestinationException("cannot find connection factory " + name);
        resource.stop();
        resource.destroyMBean();
    }

    /**
     * Gets the interested connection factory mbean
     *
     * @param name factory name
     * @return mbean
     * @throws InvalidDestinationException
     */
    public static JMSConnectionFactoryResource getConnectionFactoryResource(String name)
            throws InvalidDestinationException {
        // Lookup only; the entry stays registered.
        JMSConnectionFactoryResource resource =
                (JMSConnectionFactoryResource) map.get(name);
        if (resource == null)
            throw new InvalidDestinationException("cannot find connection factory " + name); // NOT LOCALIZED
        return resource;
    }

    private static JMSConnectionFactoryResource removeConnectionFactoryResource(String name) {
        return (JMSConnectionFactoryResource) map.remove(name);
    }


    /**
     * Starts the MBeans from an array copy of the values. An exception from one is printed and the
     * loop goes on to the rest.
     */
    public static synchronized void start() {
        JMSConnectionFactoryResource[] mbeans = (JMSConnectionFactoryResource[])
                map.values().toArray(new JMSConnectionFactoryResource[0]);
        for (int i = 0; i < mbeans.length; i++) {
            JMSConnectionFactoryResource mbean = mbeans[i];
            try {
                mbean.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void shutdown() {
        // Allows shutdown to run before init without failing.
        if (map == null) return;
        // Each MBean is stopped before its registration is destroyed. The map is cleared only
        // after the loop, so the iterator is never changed during the walk.
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            JMSConnectionFactoryResource mbean =
                    (JMSConnectionFactoryResource) it.next();
            mbean.stop();
            mbean.destroyMBean();
        }
        map.clear();
    }

    /**
     * One toString line per registered factory, in the HashMap's unspecified order.
     */
    public static synchronized List getDigest() {
        List result = new ArrayList();
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            JMSConnectionFactoryResource mbean =
                    (JMSConnectionFactoryResource) it.next();
            result.add(mbean.toString());
        }
        return result;
    }

    /**
     * Returns a new list, so callers can change it without touching the registry; the list is
     * empty before init.
     */
    public static synchronized List getConnectionFactoryResources() {
        return map == null ? new ArrayList() : new ArrayList(map.values());
    }
}
