package jeus.server.service.internal;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.WorkItem;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

/**
 * Service that distributes applications to target servers and then starts them, recording
 * per-application deployment state and merging the per-server results of both steps.
 */
public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean,
        JeusLifeCycleService, FilenameFilter {

    private ResourcePermission deployPermission;

    /**
     * Keyed by application id; start and deploy look up entries here and expect one to exist for
     * every id they process.
     */
    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<>();

    /**
     * Static, so every instance schedules its per-server tasks on the same pool.
     */
    private static ManagedThreadPool deployThreadPool;

    private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.deploy");

    /*
     * Start & Stop
     */
    private Map<String, DeploymentResult> startListApplicationInternal(
            Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap,
            Map<String, DeploymentResult> startResultMap, boolean concurrently) {
        List<String> tobeStartedServers = new ArrayList<>();
        for (Map.Entry<String, DeploymentResult> entry : startResultMap.entrySet()) {
            DeploymentResult startResult = entry.getValue();
            // applications that already failed with a message are not started
            if (!startResult.isSuccessful()) {
                // A failed result with a non-empty message is dropped from the caller's
                // description map and not started. A failed result with a null or empty message
                // still goes on to start.
                if ((startResult.getMessage() != null) && (startResult.getMessage().isEmpty() == false)) {
                    deploymentDescriptionMap.remove(entry.getKey());
                    continue;
                }
            }
            tobeStartedServers = startResult.getTargetServers();
        }
        if (deploymentDescriptionMap.isEmpty()) {
            for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
                String applicationId = entry.getKey();
                DeploymentResult startResult = startResultMap.get(applicationId);
                DeploymentInformation deploymentInformation = this.applications.get(applicationId);
                DASApplicationStatus previousState = startResult.getPreviousState();
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING,
                        previousState);
                startFailed(startResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._341,
                        new Object[]{applicationId}));
            }
            return startResultMap;
        }
        // When no application was dropped, one task per server starts the whole batch. Otherwise
        // each application gets its own tasks, one application at a time.
        if (deploymentDescriptionMap.size() == startResultMap.size()) {
            // The latch count is one per target server, so the wait ends only when the count for
            // every scheduled server reaches zero.
            CountDownLatch deploymentLatch = new CountDownLatch(tobeStartedServers.size());
            List<WorkItem> workList = new ArrayList<>();
            for (String targetServer : tobeStartedServers) {
                WorkItem work = deployThreadPool.schedule(
                        new DeployToServerTask(targetServer, "start", deploymentDescriptionMap,
                                SecurityCommonService.getCurrentSubject(), deploymentLatch, startResultMap, concurrently));
                workList.add(work);
            }

            try {
                // If interrupted, the wait ends early, the scheduled work is cancelled, and
                // results are still evaluated with whatever has been recorded so far.
                deploymentLatch.await();
            } catch (InterruptedException e) {
                logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
                for (WorkItem workItem : workList) {
                    workItem.cancel();
                }
            }
        } else {
            for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
                String applicationId = entry.getKey();
                ApplicationDeploymentDescription deploymentDescription = entry.getValue();
                DeploymentResult startResult = startResultMap.get(applicationId);
                tobeStartedServers = startResult.getTargetServers();
                CountDownLatch deploymentLatch = new CountDownLatch(tobeStartedServers.size());
                List<WorkItem> workList = new ArrayList<>();
                for (String targetServer : tobeStartedServers) {
                    WorkItem work = deployThreadPool.schedule(
                            new DeployToServerTask(targetServer, "start", deploymentDescription,
                                    SecurityCommonService.getCurrentSubject(), deploymentLatch, startResult));
                    workList.add(work);
                }

                try {
                    // Each application waits here before the next one is scheduled, so starts in
                    // this branch never overlap across applications.
                    deploymentLatch.await();
                } catch (InterruptedException e) {
                    logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
                    for (WorkItem workItem : workList) {
                        workItem.cancel();
                    }
                }
            }
        }
        for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
            String applicationId = entry.getKey();
            DeploymentResult startResult = startResultMap.get(applicationId);
            DeploymentInformation deploymentInformation = this.applications.get(applicationId);
            // Partial success counts as started; servers that failed simply stay out of the
            // RUNNING marking below.
            if (startResult.anyTargetSuccessful()) {
                // mark the application as running on every server that started it without error
                Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                for (Map.Entry<String, Throwable> targetExEntry : startResult.getTargetExceptionTable()
                        .entrySet()) {
                    String targetServer = targetExEntry.getKey();
                    // A NullThrowable entry means the target reported no error.
                    if (targetExEntry.getValue() instanceof DeploymentResult.NullThrowable) {
                        applicationStateMap.put(targetServer, ApplicationState.RUNNING);
                    }
                }

                deploymentInformation.setOnlyDistribute(false);
                // Moves STARTING to RUNNING. On failure the status goes back to the state it had
                // before the start instead.
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING,
                        DASApplicationStatus.RUNNING);
                startSucceeded(startResult);
            } else {
                DASApplicationStatus previousState = startResult.getPreviousState();
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING,
                        previousState);
                startFailed(startResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._341,
                        new Object[]{applicationId}));
            }
        }
        return startResultMap;
    }

    /**
     * Overwrites the success flag and message in place and returns the same object. The assert
     * only runs when assertions are enabled.
     */
    private DeploymentResult startFailed(DeploymentResult deploymentResult, String message) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);
        return deploymentResult;
    }

    private DeploymentResult startSucceeded(DeploymentResult deploymentResult) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(true);
        return deploymentResult;
    }

    /**
     * Deploys the application without upgrade.
     */
    @Override
    public DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        return this.deploy(applicationId, deploymentDescription, false);
    }

    @Override
    public DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription deploymentDescription,
            boolean upgrade) {

        // The permission is checked before anything is distributed, so a denied caller changes
        // nothing and gets a runtime exception.
        SecurityCommonService.checkPermissionWithRuntimeException(deployPermission);

        DeploymentResult deploymentResult;

        deploymentResult = this.distribute(applicationId, deploymentDescription, upgrade);

        if (!deploymentResult.isSuccessful()) {
            // distribute fails.
            return deploymentResult;
        }

        DeploymentResult startResult;
        // A null id is taken from the description only after distribute, so distribute receives
        // the null as given.
        if (applicationId == null) {
            applicationId = deploymentDescription.getApplicationId();
        }
        startResult = this.startApplication(applicationId, deploymentDescription);
        // now, we need to merge distribute result with this start result.
        for (String target : deploymentResult.getTargetMessageTable().keySet()) {
            startResult.setTargetMessage(target, deploymentResult.getTargetMessageTable().get(target));
        }
        return startResult;
    }

    @Override
    public Map<String, DeploymentResult> deploy(List<ApplicationDeploymentDescription> deploymentDescriptions,
            boolean upgrade, boolean concurrently) {
        // Same permission check as the single-application deploy, done before the batch is
        // distributed.
        SecurityCommonService.checkPermissionWithRuntimeException(deployPermission);

        Map<String, DeploymentResult> deploymentResultMap = this.distribute(deploymentDescriptions, upgrade,
                concurrently);

        List<ApplicationDeploymentDescription> startDD = new ArrayList<>();
        for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
            String applicationId = entry.getKey();
            DeploymentResult deploymentResult = entry.getValue();
            if (deploymentResult.isSuccessful()) {
                ApplicationDeploymentDescription deploymentDescription = new ApplicationDeploymentDescription();
                deploymentDescription.setApplicationId(applicationId);
                startDD.add(deploymentDescription);
            }
        }

        // If no application was distributed successfully, the start step is skipped. Each
        // non-empty distribute message is wrapped in the _437 format so the caller sees it came
        // from distribution.
        if (startDD.isEmpty()) {
            // all applications are failed to distribute.
            // we need to change message of all Distribution Result.
            for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
                DeploymentResult distResult = entry.getValue();
                Map<String, String> distMsgTable = distResult.getTargetMessageTable();
                for (Map.Entry<String, String> msgEntry : distMsgTable.entrySet()) {
                    String distMsg = msgEntry.getValue();
                    if ((distMsg != null) && (distMsg.isEmpty() == false)) {
                        distMsgTable.put(msgEntry.getKey(), JeusMessageBundles.getMessage(
                                JeusMessage_Deploy._437, new Object[]{distMsg}));
                    }
                }
            }
            return deploymentResultMap;
        }

        Map<String, DeploymentResult> startResultMap = startApplication(deploymentDescriptions, concurrently);
        for (Map.Entry<String, DeploymentResult> entry : startResultMap.entrySet()) {
            String applicationId = entry.getKey();
            DeploymentResult startResult = entry.getValue();
            DeploymentResult distributeResult = deploymentResultMap.get(applicationId);
            // now, we can merge all distribute result with this start result.
            Map<String, Throwable> distributeTargetExTable = distributeResult.getTargetExceptionTable();
            Map<String, String> distributeTargetMsgTable = distributeResult.getTargetMessageTable();
            Map<String, Throwable> startTargetExTable = startResult.getTargetExceptionTable();
            Map<String, String> startTargetMsgTable = startResult.getTargetMessageTable();
            DeploymentInformation deploymentInformation = this.applications.get(applicationId);
            // Cleared for every application in the start result, whether its start succeeded or
            // not.
            deploymentInformation.setOnlyDistribute(false);
            for (Map.Entry<String, Throwable> exEntry : startTargetExTable.entrySet()) {
                String target = exEntry.getKey();
                Throwable startEx = exEntry.getValue();
                Throwable distributeEx = distributeTargetExTable.get(target);
                // A start exception is recorded only where distribution left no error, so a
                // distribute failure is never hidden by a later start result.
                if (distributeEx instanceof DeploymentResult.NullThrowable) {
                    //if old exception is NULL, report last result.
                    distributeTargetExTable.put(target, startEx);
                }
            }
            // additionally, merge the start messages into the distribute messages
            for (Map.Entry<String, String> msgEntry : startTargetMsgTable.entrySet()) {
                String target = msgEntry.getKey();
                String startMsg = msgEntry.getValue();
                String distMsg = distributeTargetMsgTable.get(target);
                // If both messages exist, the merged text is the _437-wrapped distribute message,
                // a newline, then the _438-wrapped start message. If only a start message exists,
                // the _438 form is stored alone. Without a start message, the distribute message
                // stays unchanged.
                if ((startMsg != null) && (startMsg.isEmpty() == false)) {
                    if ((distMsg != null) && (distMsg.isEmpty() == false)) {
                        distributeTargetMsgTable.put(target, JeusMessageBundles.getMessage(
                                JeusMessage_Deploy._437, new Object[]{distMsg})
                                + "\n" + JeusMessageBundles.getMessage(JeusMessage_Deploy._438, new Object[]{startMsg}));
                    } else {
                        distributeTargetMsgTable.put(target, JeusMessageBundles.getMessage(
                                JeusMessage_Deploy._438, new Object[]{startMsg}));
                    }
                }
            }
        }
        // The distribute map is returned, with the start outcome already merged into its tables in
        // place.
        return deploymentResultMap;
    }

}
