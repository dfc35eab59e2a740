/*
 * Builds, per container name, JMX proxies to each container's EJB engine management bean for the
 * console group named "EJB" with alias "ejb". All instances share one static map, and each refresh
 * clears and refills that same map, so a map handed out earlier changes under its holder. When the
 * "container.name" list property is unset, the code scans every container reported for the node.
 * Otherwise it uses only the listed names that are also running. A change to that property
 * rebuilds the map at once from the listed names.
 */
package jeus.util.console.group;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.ejb.management.EJBEngineInternalMBean;
import jeus.management.JMXUtility;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.console.Command;
import jeus.util.console.Group;

public class EJBEngineGroup extends Group {
    /**
     * Keyed by container name, this map is never replaced: each of the three methods below clears
     * it and fills it again.
     */
    private static HashMap<String, EJBEngineInternalMBean> ejbEngineMbeanMap = new HashMap<String, EJBEngineInternalMBean>();

    public EJBEngineGroup() {
        super("EJB", "ejb");
    }

    /**
     * Only a "container.name" change rebuilds the map. Any failure is swallowed, so the map keeps
     * whatever was added before the error, and it may be empty because it is cleared first.
     */
    public void notifyToChangeProperty(String propertyKey) {
        if (propertyKey.equals("container.name")) {
            try {
                setEJBEngineInternalMBeanMap();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public static HashMap<String, EJBEngineInternalMBean> getCachedEJBEngineInternalMBeanMap() throws IOException,
            IllegalJeusSystemNameException {
        // A null list means no filter, so every container of the node is taken.
        String[] containerNames = Command.getListProperty("container.name");
        if (containerNames == null) {
            setALLEJBEJBEngineInternalMBeanMap();
        } else {
            // A listed name is kept only if it is also running: listed {a, b} with running {b, c}
            // gives an entry for b only.
            ejbEngineMbeanMap.clear();
            Vector runningConList = JMXUtility.getContainerNames(utility, nodeName);
            int containerSize = containerNames.length;
            for (int i = 0; i < containerSize; i++) {
                String containerName = containerNames[i];
                if (runningConList.contains(containerName)) {
                    ObjectName ejbEngineObjectName = JMXUtility.queryEJBEngine(utility, containerNames[i]);
                    // A container with no EJB engine bean is skipped rather than mapped to null.
                    if (ejbEngineObjectName != null) {
                        ejbEngineMbeanMap.put(containerNames[i],
                                JMXUtility.getProxy(utility, ejbEngineObjectName, EJBEngineInternalMBean.class, false));
                    }
                }
            }
        }

        return ejbEngineMbeanMap;
    }

    private static void setALLEJBEJBEngineInternalMBeanMap() throws IOException, IllegalJeusSystemNameException {
        ejbEngineMbeanMap.clear();
        Vector containers = JMXUtility.getContainerNames(utility, nodeName);
        // The running containers are copied to an array so each one can be queried by index.
        String[] containerNames = (String[]) containers.toArray(new String[containers.size()]);
        for (int i = 0; i < containerNames.length; i++) {
            ObjectName ejbEngineObjectName = JMXUtility.queryEJBEngine(utility, containerNames[i]);
            if (ejbEngineObjectName != null) {
                ejbEngineMbeanMap.put(containerNames[i],
                        JMXUtility.getProxy(utility, ejbEngineObjectName, EJBEngineInternalMBean.class, false));
            }
        }
    }

    /**
     * Unlike the getter, this does not check whether a listed container is running. If the
     * property was removed, the list is null and the loop throws, and notifyToChangeProperty
     * ignores that.
     */
    private static void setEJBEngineInternalMBeanMap() throws IllegalJeusSystemNameException, IOException {
        ejbEngineMbeanMap.clear();
        String[] containerNames = Command.getListProperty("container.name");
        for (int i = 0; i < containerNames.length; i++) {
            ObjectName ejbEngineObjectName = JMXUtility.queryEJBEngine(utility, containerNames[i]);
            if (ejbEngineObjectName != null) {
                ejbEngineMbeanMap.put(containerNames[i],
                        JMXUtility.getProxy(utility, ejbEngineObjectName, EJBEngineInternalMBean.class, false));
            }
        }
    }

}
