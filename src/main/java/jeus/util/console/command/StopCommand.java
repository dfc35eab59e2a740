/*
 * Stops deployed J2EE modules over a JMX connection as a console command. run rejects a call with
 * no module or application name. If a container was passed at construction, run writes it into the
 * -con option, then asks the inherited getJ2EEDeployedObjects for the matching module object
 * names. It calls stop on a proxy for each module and prints one line per module, so a failure on
 * one module is reported and the loop goes on to the next.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.util.console.Example;
import jeus.util.JeusImproperCommanderException;

public class StopCommand extends ApplicationCommand {
    /**
     * Set only by the three-argument constructor; when it is non-null, run overwrites any -con
     * value the user typed with it.
     */
    private String containerName;

    public StopCommand(MBeanServerConnection utility, String nodeName) {
        super("stop", "stop running application", utility, nodeName);
    }

    public StopCommand(MBeanServerConnection utility, String nodeName, String containerConnected) {
        this(utility, nodeName);
        this.containerName = containerConnected;
    }

    protected void addAdditionalOptions() {
        // Adds only usage examples; as these show, -con takes one container or a comma-separated
        // list.
        this.registerExample(new Example("stop -con jeus_container1 app", "stop the 'app' application which runs in 'jeus_container1' engine container"));
        this.registerExample(new Example("stop -con jeus_container1,jeus_container2 app", "stop the 'app' application which runs in 'jeus_container1' and 'jeus_container2' engine containers"));
    }

    public void run(PrintStream out) throws Exception {

        // When isAll() holds, run throws before touching any module.
        if (isAll()) {
            throw new JeusImproperCommanderException("The module name or application name cannot be empty");
        }

        if (this.containerName != null) {
            this.conOption.setValue(this.containerName);
        }

        // Starts empty so that an IllegalArgumentException, whose message is only printed, leaves
        // nothing to stop and lets run return normally.
        ObjectName[] moduleObjectNames = new ObjectName[0];

        try {
            moduleObjectNames = getJ2EEDeployedObjects();
        } catch (IllegalArgumentException iae) {
            out.println(iae.getMessage());
        } catch (Exception ex) {
            throw new JeusImproperCommanderException(ex);
        }

        for (int i = 0; i < moduleObjectNames.length; i++) {
            ObjectName moduleObjectName = moduleObjectNames[i];
            J2EEDeployedObjectMBean mbean = JMXUtility.getProxy(this.utility, moduleObjectName, J2EEDeployedObjectMBean.class, false);

            // Each module has its own try, so one refused stop does not stop the others.
            try {
                mbean.stop();
                out.println("The " + moduleObjectName.getKeyProperty("j2eeType") + ", " + moduleObjectName.getKeyProperty("name") + ", is stopped on " + moduleObjectName.getKeyProperty("J2EEServer"));
            } catch (Exception e) {
                out.println("fail to stop the module " + moduleObjectName.getKeyProperty("name"));
            }
        }
    }
}
