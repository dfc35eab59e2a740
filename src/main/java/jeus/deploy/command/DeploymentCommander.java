package jeus.deploy.command;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.ObjectNameTarget;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.status.DeploymentStatusImpl;
import jeus.deploy.status.JeusProgressObject;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.util.JeusRuntimeException;
import jeus.util.PooledExecutorFactory;
import EDU.oswego.cs.dl.util.concurrent.Executor;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusPropertyValues;
import jeus.xml.binding.jeusDD.ApplicationType;

/**
 * <b>DeploymentCommander</b> provides some application deployment methods such as distribute, start, stop, undeploy,
 * redeploy.
 * Use a <b>Command Pattern</b> to separate the DeploySession from a concrete DeploySession.
 * </p>
 * <p>
 * <b>threadPool</b>
 * </p>
 * Use DeploymentCommander for each container.
 * That is thread for each container is generated and controlled by a ThreadPool.
 * </p>
 * <p>
 * <b>CommandBarrier</b>
 * </p>
 * CommandBarrier has a slot for DeploySession of a number of targets.
 * When a DeploySession is completed, DeploymentManager fires a ProgressEvent.
 * DeploymentStatus of CommandBarrier is changed according to a ProgressEvent.
 */
public class DeploymentCommander {

    /**
     * Bound on each barrier wait, so completion is re-checked at least once a second even if a
     * notification is missed.
     */
    private static long DEFAULT_WAITTIME = 1000;    // msec.

    private static int DEFAULT_MAX_POOL_SIZE = 10;    // default max pool size

    /**
     * Static, so every DeploymentCommander instance shares this pool of at most 10 threads.
     * Commands from concurrent deployments compete for the same threads.
     */
    private static final Executor threadPool =
            PooledExecutorFactory.createPooledExecutor("DeploymentCommander", DEFAULT_MAX_POOL_SIZE);

    /**
     * 0 means wait until notified with no timeout. A negative value makes waitUntilDone re-check
     * the barrier without waiting at all.
     */
    private long waitTime = DEFAULT_WAITTIME;

    /**
     * When null, prepareCurrentSubject falls back to LoginService's current subject.
     */
    private Subject currentSubject;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

    /**
     * Handle DeploySession for targets.
     * Generate DeploySession for each target, run it on the thread pool and wait until all are done.
     * <p>
     * For more details, refer to the following pseduo code:
     * <p/>
     * <pre>
     * for i = 0...targets.length
     * threadPool.execute(CommandFactory.createCommand(targets[i]))
     * waitUntilDone() // wait of compleatting DeploySession.
     * </pre>
     *
     * @param targets   array of target for performing DeploySession.
     * @param paramsMap DeploySession's parameter.
     * @param barrier   for checking DeploymentStatus of DeploySession.
     */
    protected void doWork(Object[] targets, Map paramsMap, CommandBarrier barrier) {
        ICommand command = null;
        for (int i = 0; i < targets.length; i++) {
            // The runtime array type picks the key: Target[] (distribute) goes under TARGET_KEY,
            // anything else (TargetModuleID[]) under TARGET_MODULE_ID_KEY. The same map is reused,
            // so each put replaces the previous target's entry.
            if (targets instanceof Target[])
                paramsMap.put(ICommand.TARGET_KEY, targets[i]);
            else
                paramsMap.put(ICommand.TARGET_MODULE_ID_KEY, targets[i]);

            command = null;
            try {
                command = CommandFactory.createCommand(paramsMap);
                // Returns without waiting; completion is seen only through progress events
                // reaching the barrier.
                threadPool.execute(command);
            } catch (Exception e) {
                // No command was made for this target, so its slot is reported failed directly.
                // In CTS mode, an InstanceNotFoundException while undeploying is not considered a failure;
                // the command is just reported as completed.
                if (command == null) {
                    DeploymentStatusImpl status = new DeploymentStatusImpl(StateType.FAILED,
                            (CommandType) paramsMap.get(ICommand.COMMAND_TYPE_KEY));
                    status.setFailException(e);
                    ((JeusProgressObject) paramsMap.get(ICommand.JEUS_PROGRESS_OBJECT_KEY)).fireProgressEvent(new ProgressEvent(
                            this, (TargetModuleID) paramsMap.get(ICommand.TARGET_MODULE_ID_KEY), status));
                } else if (!JeusPropertyValues.JEUS_CTS || !command.getCommandType().equals(CommandType.UNDEPLOY)
                        || !(e instanceof InstanceNotFoundException))
                    CommandUtils.fireFailedEvent(command, e);
                else
                    CommandUtils.fireCompletedEvent(command);
            }
        }
        // Blocks the caller until the barrier reports every slot done.
        waitUntilDone(barrier);
    }

    private void waitUntilDone(CommandBarrier barrier) {
        // The barrier's monitor must be held to call wait. The loop re-checks the condition after
        // timeouts and spurious wakeups.
        synchronized (barrier) {
            while (!barrier.isCompleted()) {
                try {
                    if (waitTime >= 0)
                        barrier.wait(waitTime);
                } catch (InterruptedException e) {
                    // Interruption abandons the wait and surfaces as an unchecked
                    // CommandException.
                    throw new CommandException(e);
                }
            }
        }
    }

    public void distribute(Target[] targets, ApplicationType config,
                           MBeanServerConnection msFacade, JeusProgressObject po, boolean autoSrcDistribute,
                           String contextGroup, String context, String docbase) {
        // A null or empty target list is a no-op: no listener is added and no result is set on po.
        if (targets == null || targets.length == 0)
            return;

        // With more than one target, check that the application can be distributed to all of them.
        // After checking, creates and initializes CommandBarrier for calling of DeploymentCommander.doWork().
        if (targets.length > 1) {
            // Only multi-target distribution is checked; a single target always proceeds.
            if (!deployable(targets, msFacade, config)) {
                throw new CommandException("Each container has a defferent jar file " +
                        "(check the each apphome) or two more containers cannot deploy an exploded module.");
            }
        }

        // One slot per target, including the leader. The listener is registered before any command
        // runs so no progress event is lost.
        final CommandBarrier barrier = new CommandBarrier(targets.length);
        po.addProgressListener(barrier);

        // to substitute with DeploymentCommander.distribute()'s parameter.
        final Map paramsMap = new HashMap();
        paramsMap.put(ICommand.MBEANSERVER_FACADE_KEY, msFacade);
        paramsMap.put(ICommand.JEUS_PROGRESS_OBJECT_KEY, po);
        paramsMap.put(ICommand.COMMAND_TYPE_KEY, CommandType.DISTRIBUTE);
        prepareCurrentSubject(paramsMap);

        try {
            // Commands get a clone, not the caller's config. If cloning fails, CONFIG_KEY stays
            // unset and commands read a null config.
            final ApplicationType t = config.cloneApplicationType();
            paramsMap.put(DistributeCommand.CONFIG_KEY, t);
        } catch (JAXBException jaxbe) {
            // ignored
        }

        // A docbase switches to web-context deployment and forces the leader-first path.
        if (docbase != null) {
            paramsMap.put(DistributeCommand.CONTEXT_GROUP, contextGroup);
            paramsMap.put(DistributeCommand.CONTEXT_NAME, context);
            paramsMap.put(DistributeCommand.DOCBASE, docbase);
            autoSrcDistribute = true;
        }

        // if the container applies autodistribution , performed DeploySession to only one container first.
        // then performed DeploySession to remaining containers
        if (autoSrcDistribute) {
            // targets[0] is the leader.
            paramsMap.put(ICommand.TARGET_KEY, targets[0]);

            final ICommand leaderCommand = CommandFactory.createCommand(paramsMap);
            // Run synchronously on the calling thread so the leader finishes before any follower
            // starts.
            leaderCommand.run();

            // Create a DeploySession to the remaining containers and perform the DeploySession.
            if (targets.length > 1) {
                // If the leader's DistributeCommand is completed, pass a fresh copy of the ApplicationType.
                if (!barrier.getCompletedList().isEmpty() && !config.getEjbComponent().isEmpty()) {
                    try {
                        // Followers get a fresh copy instead of the clone the leader used.
                        final ApplicationType fastConfig = config.cloneApplicationType();
                        paramsMap.put(DistributeCommand.CONFIG_KEY, fastConfig);
                    } catch (JAXBException e) {
                        // ignored
                    }
                }
                // Marks the followers' commands to take their source from the leader.
                paramsMap.put(DistributeCommand.LEADER_KEY, targets[0]);
                // With 3 targets, remains holds targets[1] and targets[2]. The barrier stays sized
                // 3, because the leader's slot is already counted.
                final Target[] remains = new Target[targets.length - 1];
                System.arraycopy(targets, 1, remains, 0, targets.length - 1);
                doWork(remains, paramsMap, barrier);
            }
        } else
            doWork(targets, paramsMap, barrier);

        // Report the completed target modules as the result.
        po.setResultTargetModuleIDs(barrier.getCompletedList());

        po.removeProgressListener(barrier);
    }

    /**
     * Judge distributable or not distributable the application.
     * It is a distributable application if all specified targets has the same application or the application has not an exploded module.
     *
     * @param targets  specially targets for deploying application
     * @param msFacade MBeanServer Facade.
     * @param config   <code>ApplicationType</code> document of application.
     * @return <code>true</code> if the application is distributable, <code>false</code> otherwise.
     */
    private boolean deployable(Target[] targets, MBeanServerConnection msFacade, ApplicationType config) {
        // A non-exploded module is always deployable. If isExploded throws JeusRuntimeException,
        // the module's path is compared across servers instead.
        try {
            return !JeusDeploymentManager.isExploded(config);
        } catch (JeusRuntimeException e) {
            String fileName = config.getPath();

            // Each target must be an ObjectNameTarget, or the cast throws ClassCastException.
            ObjectName[] objNames = new ObjectName[targets.length];
            for (int i = 0; i < objNames.length; i++)
                objNames[i] = ((ObjectNameTarget) targets[i]).getObjectName();

            J2EEServerMBean[] servers =
                    (J2EEServerMBean[]) JMXUtility.getProxy(msFacade, objNames, (j2eeServerMBeanClass == null ?
                            (j2eeServerMBeanClass = loadClass("jeus.management.j2ee.J2EEServerMBean")) : j2eeServerMBeanClass), false);

            Vector moduleFullPaths = new Vector();

            // For each server, the first archive containing the file wins. Servers that hold no
            // such file add nothing.
            for (int i = 0; i < servers.length; i++) {
                J2EEServerMBean server = servers[i];
                ArrayList appArchives = server.getAppArchives();
                for (int j = 0; j < appArchives.size(); j++) {
                    FileArchive fileArchive = (FileArchive) appArchives.get(j);
                    File deployModuleFile = fileArchive.getFile(fileName);
                    if (deployModuleFile != null) {
                        moduleFullPaths.add(deployModuleFile.getAbsolutePath());
                        break;
                    }
                }
            }

            // Every resolved path must equal the first, and that path must not be a directory. For
            // example, two servers resolving to the same archive file give true.
            String aPath = (String) moduleFullPaths.get(0);
            for (int i = 1; i < moduleFullPaths.size(); i++) {
                String anotherPath = (String) moduleFullPaths.get(i);
                if (!aPath.equals(anotherPath))
                    return false;
            }

            File temp = new File(aPath);

            if (temp.isDirectory())
                return false;

            return true;
        }
    }

    /**
     * An explicitly set subject wins. If the LoginService lookup fails, SUBJECT_KEY is simply left
     * out of the map.
     */
    private void prepareCurrentSubject(Map paramsMap) {
        if (currentSubject == null) {
            try {
                paramsMap.put(ICommand.SUBJECT_KEY, LoginService.getCurrentSubject());
            } catch (Exception e) {
                // leave user as null
            }
        } else
            paramsMap.put(ICommand.SUBJECT_KEY, currentSubject);
    }

    /**
     * Distribution without docbase deployment.
     */
    public void distribute(Target[] targets, ApplicationType config, MBeanServerConnection msFacade, JeusProgressObject po, boolean isAutoSrcDistributable) {
        distribute(targets, config, msFacade, po, isAutoSrcDistributable, null, null, null);
    }

    public void setCurrentSubject(Subject currentSubject) {
        this.currentSubject = currentSubject;
    }

    public void setWaitTime(long msec) {
        this.waitTime = msec;
    }

    public void start(TargetModuleID[] targets, MBeanServerConnection msFacade, JeusProgressObject po) {
        status(CommandType.START, msFacade, targets, po);
    }

    public void stop(TargetModuleID[] targets, MBeanServerConnection msFacade, JeusProgressObject po) {
        status(CommandType.STOP, msFacade, targets, po);
    }

    public void undeploy(TargetModuleID[] targets, MBeanServerConnection msFacade, JeusProgressObject po) {
        status(CommandType.UNDEPLOY, msFacade, targets, po);
    }

    /**
     * Does nothing.
     */
    public void redeploy() {
    }

    /**
     * Shared by start, stop and undeploy; same barrier and wait flow as distribute, without a
     * leader.
     */
    protected void status(CommandType commandType, MBeanServerConnection msFacade, TargetModuleID[] targets, JeusProgressObject po) {
        if (targets == null || targets.length == 0)
            return;

        final CommandBarrier barrier = new CommandBarrier(targets.length);
        po.addProgressListener(barrier);

        final Map paramsMap = new HashMap();
        paramsMap.put(ICommand.MBEANSERVER_FACADE_KEY, msFacade);
        paramsMap.put(ICommand.JEUS_PROGRESS_OBJECT_KEY, po);
        paramsMap.put(ICommand.COMMAND_TYPE_KEY, commandType);
        prepareCurrentSubject(paramsMap);

        doWork(targets, paramsMap, barrier);
        po.setResultTargetModuleIDs(barrier.getCompletedList());

        po.removeProgressListener(barrier);
    }

    /**
     * Lazily cached without synchronization. A race only causes the same class to be looked up
     * twice.
     */
    private static Class j2eeServerMBeanClass;

    /**
     * Loads a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        // Class.forName uses this class's loader.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
