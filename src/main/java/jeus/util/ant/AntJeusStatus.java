package jeus.util.ant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.ProgressObject;
import javax.management.ObjectName;
import javax.naming.Context;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.TargetImpl;
import jeus.deploy.TargetModuleIDImpl;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.management.JMXUtility;
import jeus.util.StringUtil;
import jeus.util.JeusImproperCommanderException;
import jeus.xml.binding.jeusDD.AllTargetsType;
import jeus.xml.binding.jeusDD.AppTargetType;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.util.JeusBindingInterface;

import org.apache.tools.ant.BuildException;

/**
 * Ant task that starts, stops or undeploys deployed modules, picked by module name, type and
 * target containers. For undeploy only, 'registeredAppName' can name an entry in JEUSMain.xml
 * instead.
 */
public class AntJeusStatus extends JeusTaskBase {
    /**
     * Required, since doExecute dereferences it first. It is matched case-insensitively against
     * start, stop and undeploy.
     */
    private String command;

    /**
     * Module name
     */
    private String moduleName;

    /**
     * Target name(s)
     */
    private String targetName;

    /**
     * URI to jeus server
     */
    private String serverUri;

    /**
     * User to connect
     */
    private String userName;

    /**
     * Password to authorize
     */
    private String passwd;

    /**
     * When given, it must be one of the five accepted J2EE types. Only ResourceAdapterModule is
     * matched ignoring case. The value goes into the JMX queries as j2eeType.
     */
    private String moduleType;

    /**
     * Set in doExecute before either fill method runs. Both query through its JMX utility.
     */
    JeusDeploymentManager jdm = null;

    /**
     * Registered application name to undeploy
     */
    private String registeredAppName;

    /**
     * Is registeredAppName Set
     */
    private boolean isSetRegisteredAppName = false;

    /**
     * Set when 'targetName', 'moduleName' or 'moduleType' is given. 'targetName', 'moduleName'
     * and 'moduleType' can not be used together with 'registeredAppName'.
     */
    private boolean isSetOtherArgExceptRegisteredAppName = false;

    /**
     * Whether to completely remove application, true : Application to undeploy in JEUSMain.xml is removed permanently
     */
    private boolean permanentUndeploy;

    /**
     * Is permanentUndeploy Set
     */
    private boolean isSetPermanentUndeploy = false;

    /**
     * Sets the deploy URI.
     *
     * @param su
     *            the URI to the server
     */
    public void setDeployURI(String su) {
        this.serverUri = su;
    }

    /**
     * Sets the user name.
     *
     * @param user
     *            the user name
     */
    public void setUser(String user) {
        this.userName = user;
    }

    /**
     * Sets the pass.
     *
     * @param pass
     *            the password
     */
    public void setPassword(String pass) {
        this.passwd = pass;
    }

    /**
     * Sets the target name(s) for deploying.
     *
     * @param tn
     *            the targetName name
     */
    public void setTargetNames(String tn) {
        this.targetName = tn;

        isSetOtherArgExceptRegisteredAppName = true;
    }

    /**
     * Sets the module name.
     *
     * @param mn
     *            the module name
     */
    public void setModuleName(String mn) {
        this.moduleName = mn;

        isSetOtherArgExceptRegisteredAppName = true;
    }

    /**
     * Sets the command for operation.
     *
     * @param cmd
     *            the command for start, stop, undeploy
     */
    public void setCommand(String cmd) {
        this.command = cmd;
    }

    public void setModuleType(String mt) {
        this.moduleType = mt;

        isSetOtherArgExceptRegisteredAppName = true;
    }

    /**
     * Sets the registered application name to undeploy
     *
     * @param registeredAppName
     *            the registered application name
     */
    public void setRegisteredAppName(String registeredAppName) {
        this.registeredAppName = registeredAppName;

        isSetRegisteredAppName = true;
    }

    /**
     * Sets whether to completely remove application
     *
     * @param permanentUndeploy
     *            whether to completely remove application
     */
    public void setPermanentUndeploy(boolean permanentUndeploy) {
        this.permanentUndeploy = permanentUndeploy;

        // Marks the option for the start/stop check. It can be used together with 'registeredAppName'.
        isSetPermanentUndeploy = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doExecute() throws BuildException {
        try {
            executeCommand();
        } finally {
            if (jdm != null) {
                jdm.release();
                jdm = null;
            }
        }
    }

    private void executeCommand() throws BuildException {
        // Both argument checks run before any system property is set or connection made.
        if (command.equalsIgnoreCase("undeploy") && isSetRegisteredAppName && isSetOtherArgExceptRegisteredAppName) {
            throw new BuildException("The 'targetName', 'moduleName' or 'moduleType' argument "
                    + "can not be used with 'registeredAppName'");
        }
        
        if (!command.equalsIgnoreCase("undeploy") && (isSetRegisteredAppName || isSetPermanentUndeploy)) {
            throw new BuildException("The 'registeredAppName' and 'permanentDeploy' argument "
                    + "are for undeploy, not for start and stop command");
        }

        //////////////////////////////
        //// initial setProperty //// 
        //////////////////////////////
        try {
            // These are JVM-wide system properties. They stay set after the task and apply to all
            // later JNDI lookups in the JVM.
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
            System.setProperty(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");

            String jeusBaseportProjectProject = getProject().getProperty("jeus.baseport");
            if (jeusBaseportProjectProject != null) {
                System.setProperty("jeus.baseport", jeusBaseportProjectProject);
            }

            String[] decomposedUri = JeusDeploymentManager.decomposeUri(serverUri);
            System.setProperty(Context.PROVIDER_URL, decomposedUri[0]);
        } catch (Exception e) {
            throw new BuildException(e);
        }

        ///////////////////////////
        //// connect to dmgr //// 
        ///////////////////////////
        try {
            jdm = new JeusDeploymentManager(serverUri, userName, passwd);
        } catch (Exception e) {
            throw new BuildException(e);
        }

        // Every module query below goes through the JMX utility, so a missing one fails before any
        // lookup.
        if (jdm.getJMXUtility() == null) {
            throw new BuildException("JMXUtility is not available..");
        }

        TargetModuleID[] resultModuleIDs;
        final Vector tmpStore;
        try {
            // This BuildException is caught at the end of this try block and reduced to its
            // message.
            if (moduleType != null && !moduleType.equals("J2EEApplication") && !moduleType.equals("EJBModule")
                    && !moduleType.equals("WebModule") && !moduleType.equals("AppClientModule")
                    && !moduleType.equalsIgnoreCase("ResourceAdapterModule")) {
                throw new BuildException("module type : " + moduleType + " is not correct!");
            }
            if (moduleType != null && moduleType.equalsIgnoreCase("ResourceAdapterModule")) {
                moduleType = "ResourceAdapterModule";
            }

            // Registered undeploy resolves the entry's containers into targetName and uses the
            // application name as moduleName. The generic lookup below then handles it like a
            // named module.
            if (command.equalsIgnoreCase("undeploy") && isSetRegisteredAppName) {
                /**
                 * Find whether the same application as registeredAppName exists or NOT by using an application name.
                 * If success, it is registered by using name attribute of application tag.
                 * If fail, find by using a deploy path.
                 * If success, it is registered by deploy path, so important information may not exist.
                 * If fail, registered application does not exist
                 */
                ApplicationType registeredApplication = null;
                List<ApplicationType> applicationList = JeusMainDescriptorJB.getJeusMainDescriptorJAXB()
                        .getApplication();

                // find by using a name attribute in JEUSMain.xml
                Iterator<ApplicationType> iter = applicationList.iterator();
                while (iter.hasNext()) {
                    ApplicationType application = iter.next();
                    if (registeredAppName.equals(JeusDeploymentManager.getApplicationName(application))) {
                        registeredApplication = application;
                        break;
                    }
                }

                // find by a deploy path in JEUSMain.xml
                if (registeredApplication == null) {

                    iter = applicationList.iterator();
                    while (iter.hasNext()) {
                        ApplicationType application = iter.next();
                        // Entries with a name attribute are skipped. Only applications registered
                        // by path are matched by file name.
                        if (JeusDeploymentManager.getApplicationName(application) != null) {
                            continue;
                        }
                        String name = StringUtil
                                .getFileNameFromPathExceptExtension((JeusDeploymentManager.getApplicationPath(application)));
                        if (registeredAppName.equals(name)) {
                            registeredApplication = application;
                            break;
                        }
                    }

                    if (registeredApplication == null) {
                        throw new JeusImproperCommanderException(
                                "The given name does not exist in JEUSMain.xml : " + registeredAppName);
                    }
                }

                ArrayList<String> registeredContainerNames = new ArrayList<String>();
                String registeredNodeName = null;
                boolean isNodeSet = false;
                boolean isAllTarget = false;

                Target[] targetList = jdm.getTargets();
                if (targetList == null || targetList.length == 0) {
                    throw new BuildException("Unable to find available target containers.");
                }

                List<JeusBindingInterface> targets = registeredApplication.getDeploymentTarget().getAllTargetsOrTarget();
                for (JeusBindingInterface target : targets) {
                    if (target instanceof AppTargetType) {
                        AppTargetType t = (AppTargetType) target;
                        String containerName = t.getEngineContainerName();
                        String nodeName = t.getNodeName();

                        if (containerName != null) {
                            registeredContainerNames.add(containerName);
                        } else {
                            registeredNodeName = nodeName;
                            isNodeSet = true;
                        }

                    } else if (target instanceof AllTargetsType) {
                        isAllTarget = true;
                    }
                }
                Vector<String> targetContainers = new Vector<String>();

                // All-targets takes every available container, and a node entry takes the
                // containers whose "JeusManager" key matches. Only explicit container entries are
                // checked one by one.
                if (isAllTarget) {

                    for (int i = 0; i < targetList.length; i++) {
                        TargetImpl targetImpl = (TargetImpl) targetList[i];
                        targetContainers.add(targetImpl.getContainerName());
                    }
                } else if (isNodeSet) {

                    for (int i = 0; i < targetList.length; i++) {
                        TargetImpl targetImpl = (TargetImpl) targetList[i];
                        ObjectName objName = targetImpl.getObjectName();

                        if (registeredNodeName != null && registeredNodeName.equals(objName.getKeyProperty("JeusManager"))) {
                            targetContainers.add(targetImpl.getContainerName());
                        }
                    }

                } else if (registeredContainerNames != null && !registeredContainerNames.isEmpty()) {

                    for (String containerName : registeredContainerNames) {
                        boolean doesExistTargetContainerInAvaliableContainers = false;
                        for (int i = 0; i < targetList.length; i++) {
                            TargetImpl targetImpl = (TargetImpl) targetList[i];
                            if (containerName.equals(targetImpl.getContainerName())) {
                                targetContainers.add(targetImpl.getContainerName());
                                doesExistTargetContainerInAvaliableContainers = true;
                            }
                        }

                        // Unlike deploy, a registered container that is down is only reported.
                        // Undeploy continues on the containers that are up.
                        if (!doesExistTargetContainerInAvaliableContainers) {
                            System.out.println("The target container [ " + containerName + "] is down");
                        }
                    }
                }

                // This covers a node with no live containers, every listed container down, and an
                // entry with no usable target.
                if (targetContainers.isEmpty()) {
                    throw new BuildException("Unable to find available target containers");
                }

                // The joined names, such as [c1, c2] giving "c1,c2", are split again by
                // getParsedTargets inside fillTargetModule.
                StringBuffer buf = new StringBuffer(targetContainers.firstElement());
                for (int i = 1; i < targetContainers.size(); i++) {
                    buf.append(",");
                    buf.append(targetContainers.get(i));
                }

                targetName = buf.toString();
                moduleName = registeredAppName;
            }
            //// fill Targets from moduleName ////  
            tmpStore = fillTargetModule(targetName, moduleName);
            resultModuleIDs = (TargetModuleID[]) tmpStore.toArray(new TargetModuleID[0]);
        } catch (Exception e) {
            // Only the message is kept. The cause and its stack trace are dropped from the
            // BuildException.
            throw new BuildException(e.getMessage());
        }

        //////////////////////////////////
        //// perform specified action ////
        //// to TargetModuleIDs ////  
        ProgressObject progress = null;
        if (command.equalsIgnoreCase("start")) {
            progress = jdm.start(resultModuleIDs);
        } else if (command.equalsIgnoreCase("stop")) {
            progress = jdm.stop(resultModuleIDs);
        } else if (command.equalsIgnoreCase("undeploy")) {
            progress = jdm.undeploy(resultModuleIDs, permanentUndeploy);
        } else {
            throw new BuildException("command : " + command + " is not correct!");
        }

        // The state is read once after the call returns. Anything but COMPLETED fails the build.
        StateType completionState = progress.getDeploymentStatus().getState();
        if (completionState.getValue() != StateType.COMPLETED.getValue()) {
            throw new BuildException("[ERROR] Module " + command + " not completed.");
        }
    }

    /**
     * returns List containing target split by comma(s)
     *
     * @param targetString
     *            String containing targets
     * @return List type that split by comma(s)
     */
    private List getParsedTargets(String targetString) {
        // Order and duplicates are kept, so a container listed twice yields two module IDs. For
        // example, "c1, c2" gives [c1, c2].
        String[] targets = targetString.split(",");
        for (int i = 0; i < targets.length; i++) {
            targets[i] = targets[i].trim();
        }

        return Arrays.asList(targets);
    }

    /**
     * Querys ObjectNames By Given ObjectName And Adds It To Given Vector
     *
     * @param queryName
     *            query name
     * @param tmpStore
     *            Vector to add
     * @throws java.lang.Exception
     */
    private void fillTargetModuleQuery(ObjectName queryName, Vector tmpStore) throws Exception {
        // A null query expression returns every name matching the pattern. An empty result fails
        // the whole task.
        Set targetModuleList = jdm.getJMXUtility().queryNames(queryName, null);
        if (targetModuleList == null || targetModuleList.size() == 0) {
            throw new BuildException("There is no module corresponding to " + moduleName + " in " + targetName);
        }
        Iterator tmItr = targetModuleList.iterator();
        while (tmItr.hasNext()) {
            ObjectName itemName = (ObjectName) tmItr.next();
            System.out.println("queried list :" + itemName);
            tmpStore.add(new TargetModuleIDImpl(itemName, null));
        }
        return;
    }

    /**
     * Collects the target module IDs of the module on the given containers
     *
     * @param targetName
     *            container name(s), separated by comma
     * @param moduleName
     *            module name
     * @return Vector of the found TargetModuleIDs
     * @throws Exception
     */
    private Vector fillTargetModule(String targetName, String moduleName) throws Exception {
        Vector tmpStore = new Vector();
        // A blank target queries all containers with a pattern. For example, moduleName "shop" and
        // type WebModule give "JEUS:name=shop,j2eeType=WebModule,*", where ",*" allows any further
        // key properties.
        if (targetName == null || targetName.trim().equals("")) { // no target given: query on all containers
            ObjectName queryName = new ObjectName(
                    "JEUS:name=" + moduleName + (moduleType != null ? "," + "j2eeType" + "=" + moduleType : "") + ",*");
            fillTargetModuleQuery(queryName, tmpStore);
        } else {
            List targetList = getParsedTargets(targetName);
            for (int i = 0; i < targetList.size(); i++) {
                String tgName = (String) targetList.get(i);
                // Only the first match per container is used. One container without the module
                // fails the whole command.
                ObjectName[] names = JMXUtility
                        .queryJ2EEDeployedObjects(jdm.getJMXUtility(), null, tgName, moduleType, moduleName);
                if (names == null || names.length == 0) {
                    throw new BuildException("There is no module corresponding to " + moduleName + " in " + targetName);
                }
                tmpStore.add(new TargetModuleIDImpl(names[0], null));
            }
        }
        return tmpStore;
    }
}
