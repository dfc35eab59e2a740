/*
 * Deploys one application to one target by invoking an operation on the target's MBean through the
 * MBean server facade, then stores the TargetModuleID that comes back. setParameters must run
 * before doCommand, because doCommand reads only the fields that setParameters fills from the map
 * DeploymentCommander builds. Three call shapes are chosen from those fields. With no leader, it
 * calls "deploy" with the ApplicationType, or "deployWebContext" with three strings when a docbase
 * is set. With a leader, it calls "deploy" with the leader's node name, an "abs:"-prefixed source
 * path and the ApplicationType.
 */
package jeus.deploy.command;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.ObjectNameTarget;
import jeus.deploy.PermanentTarget;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.ApplicationType;

/**
 * The purpose of this class is to deploy an object in <b>a JEUS target</b>.
 * Target information needed current deply process, ApplicationType etc.
 * <p/>
 * <p>When a <code>leader</code> target is set, the leader's node name and the absolute
 * source module path on the leader are sent to the target together with the ApplicationType.
 */
public class DistributeCommand extends AbstractCommand {

    //  JEUS internal keys, shared with DeploymentCommander.java.
    public static final String LEADER_KEY = "jeus.deploy.commmand.DistributeCommand.Leader";

    /**
     * DeploymentCommander stores under this key an ApplicationType it clones from the caller's
     * config.
     */
    public static final String CONFIG_KEY = "jeus.deploy.commmand.DistributeCommand.Config";

    // below 3 keys related with docbase deployment.
    public static final String CONTEXT_GROUP = "jeus.deploy.commmand.DistributeCommand.ContextGroup";
    public static final String CONTEXT_NAME = "jeus.deploy.commmand.DistributeCommand.ContextName";
    public static final String DOCBASE = "jeus.deploy.commmand.DistributeCommand.Docbase";

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy.distribute");

    private ApplicationType config;

    /**
     * Non-null only for the targets after the first when DeploymentCommander distributes with
     * automatic source distribution; the first target and plain distributions see null.
     */
    private ObjectNameTarget leader;

    private String contextName;

    private String contextGroup;

    private String docbase;

    /**
     * @see ICommand#setParameters(Map)
     */
    public void setParameters(Map paramsMap) {
        // The shared keys go to the base class; the lines below read only the keys this command
        // adds.
        super.setParameters(paramsMap);
        // Map.get gives null for an absent key, so a map without LEADER_KEY or DOCBASE leaves
        // leader or docbase null, and that null selects the branch in doCommand.
        config = (ApplicationType) paramsMap.get(CONFIG_KEY);
        leader = (ObjectNameTarget) paramsMap.get(LEADER_KEY);
        contextName = (String) paramsMap.get(CONTEXT_NAME);
        docbase = (String) paramsMap.get(DOCBASE);
        contextGroup = (String) paramsMap.get(CONTEXT_GROUP);
    }

    /**
     * @see AbstractCommand#doCommand()
     */
    protected void doCommand() throws Exception {
        final MEJBUtility msFacade = getMBeanServerFacade();
        final ObjectNameTarget target = getTarget();

        TargetModuleID targetModuleID;

        // No leader: the target deploys from the ApplicationType alone, or from the docbase triple
        // when one was given.
        if (leader == null) {
            if (docbase == null) {
                // The signature names the ApplicationType class so the MBean server can pick the
                // matching "deploy" operation; the Class is loaded on first use and cached in
                // applicationTypeClass.
                targetModuleID = (TargetModuleID) msFacade.invoke(
                        target.getObjectName(), "deploy", new Object[]{config},
                        new String[]{(applicationTypeClass == null ? (applicationTypeClass = loadClass("jeus.xml.binding.jeusDD.ApplicationType")) :
                                applicationTypeClass).getName()});
            } else {
                // Group, context name and docbase are passed as three String arguments, and all
                // three signature entries resolve to the same cached String class.
                targetModuleID = (TargetModuleID) msFacade.invoke(target.getObjectName(), "deployWebContext", new Object[]{contextGroup, contextName, docbase},
                        new String[]{(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName(),
                                (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName(),
                                (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName()});
            }
        } else {
            // Leader branch: the target is told where the module sits on the leader instead of
            // being given it directly.
            String leaderAbsPath = null;

            File temp = new File(config.getPath());

            // An absolute config path is used unchanged; a relative one is replaced by whatever
            // path the leader reports for the module.
            if (temp.isAbsolute()) {
                leaderAbsPath = config.getPath();
            } else {
                leaderAbsPath = getLeaderAbsolutePath(config, leader, msFacade);
            }

            // With a found path "/apps/a.ear", srcPath becomes "abs:/apps/a.ear"; if the lookup
            // returned null, srcPath stays null and the command fails below with the module's
            // name.
            String srcPath = null;
            if (leaderAbsPath != null)
                srcPath = "abs:" + leaderAbsPath;

            if (srcPath == null)
                throw new CommandException("Can't find source module path for " + JeusDeploymentManager.getNameFromPath(config));

            // A PermanentTarget supplies its own name as the node; any other leader supplies the
            // JeusManager key of its ObjectName, which getKeyProperty returns as null when that
            // key is absent.
            String node = null;
            if (leader instanceof PermanentTarget)
                node = leader.getName();
            else {
                node = leader.getObjectName().getKeyProperty("JeusManager");
            }

            // This "deploy" takes (String, String, ApplicationType), matching node, srcPath and
            // config in that order.
            targetModuleID = (TargetModuleID) msFacade.invoke(target.getObjectName(),
                    "deploy",
                    new Object[]{node, srcPath, config},
                    new String[]{(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName(),
                            (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName(),
                            (applicationTypeClass == null ? (applicationTypeClass = loadClass("jeus.xml.binding.jeusDD.ApplicationType")) :
                                    applicationTypeClass).getName()});
        }

        // The id returned by the MBean becomes the id this command reports for its target.
        setTargetModuleID(targetModuleID);
    }

    /**
     * Builds the module name from the config's name plus the module type's extension, then returns
     * the first non-null path the leader side reports, or null when every lookup fails.
     */
    private String getLeaderAbsolutePath(ApplicationType app, ObjectNameTarget leader, final MEJBUtility msFacade) {
        final ModuleType type = JeusDeploymentManager.getModuleType(app);
        final String moduleName = JeusDeploymentManager.getNameFromPath(app) + type.getModuleExtension();
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug("[jdoe] distribute - Leader Module Name:" + moduleName);
        }
        String modulePath = null;

        // If reading j2eeServerNames throws, the array stays empty and null is returned. Otherwise
        // each server is asked in turn, and a failing call or a null result moves on to the next.
        // With three servers where the first throws and the second returns null, the third
        // server's answer is used.
        if (leader instanceof PermanentTarget) {
            ObjectName[] j2eeServers = new ObjectName[0];
            try {
                j2eeServers = (ObjectName[]) msFacade.getAttribute(leader.getObjectName(), "j2eeServerNames");
            } catch (Exception e) {
            }

            if ((j2eeServers != null) && (j2eeServers.length > 0)) {
                for (int i = 0; i < j2eeServers.length; i++) {
                    try {
                        modulePath = (String) msFacade.invoke(j2eeServers[i],
                                "getModulePath",
                                new Object[]{moduleName},
                                new String[]{(stringClass == null ?
                                        (stringClass = loadClass("java.lang.String")) : stringClass).getName()});
                    } catch (Exception e) {
                        continue;
                    }

                    if (modulePath == null)
                        continue;

                    break;
                }
            }
        } else {
            // For other leaders the leader's own MBean is asked once; a failure is logged only at
            // FINEST and leaves modulePath null.
            try {
                modulePath = (String) msFacade.invoke(leader.getObjectName(),
                        "getModulePath",
                        new Object[]{moduleName},
                        new String[]{(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName()});
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "getModulePath", e);
            }
        }

        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug("[jdoe] distribute - Leader Module Path:" + modulePath);
        }
        return modulePath;
    }

    /**
     * @see AbstractCommand#getCommandType()
     */
    public CommandType getCommandType() {
        return CommandType.DISTRIBUTE;
    }

    /**
     * Loads a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        // ClassNotFoundException becomes the cause of an unchecked NoClassDefFoundError, so the
        // inline lookups in doCommand need no catch of their own.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Null until the first inline lookup loads them; later lookups reuse the cached Class.
     */
    private static Class applicationTypeClass;

    private static Class stringClass;
}
