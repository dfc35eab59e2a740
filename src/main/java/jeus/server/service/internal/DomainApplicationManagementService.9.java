package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.JeusRedeploymentException;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.management.JeusManagementException;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.ManagedServerState;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.WorkItem;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean,
    JeusLifeCycleService, FilenameFilter {

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

    private ResourcePermission undeployPermission;
    private ResourcePermission stopAppPermission;

    /**
     * Deployed Application Information Table
     * {key:applicationId, value:DeploymentInformation}
     */
    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<>();

    /**
     * Application statuses kept in DAS
     */
    private ApplicationsStatusInDASInfo appStatusInfo;

    private static ManagedThreadPool deployThreadPool;

    // Returns an error message if a running target server holds more than one version of the application, otherwise null.
    private String checkRedeployPossible(DeploymentInformation deploymentInformation) {
        Set<String> runningServerNames = new HashSet<>();
        if (deploymentInformation.isAllTargetDeploy()) {
            List<String> allServerTargets = ManagedServerManager.aliveServerNamesInDomain();
            for (String serverName : allServerTargets) {
                if (ManagedServerManager.isServiceUp(serverName)) {
                    runningServerNames.add(serverName);
                }
            }
        } else {
            if (!deploymentInformation.getServerTargets().isEmpty()) {
                for (String serverName : deploymentInformation.getServerTargets()) {
                    if (ManagedServerManager.isServiceUp(serverName)) {
                        runningServerNames.add(serverName);
                    }
                }
            }
            if (!deploymentInformation.getClusterTargets().isEmpty()) {

                for (String clusterName : deploymentInformation.getClusterTargets()) {
                    Set<String> clusterMembers = ManagedServerManager.aliveServerNamesInCluster(clusterName);
                    for (String clusterMember : clusterMembers) {
                        if (ManagedServerManager.isServiceUp(clusterMember)) {
                            runningServerNames.add(clusterMember);
                        }
                    }
                }
            }
        }

        for (String server : runningServerNames) {
            // check if only one version live in the server
            try {
                ServerDeploymentServiceMBean serverDeploymentService = getServerDeploymentService(server);
                Collection<DeployedApplicationInformation> applicationInformations =
                    serverDeploymentService.getApplicationInformations(deploymentInformation.getDeploymentDescription());
                if (applicationInformations.size() > 1) {
                    return JeusMessageBundles.getMessage(JeusMessage_Deploy._505, new Object[]{deploymentInformation.getApplicationID()});
                } else {
                    for (DeployedApplicationInformation applicationInformation : applicationInformations) {
                        if (!applicationInformation.getOtherApplicationInformations().isEmpty()) {
                            return JeusMessageBundles.getMessage(JeusMessage_Deploy._505, new Object[]{deploymentInformation.getApplicationID()});
                        }
                    }
                }
            } catch (JeusManagementException e) {
                // ignore if exception occur
            }
        }

        deploymentInformation.setRollbackInformation(null);
        return null;
    }

    private void restoreBackedUpApplicationFile(DeploymentInformation deploymentInformation) {
        assert deploymentInformation != null;
        assert deploymentInformation.getRollbackInformation() != null;
        assert deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null;
        assert deploymentInformation.getApplicationPath() != null;

        File backupApplicationFile = new File(deploymentInformation.getRollbackInformation().getBackupApplicationPath());
        File failedApplicationFile = new File(deploymentInformation.getApplicationPath());
        try {
            if (!backupApplicationFile.renameTo(failedApplicationFile)) {
                FileUtils.copyWithLastModified(backupApplicationFile, failedApplicationFile);
            }
        } catch (IOException iOException) {
            if (logger.isLoggable(JeusMessage_Deploy._431_LEVEL)) {
                logger.log(JeusMessage_Deploy._431_LEVEL, JeusMessageBundles.getMessage(JeusMessage_Deploy._431, new Object[]{deploymentInformation.getApplicationID()}));
            }
        }

        try {
            FileUtils.deleteDirectoryRecursively(backupApplicationFile.getParent());
        } catch (IOException iOException) {
            // Ignore Parent Delete Fail
        }

        deploymentInformation.getRollbackInformation().setBackupApplicationPath(null);
    }

    private List<String> getTargetsSucceeded(DeploymentResult deploymentResult) {
        List<String> targetsSucceeded = new ArrayList<>();
        for (Entry<String, Throwable> entry : deploymentResult.getTargetExceptionTable().entrySet()) {
            if (entry.getValue() instanceof DeploymentResult.NullThrowable) {
                targetsSucceeded.add(entry.getKey());
            }
        }
        return targetsSucceeded;
    }

    private List<String> getTargetsFailedBeforeUndeploying(DeploymentResult deploymentResult) {
        List<String> targetsFiledBeforeUndeploying = new ArrayList<>();
        for (Entry<String, Throwable> entry : deploymentResult.getTargetExceptionTable().entrySet()) {
            if (entry.getValue() instanceof JeusRedeploymentException) {
                targetsFiledBeforeUndeploying.add(entry.getKey());
            }
        }
        return targetsFiledBeforeUndeploying;
    }

    private void undeployForRollbackFailure(List<String> targetServers, DeploymentInformation deploymentInformation) {
        CountDownLatch latch = new CountDownLatch(targetServers.size());
        for (String target : targetServers) {
            deployThreadPool.schedule(new DeployToServerTask(target, "undistribute",
                deploymentInformation.getDeploymentDescription(), SecurityCommonService.getCurrentSubject(),
                latch, new DeploymentResult()));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }
        deploymentInformation.getAppStateInServers().clear();

        String applicationId = deploymentInformation.getApplicationID();
        if (appStatusInfo != null) {
            appStatusInfo.removeApplication(applicationId);
        }
    }

    private void undeployNewForRollbackSuccess(List<String> targetServers, ApplicationDeploymentDescription applicationDeploymentDescription) {
        CountDownLatch latch = new CountDownLatch(targetServers.size());
        for (String target : targetServers) {
            deployThreadPool.schedule(new DeployToServerTask(target, "undeploy", applicationDeploymentDescription,
                SecurityCommonService.getCurrentSubject(), latch, new DeploymentResult()));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }
    }

    private void distributeOldForRollbackSuccess(List<String> targetServers, ApplicationDeploymentDescription applicationDeploymentDescription) {
        CountDownLatch latch = new CountDownLatch(targetServers.size());
        for (String target : targetServers) {
            deployThreadPool.schedule(new DeployToServerTask(target, "distribute", applicationDeploymentDescription,
                SecurityCommonService.getCurrentSubject(), latch, new DeploymentResult()));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }
    }

    private void deployOldForRollbackSuccess(List<String> targetServers, ApplicationDeploymentDescription applicationDeploymentDescription) {
        CountDownLatch latch = new CountDownLatch(targetServers.size());
        for (String target : targetServers) {
            deployThreadPool.schedule(new DeployToServerTask(target, "distribute", applicationDeploymentDescription,
                SecurityCommonService.getCurrentSubject(), latch, new DeploymentResult()));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }

        latch = new CountDownLatch(targetServers.size());
        for (String target : targetServers) {
            deployThreadPool.schedule(new DeployToServerTask(target, "start", applicationDeploymentDescription,
                SecurityCommonService.getCurrentSubject(), latch, new DeploymentResult()));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }
    }

    private DeploymentResult redeployFailed(DeploymentResult deploymentResult, String message, DeploymentInformation deploymentInformation,
                                            boolean existTwoVersion) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);
        if (!existTwoVersion && deploymentInformation.getRollbackInformation() != null) {
            if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
                restoreBackedUpApplicationFile(deploymentInformation);
            }
            deploymentInformation.rollback();
            deploymentInformation.setRollbackInformation(null);
        }
        deploymentInformation.setInstalledBeforeRedeploying(false);

        return deploymentResult;
    }

    private DeploymentResult redeploySucceeded(DeploymentResult deploymentResult, String message, DeploymentInformation deploymentInformation) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(true);
        deploymentResult.setMessage(message);

        if (deploymentInformation.getRollbackInformation() != null) {
            if (!deploymentInformation.getRollbackInformation().isOldSupportGracefulRedeploy() || !deploymentInformation.isSupportGracefulRedeploy()) {
                deploymentInformation.setRollbackInformation(null);
            }
        }
        deploymentInformation.setInstalledBeforeRedeploying(false);
        return deploymentResult;
    }

    @Override
    public DeploymentResult stopApplication(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        DeploymentResult deploymentResult = preStopApplication(applicationId);
        Map<String, DeploymentResult> deploymentResultMap = stopApplicationInternal(deploymentDescription, deploymentResult);
        return deploymentResultMap.get(deploymentDescription.getApplicationId());
    }

    @Override
    public Map<String, DeploymentResult> stopApplication(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean concurrently) {
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();
        for (ApplicationDeploymentDescription deploymentDescription : deploymentDescriptions) {
            String applicationId = deploymentDescription.getApplicationId();
            DeploymentResult deploymentResult = preStopApplication(applicationId);
            if (deploymentResult.getMessage() != null && !deploymentResult.getMessage().isEmpty()) {
                continue;
            }
            deploymentDescriptionMap.put(applicationId, deploymentDescription);
            deploymentResultMap.put(applicationId, deploymentResult);
        }
        stopListApplicationInternal(deploymentDescriptionMap, deploymentResultMap, concurrently);
        return deploymentResultMap;
    }

    private DeploymentResult preStopApplication(String applicationId) {
        SecurityCommonService.checkPermissionWithRuntimeException(stopAppPermission);

        DeploymentResult deploymentResult = new DeploymentResult();
        DeploymentInformation deploymentInformation = getApplication(applicationId, false);
        if (deploymentInformation == null) {
            if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL)) {
                logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);
            }
            return stopFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._314, new Object[]{applicationId}));
        }


        DASApplicationStatus previousState = (DASApplicationStatus) deploymentInformation.getStatus().get();
        if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.STOPPING)) {
            return stopFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._363, new Object[]{applicationId,
                previousState, DASApplicationStatus.STOPPING, "stop"}));
        }
        switch (previousState) {
            case DEPLOYED:
            case RUNNING: {
                List<String> targetServers = getTargetServers(deploymentInformation);
                deploymentResult.setupTargetTable(targetServers);
                List<String> tobeStoppedServers = new ArrayList<>();

                // Only servers that are alive or in FAILED state are to be stopped.
                for (String serverName : targetServers) {
                    ManagedServerState serverState = ManagedServerManager.getServerState(serverName);
                    if (ManagedServerManager.isServiceUp(serverName) || serverState.isFailed()) {
                        tobeStoppedServers.add(serverName);
                    }
                }
                if (tobeStoppedServers.isEmpty() && previousState == DASApplicationStatus.DEPLOYED) {

                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, DASApplicationStatus.DISTRIBUTED);
                    return stopSucceeded(deploymentResult, "The target servers are not alive or have not yet had this application deployed, so the application won't start at the next restart.");
                } else if (tobeStoppedServers.isEmpty()) {

                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, DASApplicationStatus.DISTRIBUTED);
                    return stopSucceeded(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._315, new Object[]{"STOPPED"}));
                }

                deploymentResult.setPreviousState(previousState);
                deploymentResult.setTargetServers(targetServers);

                return deploymentResult;
            }
            default: {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, previousState);
                return stopFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._316, new Object[]{applicationId,
                    previousState, "stop"}));
            }
        }
    }

    private Map<String, DeploymentResult> stopApplicationInternal(ApplicationDeploymentDescription deploymentDescription, DeploymentResult deploymentResult) {
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();
        deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
        deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
        return stopListApplicationInternal(deploymentDescriptionMap, deploymentResultMap, false);
    }

    private Map<String, DeploymentResult> stopListApplicationInternal(Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap,
                                                                      Map<String, DeploymentResult> deploymentResultMap, boolean concurrently) {

        List<String> tobeStoppedServers = new ArrayList<>();
        List<WorkItem> workList = new ArrayList<>();

        for (Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
            DeploymentResult startResult = entry.getValue();
            if (!startResult.isSuccessful() && (startResult.getMessage() != null && !startResult.getMessage().isEmpty())) {
                deploymentDescriptionMap.remove(entry.getKey());
            } else {
                tobeStoppedServers = startResult.getTargetServers();
            }
        }

        if (deploymentDescriptionMap.isEmpty()) {
            for (Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
                String applicationId = entry.getKey();
                DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
                DeploymentInformation deploymentInformation = applications.get(applicationId);
                DASApplicationStatus previousState = deploymentResult.getPreviousState();

                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, previousState);
                stopFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._425, new Object[]{applicationId}));
            }
            return deploymentResultMap;
        }

        CountDownLatch deploymentLatch = new CountDownLatch(tobeStoppedServers.size());
        for (String targetServer : tobeStoppedServers) {
            WorkItem work = deployThreadPool.schedule(new DeployToServerTask(targetServer, "stop",
                deploymentDescriptionMap, SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResultMap, concurrently));
            workList.add(work);
        }

        try {
            deploymentLatch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
            for (WorkItem work : workList) {
                work.cancel();
            }
        }

        for (Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
            String applicationId = entry.getKey();
            DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
            DeploymentInformation deploymentInformation = applications.get(applicationId);

            if (deploymentResult.anyTargetSuccessful()) {
                Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                for (Entry<String, Throwable> entry1 : deploymentResult.getTargetExceptionTable().entrySet()) {
                    String targetServer = entry1.getKey();
                    if (entry1.getValue() instanceof DeploymentResult.NullThrowable) {
                        applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);
                    }
                }
                deploymentInformation.setOnlyDistribute(true);
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, DASApplicationStatus.DISTRIBUTED);
                stopSucceeded(deploymentResult, null);
            } else {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, deploymentResult.getPreviousState());
                stopFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._425, new Object[]{applicationId}));
            }
        }
        return deploymentResultMap;
    }

    private DeploymentResult stopFailed(DeploymentResult deploymentResult, String message) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);
        return deploymentResult;
    }

    private DeploymentResult stopSucceeded(DeploymentResult deploymentResult, String message) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(true);
        deploymentResult.setMessage(message);
        return deploymentResult;
    }

    @Override
    public DeploymentResult undistribute(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        SecurityCommonService.checkPermissionWithRuntimeException(undeployPermission);
        return undeploy(applicationId, deploymentDescription);
    }

    @Override
    public DeploymentResult undeploy(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        DeploymentResult deploymentResult = preUndeploy(applicationId, deploymentDescription);
        Map<String, DeploymentResult> deploymentResultMap = undeployInternal(deploymentDescription, deploymentResult);
        return deploymentResultMap.get(deploymentDescription.getApplicationId());
    }

    @Override
    public Map<String, DeploymentResult> undeploy(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean concurrently) {
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();

        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();

        for (ApplicationDeploymentDescription deploymentDescription : deploymentDescriptions) {
            DeploymentResult deploymentResult = preUndeploy(deploymentDescription.getApplicationId(), deploymentDescription);
            deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
            deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
        }
        return undeployListInternal(deploymentDescriptionMap, deploymentResultMap, concurrently);
    }
}
