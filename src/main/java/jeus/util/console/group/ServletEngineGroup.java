/*
 * Builds, per container name, JMX proxies to each container's web engine management bean for the
 * console group "Servlet", alias "web". All instances share one static map, and each refresh
 * clears and refills that same map, so a map returned earlier changes under its holder. When the
 * "container.name" list property is unset, the code scans every container reported for the node.
 * Otherwise it uses only the listed names that are also running. A change to that property
 * rebuilds the map at once from the listed names.
 */
package jeus.util.console.group;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.console.Command;
import jeus.util.console.Group;

public class ServletEngineGroup extends Group {
    /**
     * Keyed by container name, this map is never replaced, only cleared and filled again.
     */
    private static HashMap<String, WebEngineMoMBean> webEngineMbeanMap = new HashMap<String, WebEngineMoMBean>();

    public ServletEngineGroup() {
        super("Servlet", "web");
    }

    /**
     * Only a "container.name" change triggers a rebuild. Errors are swallowed, which can leave the
     * cleared map partly filled or empty.
     */
    public void notifyToChangeProperty(String propertyKey) {
        if (propertyKey.equals("container.name")) {
            try {
                setWebEngineMoMBeanMap();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public static HashMap<String, WebEngineMoMBean> getCachedWebEngineMoMBeanMap() throws IOException,
            IllegalJeusSystemNameException {

        String[] containerNames = Command.getListProperty("container.name");
        // A null list means no filter, so every container of the node is used.
        if (containerNames == null) {
            setALLWebEngineMoMBeanMap();
        } else {
            webEngineMbeanMap.clear();
            Vector<String> runningConList = JMXUtility.getContainerNames(utility, nodeName);
            int containerSize = containerNames.length;
            for (int i = 0; i < containerSize; i++) {
                String containerName = containerNames[i];
                // Listed names that are not running are skipped: listed {a, b} with running {a}
                // gives at most an entry for a.
                if (runningConList.contains(containerName)) {
                    ObjectName webEngineObjectName = JMXUtility.queryWebEngine(utility, containerNames[i]);
                    // A container with no web engine bean gets no entry.
                    if (webEngineObjectName != null) {
                        webEngineMbeanMap.put(containerNames[i],
                                JMXUtility.getProxy(utility, webEngineObjectName, WebEngineMoMBean.class, false));
                    }
                }
            }
        }

        return webEngineMbeanMap;
    }

    private static void setALLWebEngineMoMBeanMap() throws IOException, IllegalJeusSystemNameException {
        webEngineMbeanMap.clear();
        Vector<String> containers = JMXUtility.getContainerNames(utility, nodeName);
        String[] containerNames = containers.toArray(new String[containers.size()]);
        for (int i = 0; i < containerNames.length; i++) {
            ObjectName webEngineObjectName = JMXUtility.queryWebEngine(utility, containerNames[i]);
            if (webEngineObjectName != null) {
                webEngineMbeanMap.put(containerNames[i],
                        JMXUtility.getProxy(utility, webEngineObjectName, WebEngineMoMBean.class, false));
            }
        }
    }

    /**
     * Running containers are not checked here. A null list makes the loop throw, and
     * notifyToChangeProperty ignores that.
     */
    private static void setWebEngineMoMBeanMap() throws IllegalJeusSystemNameException, IOException {
        webEngineMbeanMap.clear();
        String[] containerNames = Command.getListProperty("container.name");
        for (int i = 0; i < containerNames.length; i++) {
            ObjectName webEngineObjectName = JMXUtility.queryWebEngine(utility, containerNames[i]);
            if (webEngineObjectName != null) {
                webEngineMbeanMap.put(containerNames[i],
                        JMXUtility.getProxy(utility, webEngineObjectName, WebEngineMoMBean.class, false));
            }
        }
    }
}
