/*
 * Holds JMX proxies to the J2EE server bean of each container, for a console group whose names the
 * caller supplies. getCachedJ2EEServerMBeans rebuilds the static array on every call, and a
 * "container.name" change rebuilds it at once. With no list, a node-wide server query decides
 * which servers are included. With a list, each listed container must also be running. A container
 * whose lookup throws JeusRuntimeException is left out instead of failing the whole call.
 */
package jeus.util.console.group;

import java.io.IOException;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusRuntimeException;
import jeus.util.console.Command;
import jeus.util.console.Group;

public class JeusGroup extends Group {
    /**
     * Shared by all instances and null until first built.
     */
    private static J2EEServerMBean[] j2eeServers = null;

    public JeusGroup(String name, String aliaseName) {
        super(name, aliaseName);
    }

    @Override
    public void notifyToChangeProperty(String propertyKey) {
        // Errors during the rebuild are ignored. The array is assigned only after the loop, so a
        // failure before that keeps the previous array.
        if (propertyKey.equals("container.name")) {
            try {
                setJ2eeServerMBeans();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    private void setJ2eeServerMBeans()
            throws IllegalJeusSystemNameException, IOException {
        String[] containerNames = Command.getListProperty("container.name");
        Vector j2eeServerVector = new Vector();
        // Running containers are not checked here. A null list makes the loop throw, and the
        // caller swallows that.
        for (int i = 0; i < containerNames.length; i++) {
            try {
                j2eeServerVector.add(JMXUtility.getProxy(utility, JMXUtility
                        .queryJ2EEServer(utility, containerNames[i]),
                        J2EEServerMBean.class, false));
            } catch (JeusRuntimeException e) {
                // A container whose lookup or proxy creation fails is skipped, so the array can be
                // shorter than the list.
                continue;
            }
        }
        j2eeServers = (J2EEServerMBean[]) j2eeServerVector
                .toArray(new J2EEServerMBean[j2eeServerVector.size()]);
    }

    public static J2EEServerMBean[] getCachedJ2EEServerMBeans()
            throws IOException, IllegalJeusSystemNameException {
        String[] containerNames = Command.getListProperty("container.name");
        // With no list, the proxy array is built directly from every J2EE server object name on
        // the node.
        if (containerNames == null)
            j2eeServers =
                    JMXUtility
                            .getProxy(
                                    utility,
                                    JMXUtility.queryJ2EEServers(utility, nodeName),
                                    J2EEServerMBean.class, false);
        else {
            Vector runningConList = JMXUtility.getContainerNames(utility, nodeName);
            Vector j2eeServerVector = new Vector();
            for (int i = 0; i < containerNames.length; i++) {
                String containerName = containerNames[i];

                // Listed {a, b} with only a running yields at most one proxy, for a.
                if (!runningConList.contains(containerName))
                    continue;

                try {
                    ObjectName j2eeServerObjectName = JMXUtility
                            .queryJ2EEServer(utility, containerName);
                    j2eeServerVector
                            .add(JMXUtility.getProxy(utility, j2eeServerObjectName,
                                    J2EEServerMBean.class, false));
                } catch (JeusRuntimeException e) {
                    continue;
                }
            }

            j2eeServers =
                    (J2EEServerMBean[]) j2eeServerVector
                            .toArray(new J2EEServerMBean[j2eeServerVector.size()]);
        }
        return j2eeServers;
    }
}
