/*
 * Looks up JMX proxies to JDBC and JCA resource management beans for the console group "connection
 * pool", alias "cp", scoped by the "container.name" list property. JDBC proxies go into a static
 * array that each call to getJDBCResourceMBeans replaces. That array holds either one proxy per
 * JDBC resource found on the node or one per listed container. JCA proxies go into a new map on
 * each call, keyed by container name. Property changes are ignored here because each getter reads
 * the property again.
 */
package jeus.util.console.group;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import jeus.connector.management.JCAResourceInternalMBean;
import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.management.JMXUtility;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.console.Command;
import jeus.util.console.Group;

public class JDBCGroup extends Group {
    /**
     * Starts null and is replaced whole by each lookup, never updated in place.
     */
    private static JDBCResourceInternalMBean[] resourceMBeans = null;

    public JDBCGroup() {
        super("connection pool", "cp");
    }

    /**
     * There is nothing to refresh, because both getters read "container.name" themselves on every
     * call.
     */
    public void notifyToChangeProperty(String propertyKey) {
    }

    public static JDBCResourceInternalMBean[] getJDBCResourceMBeans() throws IOException, IllegalJeusSystemNameException {
        String[] containerNames = Command.getListProperty("container.name");
        // A null list means no container filter, so all JDBC resources on the node are used.
        if (containerNames == null)
            getAllJDBCResourceMBeans();
        else
            getJDBCResourceInternalMBeans();

        return resourceMBeans;
    }

    private static void getAllJDBCResourceMBeans() throws IOException {
        ObjectName[] jdbcResourceObjectNames = JMXUtility.queryJDBCResourceInternals(utility, nodeName);
        // The array length follows the query result, with one proxy for each object name found.
        resourceMBeans = new JDBCResourceInternalMBean[jdbcResourceObjectNames.length];
        for (int i = 0; i < jdbcResourceObjectNames.length; i++) {
            resourceMBeans[i] =
                    JMXUtility.getProxy(utility, jdbcResourceObjectNames[i], JDBCResourceInternalMBean.class, false);
        }
    }

    private static void getJDBCResourceInternalMBeans() throws IllegalJeusSystemNameException, IOException {
        // The property is read again here, so this method assumes it is still set.
        String[] containerNames = Command.getListProperty("container.name");
        // There is one slot per listed container, in list order. Unlike the engine groups, the
        // names are not checked against the running containers.
        resourceMBeans = new JDBCResourceInternalMBean[containerNames.length];
        for (int i = 0; i < containerNames.length; i++) {
            resourceMBeans[i] =
                    JMXUtility.getProxy(utility,JMXUtility.queryJDBCResourceInternal(utility, containerNames[i]), JDBCResourceInternalMBean.class, false);
        }
    }
    
    public static Map<String, List<JCAResourceInternalMBean>> getJCAResourceMBeans() throws IOException, IllegalJeusSystemNameException {
        String[] containerNames = Command.getListProperty("container.name");
        
        Map<String, List<JCAResourceInternalMBean>> jcaResourceMBeans = new HashMap<String, List<JCAResourceInternalMBean>>();

        List<String> containers;
        // The same rule applies here: with no list, every container of the node is used.
        if (containerNames == null) {
            containers = JMXUtility.getContainerNames(utility, nodeName);
        } else {
            containers = Arrays.asList(containerNames);
        }
        
        for (String containerName : containers) {
            ObjectName[] names = JMXUtility.queryJCAResourceInternals(utility, containerName);
            JCAResourceInternalMBean[] internalMBeans = JMXUtility.getProxy(utility, names, JCAResourceInternalMBean.class, false);
            // Each value is a fixed-size list view over the proxy array for that container.
            jcaResourceMBeans.put(containerName, Arrays.asList(internalMBeans));
        }
        
        return jcaResourceMBeans;
    }
}
