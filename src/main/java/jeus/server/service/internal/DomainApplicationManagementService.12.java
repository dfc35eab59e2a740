package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.JeusEnvironment;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.ApplicationClusterTargetTypeModifyHandler;
import jeus.server.config.ApplicationPathTypeObserver;
import jeus.server.config.ApplicationServerTargetTypeModifyHandler;
import jeus.server.config.DeploymentPlanTypeObserver;
import jeus.server.config.Observer;
import jeus.server.config.ObserverFactory;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.work.ManagedThreadPool;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.properties.JeusAppProperties;
import jeus.xml.binding.jeusDD.ApplicationTargetsType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerTargetType;

/**
 * This is the domain-level service that removes application targets and uninstalls applications.
 * It tracks deployments by application id and persists target changes when persistent deploy is
 * enabled.
 */
public class DomainApplicationManagementService extends JEUSService
        implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

    private ResourcePermission uninstallPermission;

    private ResourcePermission removeApplicationPermission;

    /**
     * Key: Application Id Value: DeploymentInformation
     */
    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<>();

    private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();

    private ApplicationsStatusInDASInfo appStatusInfo;

    /**
     * This static pool is shared by every instance and runs one undeploy task per online target
     * server.
     */
    private static ManagedThreadPool deployThreadPool;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

    @Override
    public DeploymentResult removeApplicationTarget(String applicationId,
            ApplicationDeploymentDescription deploymentDescription) {
        // The permission check runs before any lookup, so a denied caller learns nothing about the
        // id.
        SecurityCommonService.checkPermissionWithRuntimeException(removeApplicationPermission);

        DeploymentResult deploymentResult = new DeploymentResult();
        DeploymentInformation deploymentInformation = getApplication(applicationId, false);
        if (deploymentInformation == null) {
            if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL)) {
                logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);
            }
            return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                    .getMessage(JeusMessage_Deploy._314, new Object[] { applicationId }));
        }

        Set<String> originalTargetServers = deploymentInformation.getServerTargets();
        Set<String> originalTargetClusters = deploymentInformation.getClusterTargets();

        // target retrieve from description
        Set<String> tobeUndeployedTargetServers = deploymentDescription.getServerNames();
        Set<String> tobeUndeployedTargetClusters = deploymentDescription.getClusterNames();

        List<String> targetServerList = new ArrayList<>();

        // checking targets
        for (String targetServer : tobeUndeployedTargetServers) {
            if (ManagedServerManager.getServerState(targetServer).isUnkown()) {
                if (logger.isLoggable(JeusMessage_Deploy._7_LEVEL)) {
                    logger.log(JeusMessage_Deploy._7_LEVEL, JeusMessage_Deploy._7, targetServer);
                }
                return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                        .getMessage(JeusMessage_Deploy._302, new Object[] { targetServer }));
            }
            // A server that belongs to a cluster cannot be removed on its own. The caller must
            // remove its cluster target instead, and the message names that cluster.
            if (ManagedServerManager.getClusterName(targetServer) != null) {
                return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                        .getMessage(JeusMessage_Deploy._321,
                                new Object[] { targetServer, ManagedServerManager.getClusterName(targetServer) }));
            }
            // Every requested server must already be a target. The message lists the whole
            // requested set, not just the first server that failed.
            if (!originalTargetServers.contains(targetServer)) {
                return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                        .getMessage(JeusMessage_Deploy._323,
                                new Object[] { tobeUndeployedTargetServers }));
            }
            if (!targetServerList.contains(targetServer)) {
                targetServerList.add(targetServer);
            }
        }

        for (String targetCluster : tobeUndeployedTargetClusters) {
            List<String> clusterMembers = ManagedServerManager.allServerNamesInCluster(targetCluster);
            // A cluster with no known members is rejected, whether the member list is null or
            // empty.
            if (clusterMembers == null || clusterMembers.isEmpty()) {
                return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                        .getMessage(JeusMessage_Deploy._308, new Object[] { targetCluster }));
            }

            if (!originalTargetClusters.contains(targetCluster)) {
                return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                        .getMessage(JeusMessage_Deploy._323,
                                new Object[] { tobeUndeployedTargetClusters }));
            }

            // Cluster members are expanded into individual servers. Duplicates are skipped, so a
            // server named both directly and through its cluster is undeployed only once.
            for (String clusterMember : clusterMembers) {
                if (!targetServerList.contains(clusterMember)) {
                    targetServerList.add(clusterMember);
                }
            }
        }

        if (targetServerList.isEmpty()) {
            return addApplicationTargetFailed(deploymentResult,
                    JeusMessageBundles.getMessage(JeusMessage_Deploy._429));
        }

        // One result slot is created for each expanded target server. allTargetSuccessful at 176
        // is judged over these slots.
        deploymentResult.setupTargetTable(targetServerList);

        CountDownLatch deploymentLatch = new CountDownLatch(targetServerList.size());
        AtomicReference<DASApplicationStatus> status = deploymentInformation.getStatus();
        // Target removal is attempted only in these statuses. Any other status, and any run where
        // not every target succeeded, falls through to the failure at 331, which reports the
        // current status.
        switch (status.get()) {
            case DISTRIBUTED:
            case DEPLOYED:
            case RUNNING:
            case STARTING:
            case DISTRIBUTING:

                // An offline server gets no task and counts the latch down itself, so the await
                // below cannot block on it. If every target is offline, the count reaches zero
                // here and the result is marked successful directly.
                for (String targetServer : targetServerList) {
                    if (!ManagedServerManager.isServiceUp(targetServer)) {
                        deploymentLatch.countDown();
                        if (deploymentLatch.getCount() == 0) {
                            deploymentResult.setSuccessful(true);
                        }
                    }
                    else {
                        deployThreadPool
                                .schedule(new DeployToServerTask(targetServer, "undeploy",
                                        deploymentInformation.getDeploymentDescription(),
                                        SecurityCommonService.getCurrentSubject(),
                                        deploymentLatch, deploymentResult));
                    }
                }
                try {
                    // The latch is sized to every target server, so this returns only once each
                    // one has been counted down, either above or through its scheduled task.
                    deploymentLatch.await();
                }
                catch (InterruptedException e) {
                    // On interrupt, the wait ends early and the code goes on to check whatever
                    // per-target results are present.
                    logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
                }

                if (deploymentResult.allTargetSuccessful()) {
                    Map<String, ApplicationState> applicationStateMap = deploymentInformation
                            .getAppStateInServers();
                    for (String targetServer : targetServerList) {
                        // Only the expanded servers lose their per-server state. Servers that are
                        // still targets keep theirs.
                        applicationStateMap.remove(targetServer);
                    }

                    // The in-memory targets are trimmed before the XML block. The emptiness check
                    // below relies on that order to choose between dropping the whole application
                    // entry and editing only its targets.
                    deploymentInformation.getServerTargets().removeAll(tobeUndeployedTargetServers);
                    deploymentInformation.getClusterTargets().removeAll(tobeUndeployedTargetClusters);

                    // This serializes edits of the editing domain configuration made through this
                    // service instance.
                    synchronized (this) {
                        // Persistence runs only when persistent deploy is on and the application
                        // is still registered.
                        if (JeusAppProperties.PERSISTENT_DEPLOY && doesApplicationExist(applicationId)) {
                            boolean shouldContinue;
                            shouldContinue = acquireConfigurationLock();

                            if (shouldContinue) {
                                try {
                                    DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
                                    List<String> changeList = new ArrayList<>();

                                    DeployedApplicationsType deployedApplicationsType =
                                            domainType.getDeployedApplications();

                                    List<DeployedApplicationType> deployedApplicationTypeList =
                                            deployedApplicationsType.getDeployedApplication();

                                    for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                                        if (!deployedApplicationType.getId().equals(applicationId)) {
                                            continue;
                                        }

                                        ApplicationTargetsType targetsType = deployedApplicationType.getTargets();

                                        // If no targets remain at all, the deployed-application
                                        // list itself is recorded as changed. Otherwise only the
                                        // server-target list, the cluster-target list, or both are
                                        // recorded, depending on what was requested.
                                        if (deploymentInformation.getServerTargets()
                                                .isEmpty() && deploymentInformation.getClusterTargets()
                                                .isEmpty()) {
                                            changeList.add(QueryFactory.getDeployedApplicationList());
                                        }
                                        else {
                                            if (!tobeUndeployedTargetServers.isEmpty()) {
                                                changeList.add(QueryFactory.getTargetsOfDeployedApplication(
                                                        applicationId, false));
                                            }
                                            if (!tobeUndeployedTargetClusters.isEmpty()) {
                                                changeList.add(QueryFactory.getTargetsOfDeployedApplication(
                                                        applicationId, true));
                                            }
                                        }

                                        List<ServerTargetType> serverTargetList = targetsType.getServer();
                                        // For each name, only the first matching entry is removed.
                                        for (String targetServer : tobeUndeployedTargetServers) {
                                            Iterator<ServerTargetType> iterator = serverTargetList.iterator();
                                            while (iterator.hasNext()) {
                                                ServerTargetType type = iterator.next();
                                                if (type.getName().equals(targetServer)) {
                                                    iterator.remove();
                                                    break;
                                                }
                                            }
                                        }

                                        List<ServerTargetType> clusterTargetList = targetsType.getCluster();
                                        for (String targetCluster : tobeUndeployedTargetClusters) {
                                            Iterator<ServerTargetType> iterator = clusterTargetList.iterator();
                                            while (iterator.hasNext()) {
                                                ServerTargetType type = iterator.next();
                                                if (type.getName().equals(targetCluster)) {
                                                    iterator.remove();
                                                    break;
                                                }
                                            }
                                        }

                                        // If an entry is left with no server and no cluster
                                        // targets, it is removed from the persisted list.
                                        if (serverTargetList.isEmpty() && clusterTargetList.isEmpty()) {
                                            deployedApplicationTypeList.remove(deployedApplicationType);
                                        }

                                        // This break is required, not just an early exit. Line 250
                                        // may have just removed an element from the list this
                                        // for-each walks, and taking another step over the
                                        // modified list would throw
                                        // ConcurrentModificationException.
                                        break;
                                    }

                                    // An empty deployed-applications element is replaced with null
                                    // rather than saved empty.
                                    if (deployedApplicationTypeList.isEmpty()) {
                                        deployedApplicationsType = null;
                                        domainType.setDeployedApplications(deployedApplicationsType);
                                    }

                                    configurationManagerMBean.saveDomainType(domainType, changeList);

                                    boolean result = updateToXML("remove [" + applicationId + "] to server "
                                            + tobeUndeployedTargetServers + ", " + tobeUndeployedTargetClusters);

                                    if (result) {
                                        if (logger.isLoggable(JeusMessage_Deploy._56_LEVEL)) {
                                            logger.log(JeusMessage_Deploy._56_LEVEL,
                                                    JeusMessage_Deploy._56,
                                                    applicationId);
                                        }
                                    }
                                    else {
                                        if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
                                            logger.log(JeusMessage_Deploy._57_LEVEL,
                                                    JeusMessage_Deploy._57,
                                                    applicationId);
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
                                        logger.log(JeusMessage_Deploy._57_LEVEL,
                                                JeusMessage_Deploy._57,
                                                e);
                                    }
                                    deploymentResult.setMessage(
                                            "An exception occurred while delete application information from "
                                                    + " XML. This application will be deployed after the target servers restart.");
                                }
                            }
                        }
                    }


                    // Listener cleanup applies only to applications not deployed to all targets,
                    // and only once no server or cluster target remains.
                    if (!deploymentInformation.isAllTargetDeploy()) {
                        if (deploymentInformation.getServerTargets().isEmpty()
                                && deploymentInformation.getClusterTargets().isEmpty()) {
                            ConfigurationManagerAgentService
                                    .removeDomainListener(new ApplicationPathTypeObserver(applicationId));
                            ConfigurationManagerAgentService
                                    .removeDomainListener(new DeploymentPlanTypeObserver(applicationId));

                            Observer serverTargetObserver = ObserverFactory
                                    .getObserver(new ApplicationServerTargetTypeModifyHandler(applicationId));
                            ConfigurationManagerAgentService.removeDomainListener(serverTargetObserver);

                            Observer clusterTargetObserver = ObserverFactory
                                    .getObserver(new ApplicationClusterTargetTypeModifyHandler(applicationId));
                            ConfigurationManagerAgentService.removeDomainListener(clusterTargetObserver);

                            // The application reverts to INSTALLED. Only an absolute-path
                            // application is dropped from the registry; any other one stays
                            // registered.
                            deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
                            deploymentInformation.setOnlyDistribute(false);
                            if (deploymentInformation.isAbsolutePath()) {
                                applications.remove(applicationId);
                            }
                            if (appStatusInfo != null) {
                                appStatusInfo.removeApplication(applicationId);
                            }
                        }
                    }

                    return removeApplicationTargetSucceeded(deploymentResult);
                }

                break;
            default:
                break;
        }

        if (logger.isLoggable(JeusMessage_Deploy._19_LEVEL)) {
            logger.log(JeusMessage_Deploy._19_LEVEL, JeusMessage_Deploy._19,
                    applicationId, deploymentInformation.getApplicationPath(),
                    status.get());
        }
        return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                .getMessage(JeusMessage_Deploy._316, new Object[] { applicationId
                        , status.get()
                        , "remove application target" }));
    }

    /**
     * This marks the result as failed with the given message and returns the same object, so
     * callers can return it directly.
     */
    private DeploymentResult removeApplicationTargetFailed(DeploymentResult deploymentResult,
            String message) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);

        return deploymentResult;
    }

    /**
     * This marks the result as successful and leaves any earlier message in place, such as the XML
     * warning from 287.
     */
    private DeploymentResult removeApplicationTargetSucceeded(DeploymentResult deploymentResult) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(true);

        return deploymentResult;
    }

    @Override
    public void prepareUninstall(String applicationId) {
        SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);

        DeploymentResult deploymentResult = new DeploymentResult();
        DeploymentInformation deploymentInformation = applications.get(applicationId);
        if (deploymentInformation == null) {
            if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL)) {
                logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);
            }

            deploymentResult.setSuccessful(false);
            deploymentResult.setMessage(
                    JeusMessageBundles.getMessage(JeusMessage_Deploy._314,
                            new Object[] { applicationId }));
            return;
        }
    }

    @Override
    public DeploymentResult uninstall(String applicationId) {
        List<String> applicationIdList = new ArrayList<>();
        applicationIdList.add(applicationId);

        Map<String, DeploymentResult> deploymentResultMap = uninstall(applicationIdList);

        // This is the single-id form. It returns the entry that the batch call stored for this id.
        return deploymentResultMap.get(applicationId);
    }

    /**
     * This is a batch uninstall. Each id gets its own result, and a failure on one id does not
     * stop the rest. If an id is listed twice, the later result replaces the earlier one.
     */
    public Map<String, DeploymentResult> uninstall(List<String> applicationIdList) {
        SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);
        if (logger.isLoggable(JeusMessage_Deploy._339_LEVEL)) {
            logger.log(JeusMessage_Deploy._339_LEVEL, JeusMessage_Deploy._339,
                    applicationIdList);
        }

        // As a ConcurrentHashMap, this map accepts no null keys or values, so put throws
        // NullPointerException on a null id.
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();

        for (String applicationId : applicationIdList) {
            DeploymentResult deploymentResult = new DeploymentResult();
            DeploymentInformation deploymentInformation = getApplication(applicationId, false);
            if (deploymentInformation == null) {
                if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL)) {
                    logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);
                }
                deploymentResultMap.put(applicationId,
                        uninstallFailed(deploymentResult, JeusMessageBundles
                                .getMessage(JeusMessage_Deploy._314, new Object[] { applicationId })));

                continue;
            }
            DASApplicationStatus previousState = deploymentInformation.getStatus().get();
            // This is a compare-and-set from the status read just above. If another thread changed
            // the status in between, for example a concurrent uninstall of the same id, it fails
            // and this id is reported as rejected without touching any files.
            if (!deploymentInformation
                    .checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.UNINSTALLING)) {
                deploymentResultMap
                        .put(applicationId, uninstallFailed(deploymentResult, JeusMessageBundles
                                .getMessage(JeusMessage_Deploy._363,
                                        new Object[] { applicationId, previousState
                                                , DASApplicationStatus.UNINSTALLING, "uninstall" })));

                continue;
            }

            // The result is stored in the map before any branch runs. Branches that only mutate
            // it, such as the not-installed path at 473, still show up in the returned map.
            deploymentResultMap.put(applicationId, deploymentResult);
            if (deploymentInformation.isInstalled()) {

                String appRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
                String filePath = appRepositoryPath + File.separator + applicationId;
                String uploadedPath = JeusEnvironment.currentDomain().getUploadDirPath() + File.separator
                        + applicationId;
                try {
                    File appFile = new File(filePath);
                    File uploadedFile = new File(uploadedPath);
                    // A directory that does not exist is simply skipped and is not treated as an
                    // error. Both the app directory and the upload directory are checked.
                    if (appFile.exists()) {
                        FileUtils.deleteDirectoryRecursively(filePath);
                    }
                    if (uploadedFile.exists()) {
                        FileUtils.deleteDirectoryRecursively(uploadedPath);
                    }

                    if (logger.isLoggable(JeusMessage_Deploy._328_LEVEL)) {
                        logger.log(JeusMessage_Deploy._328_LEVEL,
                                JeusMessage_Deploy._328,
                                applicationId);
                    }

                    // The status goes UNINSTALLING to UNINSTALLED before uninstallSucceeded.
                    // Passing true there also removes the id from the registry.
                    deploymentInformation
                            .checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLING,
                                    DASApplicationStatus.UNINSTALLED);
                    deploymentResultMap
                            .put(applicationId, uninstallSucceeded(deploymentResult, JeusMessageBundles
                                            .getMessage(JeusMessage_Deploy._328,
                                                    new Object[] { applicationId }), applicationId,
                                    true));
                }
                catch (IOException e) {
                    // If the first directory was deleted before the second one failed, the status
                    // still rolls back to the previous state.
                    logger.log(JeusMessage_Deploy._329_LEVEL, JeusMessage_Deploy._329,
                            e.getMessage(), e);
                    deploymentInformation
                            .checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLING,
                                    previousState);

                    deploymentResultMap.put(applicationId,
                            uninstallFailed(deploymentResult, JeusMessageBundles
                                    .getMessage(JeusMessage_Deploy._329,
                                            new Object[] { e.getMessage() })));
                }
            }
            else {
                // An application that is not installed keeps its previous status and gets a
                // failure result.
                deploymentInformation
                        .checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLING,
                                previousState);

                uninstallFailed(deploymentResult, JeusMessageBundles
                        .getMessage(JeusMessage_Deploy._331,
                                new Object[] { applicationId }));
            }
        }
        return deploymentResultMap;

    }

    /**
     * This marks the result as failed with the given message and returns the same object.
     */
    private DeploymentResult uninstallFailed(DeploymentResult deploymentResult, String message) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);

        return deploymentResult;
    }

    private DeploymentResult uninstallSucceeded(DeploymentResult deploymentResult, String message,
            String applicationID, boolean clearApplicationInfo) {

        assert deploymentResult != null;

        deploymentResult.setSuccessful(true);
        deploymentResult.setMessage(message);

        // The registry entry is cleared only when an id is given and clearing was requested.
        if (applicationID != null && clearApplicationInfo) {
            applications.remove(applicationID);
        }

        return deploymentResult;
    }
}
