/*
 * Builds, per container name, JMX proxies to each container's JTA resource bean for the console
 * group "Transaction", alias "tm". All instances share one static map, and each refresh clears and
 * refills that same map, so a map returned earlier changes under its holder. With no
 * "container.name" list, the code covers every container of the node. With a list, it covers only
 * listed containers that are running. A lookup that throws JeusRuntimeException drops that
 * container instead of aborting the refresh.
 */
package jeus.util.console.group;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.JTAResourceMBean;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusRuntimeException;
import jeus.util.console.Command;
import jeus.util.console.Group;

public class TMGroup extends Group {
    /**
     * Keyed by container name, this map is never replaced, only cleared and filled again by the
     * methods below.
     */
    private static HashMap<String, JTAResourceMBean> jtaResourceMBeanMap = new HashMap<String, JTAResourceMBean>();

    public TMGroup() {
        super("Transaction", "tm");
    }

    public void notifyToChangeProperty(String propertyKey) {
        // Only a "container.name" change rebuilds the map. Other exceptions from the rebuild are
        // swallowed, so the map may be partly filled or empty.
        if (propertyKey.equals("container.name")) {
            try {
                setJTAResourceMBeanMap();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public static HashMap<String, JTAResourceMBean> getCachedJTAResourceMBeanMap() throws IOException,
            IllegalJeusSystemNameException {
        String[] containerNames = Command.getListProperty("container.name");
        // A null list means no filter, so every container of the node is scanned.
        if (containerNames == null) {
            setALLJTAResourceMBeanMap();
        } else {
            jtaResourceMBeanMap.clear();
            Vector runningConList = JMXUtility.getContainerNames(utility, nodeName);
            int containerSize = containerNames.length;
            for (int i = 0; i < containerSize; i++) {
                String containerName = containerNames[i];
                // A listed container must also be running: listed {a, b} with running {b} can give
                // only b.
                if (runningConList.contains(containerName)) {
                    try {
                        ObjectName jtaResourceObjectName = JMXUtility.queryJTAResource(utility, containerNames[i]);
                        jtaResourceMBeanMap.put(containerNames[i],
                                JMXUtility.getProxy(utility, jtaResourceObjectName, JTAResourceMBean.class, false));
                    } catch (JeusRuntimeException e) {
                        // do nothing
                    }
                }
            }
        }

        return jtaResourceMBeanMap;
    }

    private static void setALLJTAResourceMBeanMap() throws IOException, IllegalJeusSystemNameException {
        jtaResourceMBeanMap.clear();
        Vector containers = JMXUtility.getContainerNames(utility, nodeName);
        // The running containers are copied to an array so each one can be queried by index.
        String[] containerNames = (String[]) containers.toArray(new String[containers.size()]);
        for (int i = 0; i < containerNames.length; i++) {
            try {
                ObjectName jtaResourceObjectName = JMXUtility.queryJTAResource(utility, containerNames[i]);
                jtaResourceMBeanMap.put(containerNames[i],
                        JMXUtility.getProxy(utility, jtaResourceObjectName,
                                JTAResourceMBean.class, false));
            } catch (JeusRuntimeException e) {
                // do nothing
            }
        }
    }

    /**
     * Listed names are not checked against running containers here. A null list makes the loop
     * throw, and the caller ignores that.
     */
    private static void setJTAResourceMBeanMap() throws IllegalJeusSystemNameException, IOException {
        jtaResourceMBeanMap.clear();
        String[] containerNames = Command.getListProperty("container.name");
        for (int i = 0; i < containerNames.length; i++) {
            try {
                jtaResourceMBeanMap.put(containerNames[i], JMXUtility.getProxy(utility,
                        JMXUtility.queryJTAResource(utility, containerNames[i]), JTAResourceMBean.class, false));
            } catch (JeusRuntimeException e) {
                // do nothing
            }
        }
    }

}
