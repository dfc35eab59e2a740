package jeus.util.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.status.ProgressObject;
import javax.management.ObjectName;
import javax.naming.Context;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.TargetImpl;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.util.JeusProperties;
import jeus.util.StringUtil;
import jeus.util.JeusImproperCommanderException;
import jeus.xml.binding.jeusDD.AllTargetsType;
import jeus.xml.binding.jeusDD.AppTargetType;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.util.JeusBindingInterface;

import org.apache.tools.ant.BuildException;

/**
 * Ant task that deploys a module through JeusDeploymentManager. It runs in one of two modes. In
 * the first, a module path is given and targets are optional. In the second, 'registeredAppName'
 * names an application in JEUSMain.xml, and its path and targets are taken from that entry.
 */
public class AntJeusDeploy extends JeusTaskBase {
    /**
     * Target name
     */
    private String targetName;

    /**
     * Source Path
     */
    private String srcPath;

    /**
     * Plan file Path
     * 
     */
    private String planPath;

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
     * Whether to only distribute the module
     * 
     */
    private boolean onlyDistribute = false;

    /*
     * This value can be null !
     */
    private Boolean fastDeploy;

    /**
     * Null means the option was not given. Otherwise it must be ISOLATED or SHARED in any case,
     * which is checked in doExecute only after connecting. It is then passed on unchanged.
     */
    private String classloading;

    /*
     * Whether source distributing automatically to the Admin Node
     */
    private boolean autoSourceDistribute;

    /**
     * Whether to use two-phase distribute
     */
    private boolean twoPhaseDistribute;

    /**
     * Registered application name to deploy
     */
    private String registeredAppName;

    /**
     * Is registeredAppName Set
     */
    private boolean isSetRegisteredAppName = false;

    /*
     * Set when 'targetNames', 'modulePath', 'planPath', 'fastDeploy' or 'permanentDeploy' is given. These can not be
     * used together with 'registeredAppName'.
     */
    private boolean isSetOtherArgExceptRegisteredAppName = false;

    /**
     * Whether to deploy application permanently, true : The application is registered into JEUSMain.xml
     */
    private boolean permanentDeploy;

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
     * Sets the source path for deploying.
     *
     * @param sp
     *            the source path
     */
    public void setModulePath(String sp) {
        this.srcPath = sp;

        // Calling this setter with any value, empty included, makes 'registeredAppName' unusable
        // in the same task.
        isSetOtherArgExceptRegisteredAppName = true;
    }

    /**
     * Sets the target name(s) for deploying.
     *
     * @param tn
     *            the targetNames name
     */
    public void setTargetNames(String tn) {
        this.targetName = tn;

        isSetOtherArgExceptRegisteredAppName = true;
    }

    /**
     * Sets the deploy plan path for deploying.
     *
     * @param path
     *            the deploy plan path
     */
    public void setPlanPath(String path) {
        this.planPath = path;

        isSetOtherArgExceptRegisteredAppName = true;
    }

    /**
     * Sets fast distribution.
     *
     * @param fastDeploy
     *            the fast distribution
     */
    public void setFastDeploy(boolean fastDeploy) {
        // Until this setter runs, fastDeploy stays null, and null is what reaches deploy.
        this.fastDeploy = fastDeploy;

        isSetOtherArgExceptRegisteredAppName = true;
    }

    public void setClassloading(String classloading) {
        this.classloading = classloading;
    }
    
    public void setOnlyDistribute(boolean onlyDistribute) {
        this.onlyDistribute = onlyDistribute;
    }

    /**
     * Sets auto distribution.
     *
     * @param autoSourceDistribute
     *            the auto distribution
     */
    public void setAutoSourceDistribute(boolean autoSourceDistribute) {
        this.autoSourceDistribute = autoSourceDistribute;
    }

    /**
     * Sets two-phase distribution.
     *
     * @param twoPhaseDistribute
     *            the two-phase distribution
     */
    public void setTwoPhase(boolean twoPhaseDistribute) {
        this.twoPhaseDistribute = twoPhaseDistribute;
    }

    /**
     * Sets the registered application name to deploy
     *
     * @param registeredAppName
     *            the registered application name
     */
    public void setRegisteredAppName(String registeredAppName) {
        this.registeredAppName = registeredAppName;

        isSetRegisteredAppName = true;
    }

    /**
     * Sets permanent deployment for deploying.
     *
     * @param permanentDeploy
     *            the permanent deployment
     */
    public void setPermanentDeploy(boolean permanentDeploy) {
        this.permanentDeploy = permanentDeploy;

        isSetOtherArgExceptRegisteredAppName = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doExecute() throws BuildException {
        JeusDeploymentManager jdm = null;
        // Every exception below is rewrapped at the outer catch, including the BuildExceptions
        // thrown here, so callers always see a BuildException.
        try {
            //////////////////////
            //// Setup context //// 
            //////////////////////
            try {
                // These are JVM-wide system properties. They stay set after the task ends and
                // apply to every later JNDI lookup in the same Ant JVM.
                System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
                System.setProperty(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");

                // The Ant project property is copied only when defined. Otherwise any existing
                // 'jeus.baseport' system property is left as it was.
                String jeusBaseportProjectProject = getProject().getProperty("jeus.baseport");
                if (jeusBaseportProjectProject != null) {
                    System.setProperty("jeus.baseport", jeusBaseportProjectProject);
                }

                String[] decomposedUri = JeusDeploymentManager.decomposeUri(serverUri);
                System.setProperty(Context.PROVIDER_URL, decomposedUri[0]);
            } catch (Exception e) {
                throw new BuildException(e);
            }

            /////////////////////////////
            //// connect to dmgr      ///// 
            /////////////////////////////
            try {
                jdm = new JeusDeploymentManager(serverUri, userName, passwd);
            } catch (Exception e) {
                throw new BuildException(e);
            }

            ///////////////////////////
            //// get available target //// 
            ///////////////////////////
            Target[] targetList = jdm.getTargets();
            // This check runs before either mode's selection, so a server reporting no targets
            // always fails, whatever arguments were given.
            if (targetList == null || targetList.length == 0) {
                throw new BuildException("Unable to find available targets.");
            }

            if (isSetRegisteredAppName) {

                // The conflict is detected by setter calls, not by values. permanentDeploy="false"
                // still conflicts.
                if (isSetOtherArgExceptRegisteredAppName) {
                    throw new BuildException("The 'targetNames', 'modulePath', 'planPath', 'fastDeploy', "
                            + "'permanentDeploy' argument can not be used with 'registeredAppName'");
                }

                /**
                 * Find whether the same application as registeredAppName exists or NOT by using an application name.
                 * If success, it is registered by using name attribute of application tag.
                 * If fail, find by using a deploy path.
                 * If success, it is registered by deploy path, so important information may not exist.
                 * If fail, registered application does not exist
                 */
                ApplicationType registeredApplication = null;
                // The lookup uses two passes. The first needs an exact name-attribute match. Only
                // if that fails is the deploy-path file name tried.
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

                // find by using a deploy path in JEUSMain.xml
                if (registeredApplication == null) {

                    iter = applicationList.iterator();
                    while (iter.hasNext()) {
                        ApplicationType application = iter.next();
                        // Entries that carry a name attribute are skipped here. A path file name
                        // then cannot select an application registered under a different name.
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

                // A relative resolved path is taken as relative to JEUS_APP_HOME. An absolute one
                // is used as is.
                String registeredApplicationPath = JeusDeploymentManager.getResolvedPath(registeredApplication);
                if (new File(registeredApplicationPath).isAbsolute()) {
                    srcPath = registeredApplicationPath;
                } else {
                    srcPath = JeusProperties.JEUS_APP_HOME + File.separator + registeredApplicationPath;
                }

                ArrayList<String> registeredContainerNames = new ArrayList<String>();
                String registeredNodeName = null;
                boolean isNodeSet = false;
                boolean isAllTarget = false;

                // A node-only target entry has no engine container name. If several node entries
                // exist, only the last one's node name is kept.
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

                Vector<TargetImpl> severalTargets = new Vector<TargetImpl>();
                // An all-targets entry makes both the node and the container selection below be
                // skipped. A node entry takes precedence over container entries.
                if (!isAllTarget) {
                    if (isNodeSet) {

                        for (int i = 0; i < targetList.length; i++) {
                            TargetImpl targetImpl = (TargetImpl) targetList[i];
                            ObjectName objName = targetImpl.getObjectName();

                            // A target belongs to the node when its ObjectName key property
                            // "JeusManager" equals the registered node name.
                            if (registeredNodeName != null && registeredNodeName.equals(objName.getKeyProperty("JeusManager"))) {
                                severalTargets.add(targetImpl);
                            }
                        }
                    } else if (registeredContainerNames != null && !registeredContainerNames.isEmpty()) {

                        // Every registered container must be among the available targets, or the
                        // deploy fails naming that container. A container listed twice adds its
                        // targets twice.
                        for (String containerName : registeredContainerNames) {
                            boolean doesExistTargetContainerInAvaliableContainers = false;
                            for (int i = 0; i < targetList.length; i++) {
                                TargetImpl targetImpl = (TargetImpl) targetList[i];
                                if (containerName.equals(targetImpl.getContainerName())) {
                                    severalTargets.add(targetImpl);
                                    doesExistTargetContainerInAvaliableContainers = true;
                                }
                            }

                            if (!doesExistTargetContainerInAvaliableContainers) {
                                throw new BuildException("The target container [" + containerName + "] is down");
                            }
                        }
                    }
                }

                if (!isAllTarget) {
                    targetList = severalTargets.toArray(new TargetImpl[severalTargets.size()]);
                }
            }
            //////////////////////////////////////////////////
            //// setup Target to deploy module onto //// 
            //////////////////////////////////////////////////
            else if (targetName != null && !targetName.trim().equals("")) {
                // Names that match no available container are dropped silently. The build fails
                // only when none match.
                Vector severalTargets = new Vector();
                Set givenTargetNames = getParsedTargets(targetName);
                for (int i = 0; i < targetList.length; i++) {
                    TargetImpl targetImpl = (TargetImpl) targetList[i];
                    if (givenTargetNames.contains(targetImpl.getContainerName())) {
                        severalTargets.add(targetImpl);
                    }
                }
                if (severalTargets.size() == 0) {
                    throw new BuildException("Sorry, specified Target is not available..");
                }
                targetList = (TargetImpl[]) severalTargets.toArray(new TargetImpl[severalTargets.size()]);
            }

            ///////////////////////////////////////////////
            //// setup plan file to use in deployment //// 
            ///////////////////////////////////////////////
            File planFile = null;
            // In registered mode planPath cannot be set, since its setter triggers the conflict at
            // 282. The guard keeps any plan out of that mode regardless.
            if (!isSetRegisteredAppName && planPath != null) {
                planFile = new File(planPath);
            }
            
            if(classloading != null && !classloading.equalsIgnoreCase("ISOLATED") && !classloading.equalsIgnoreCase("SHARED")){
            	throw new BuildException(
            			"the value {" + classloading + "} for classloading is invalid. the value must be either \"ISOLATED\" or \"SHARED\"");
            }

            ///////////////////////
            //// start deploy //// 
            ///////////////////////
            ProgressObject progress = jdm.deploy(targetList, new File(srcPath), planFile, fastDeploy, onlyDistribute, twoPhaseDistribute, autoSourceDistribute, permanentDeploy, classloading);

            /////////////////////////////////////
            //// setup completion state check //// 
            /////////////////////////////////////
            StateType completionState = progress.getDeploymentStatus().getState();
            // The state is read once, right after deploy returns. Any state other than COMPLETED
            // fails the build, including one still in progress.
            if (completionState.getValue() != StateType.COMPLETED.getValue()) {
                throw new BuildException("[ERROR] Distribution Failed.");
            }
        } catch (Exception ex) {
            throw new BuildException(ex);
        } finally {
            if (jdm != null) {
                jdm.release();
            }
        }
    }

    /**
     * 
     * @param targetString
     *            string containing the targets
     * 
     * @return Set type containing the target names seperated by comma
     */
    private Set getParsedTargets(String targetString) {
        // Entries are trimmed and duplicates collapse. For example, "c1, c2,c1" gives {c1, c2}.
        String[] targets = targetString.split(",");
        for (int i = 0; i < targets.length; i++) {
            targets[i] = targets[i].trim();
        }

        Set set = new HashSet();
        set.addAll(Arrays.asList(targets));

        return set;
    }
}
