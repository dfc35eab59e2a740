/*
 * Undeploys the matching deployed modules over JMX and returns the application files of those it
 * handled. undeploy checks the name and -a rule and applies the connected container. It then
 * fetches the module object names and, for each module, records an ObjectName and ApplicationType
 * pair when the application is forced or not a system one and its path is known. After that it
 * calls undeploy(forced) on the module's proxy and collects the names that succeeded. With -per,
 * those names are then removed from the stored application settings through the JEUS manager of
 * nodeName. run discards the returned list, while the protected constructor and undeploy let
 * subclasses reuse the flow under their own name.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import jeus.deploy.JeusDeploymentManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.util.JeusRuntimeException;
import jeus.util.console.Example;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.Option;
import jeus.util.message.JeusMessage_JMX;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.util.JeusBinding;

public class UndeployCommand extends ApplicationCommand {
    private Option permanentOption;
    private Option forcedOption;
    /**
     * Protected so that subclasses can read whether -a was given.
     */
    protected Option allOption;
    /**
     * Set only by the three-argument constructor; when it is non-null, undeploy overwrites the
     * -con option with it.
     */
    private String containerName;

    public UndeployCommand(MBeanServerConnection utility, String nodeName) {
        super("undeploy", "undeploy the deployed application", utility, nodeName);
    }

    protected UndeployCommand(String name, String comment, MBeanServerConnection utility, String nodeName) {
        super(name, comment, utility, nodeName);
    }

    public UndeployCommand(MBeanServerConnection utility, String nodeName, String containerConnected) {
        this(utility, nodeName);
        this.containerName = containerConnected;
    }

    protected void addAdditionalOptions() {
        // These three options must be registered before undeploy runs, since it reads each one
        // with isSet.
        this.permanentOption = new Option("per", "remove application setting from JEUSMain.xml");
        this.registerArgument(this.permanentOption);
        this.forcedOption = new Option("forced", "undeploy even if the application is a system application");
        this.registerArgument(this.forcedOption);
        this.allOption = new Option("a", "undeploy all applications in the containers of the JEUS Manager");
        this.registerArgument(this.allOption);
        this.registerExample(new Example("undeploy -con jeus_container1 app", "undeploy the 'app' application which runs in 'jeus_container1' engine container"));
        this.registerExample(new Example("undeploy -con jeus_container1,jeus_container2 app", "undeploy the 'app' application which run in 'jeus_container1' and 'jeus_container2' engine containers"));
    }

    public void run(PrintStream out) throws Exception {
        this.undeploy(out);
    }

    protected List undeploy(PrintStream out) throws Exception {
        // An empty module or application name is accepted only together with -a.
        if (isAll() && !allOption.isSet()) {
            throw new JeusImproperCommanderException("The module name or application name cannot be empty without -a option");
        }

        if (this.containerName != null) {
            this.conOption.setValue(this.containerName);
        }

        boolean permanent = this.permanentOption.isSet();
        boolean forced = this.forcedOption.isSet();

        // Stays empty when getJ2EEDeployedObjects throws IllegalArgumentException. The loop then
        // does nothing, but with -per removeApplicationType is still called with an empty array.
        ObjectName[] moduleObjectNames = new ObjectName[0];

        try {
            moduleObjectNames = getJ2EEDeployedObjects();
        } catch (IllegalArgumentException iae) {
            out.println(iae.getMessage());
        } catch (Exception ex) {
            throw new JeusImproperCommanderException(ex);
        }

        // filePaths holds Object[2] entries of ObjectName then ApplicationType and is the return
        // value; undeployedNames feeds the -per removal.
        List filePaths = new ArrayList();
        List undeployedNames = new ArrayList();

        for (int i = 0; i < moduleObjectNames.length; i++) {
            ObjectName moduleObjectName = moduleObjectNames[i];
            J2EEDeployedObjectMBean mbean = JMXUtility.getProxy(this.utility, moduleObjectName, J2EEDeployedObjectMBean.class, false);

            try {
                ApplicationType appType = mbean.getApplicationType();

                // remember the application files of non-system (or forced) applications
                if ((forced || !mbean.getSystemApp()) && appType != null) {
                    // A path found in the binding's info map is stored onto the ApplicationType
                    // first. Without one, the pair is kept only if the ApplicationType already
                    // carries a path.
                    String absolutePath = (String) ((JeusBinding) appType).getInfoMap().get("absolute-path");

                    if (absolutePath != null) {
                        JeusDeploymentManager.setApplicationPath(appType, absolutePath);
                        // The pair is added before mbean.undeploy runs, so it stays in the
                        // returned list even if that undeploy then fails.
                        filePaths.add(new Object[]{moduleObjectName, appType});
                    } else {
                        if (JeusDeploymentManager.getApplicationPath(appType) != null) {
                            filePaths.add(new Object[]{moduleObjectName, appType});
                        }
                    }
                }

                // forced is passed to the server as well, which lets a system application be
                // undeployed.
                mbean.undeploy(forced);

                out.println("The " + moduleObjectName.getKeyProperty("j2eeType") + ", " + moduleObjectName.getKeyProperty("name") + ", is undeployed on " + moduleObjectName.getKeyProperty("J2EEServer"));
                // Only modules whose undeploy returned normally are collected, so -per removes
                // settings only for those.
                undeployedNames.add(moduleObjectName);
            } catch (Exception e) {
                // a refused system application is reported and skipped
                if (e instanceof RuntimeMBeanException) {
                    Throwable ex = e.getCause();

                    if (ex instanceof JeusRuntimeException) {
                        // A RuntimeMBeanException with any other cause, or any other exception,
                        // falls through to the generic failure line.
                        if (((JeusRuntimeException) ex).getMessageNumber() == JeusMessage_JMX._83) {
                            out.println("module " + moduleObjectName.getKeyProperty("name") + " is a system application, skip");
                            continue;
                        }
                    }
                }

                out.println("fail to undeploy the module " + moduleObjectName.getKeyProperty("name"));
            }
        }

        if (permanent) {
            JEUSManagerMBean jeusManager = getJeusManagerMoMBean(this.nodeName);
            // Turns the collected object names into name strings for removeApplicationType.
            String[] names = JMXUtility.getNameStringArray((ObjectName[]) undeployedNames.toArray(new ObjectName[undeployedNames.size()]));
            jeusManager.removeApplicationType(names);
        }

        return filePaths;
    }
}
