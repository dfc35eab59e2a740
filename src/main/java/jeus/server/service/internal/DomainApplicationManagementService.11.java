package jeus.server.service.internal;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.ManagedServerState;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.work.ManagedThreadPool;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.properties.JeusAppProperties;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ApplicationTargetsType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ServerTargetType;
import jeus.xml.binding.jeusDD.VirtualHostTargetType;

/**
 * Domain-level management of deployed applications. Targets are changed on the managed servers
 * first, then recorded in the domain configuration.
 */
public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");
    private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();
    private ResourcePermission addApplicationPermission;

    /**
     * Shared by all instances. It must be set before addApplicationTarget schedules any task.
     */
    private static ManagedThreadPool deployThreadPool;

    /*
     * Adds new server and cluster targets to an already deployed application, distributes and
     * starts it on those targets, and records the change in the domain configuration.
     */
    @Override
    public DeploymentResult addApplicationTarget(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        // The permission check comes before any lookup, so a caller without permission learns
        // nothing about the application.
        SecurityCommonService.checkPermissionWithRuntimeException(addApplicationPermission);

        DeploymentResult deploymentResult = new DeploymentResult();

        DeploymentInformation deploymentInformation = getApplication(applicationId, false);

        if (deploymentInformation == null) {
            if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL)) {
                logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);
            }
            return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._314, new Object[]{applicationId}));
        }

        Set<String> originalTargetServers = deploymentInformation.getServerTargets();
        Set<String> originalTargetClusters = deploymentInformation.getClusterTargets();
        Set<String> tobeDeployedTargetServers = deploymentDescription.getServerNames();
        Set<String> tobeDeployedTargetClusters = deploymentDescription.getClusterNames();

        String virtualHostName = deploymentDescription.getVirtualHostName();

        List<String> tempServerList = new ArrayList<String>();
        List<String> targetServerList = new ArrayList<String>();
        // Every requested server is checked before anything is deployed. The first unknown,
        // stopped, or clustered server fails the whole request, so nothing is left half-applied.
        for (String targetServer : tobeDeployedTargetServers) {

            ManagedServerState serverState = ManagedServerManager.getServerState(targetServer);
            if (serverState.isUnkown()) {
                if (logger.isLoggable(JeusMessage_Deploy._7_LEVEL)) {
                    logger.log(JeusMessage_Deploy._7_LEVEL, JeusMessage_Deploy._7, targetServer);
                }
                return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._302, new Object[]{targetServer}));
            }
            if (!serverState.isServiceUp()) {
                if (logger.isLoggable(JeusMessage_Deploy._17_LEVEL)) {
                    logger.log(JeusMessage_Deploy._17_LEVEL, JeusMessage_Deploy._17, targetServer);
                }
                return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._304, new Object[]{tobeDeployedTargetServers}));
            }
            // A server that belongs to a cluster cannot be targeted on its own.
            if (ManagedServerManager.getClusterName(targetServer) != null) {
                return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._306, new Object[]{targetServer, ManagedServerManager.getClusterName(targetServer)}));
            }

            // A server that already hosts the application is set aside and not deployed again. New
            // servers are added once, even if listed twice.
            if (originalTargetServers.contains(targetServer)) {
                tempServerList.add(targetServer);
            } else if (!targetServerList.contains(targetServer)) {
                targetServerList.add(targetServer);
            }

        }

        List<String> tempClusterList = new ArrayList<String>();
        for (String targetCluster : tobeDeployedTargetClusters) {
            Set<String> clusterMembers = ManagedServerManager.aliveServerNamesInCluster(targetCluster);

            // The failure message tells apart a cluster with no members from one whose members are
            // all down.
            if (clusterMembers == null || clusterMembers.isEmpty()) {
                if (ManagedServerManager.allServerNamesInCluster(targetCluster).isEmpty()) {
                    return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._308, new Object[]{targetCluster}));
                } else {
                    return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._310, new Object[]{targetCluster}));
                }
            } else {
                if (originalTargetClusters.contains(targetCluster)) {
                    tempClusterList.add(targetCluster);
                } else {
                    // For a new cluster, only its alive members with the service up are deployed
                    // to. Members that are already listed are skipped, so each server gets one
                    // task.
                    for (String clusterMember : clusterMembers) {
                        if (!targetServerList.contains(clusterMember) && ManagedServerManager.isServiceUp(clusterMember)) {
                            targetServerList.add(clusterMember);
                        }
                    }
                }
            }
        }

        // Fails when nothing new is left to deploy, for example when every requested target is
        // already assigned.
        if (targetServerList.isEmpty()) {
            return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._429));
        }

        // Requested targets that were already assigned are removed from the requested sets. From
        // here on those sets hold only new targets, and only those are stored and appended to the
        // domain XML.
        for (String targetServer : tempServerList) {
            tobeDeployedTargetServers.remove(targetServer);
        }

        for (String targetCluster : tempClusterList) {
            tobeDeployedTargetClusters.remove(targetCluster);
        }

        deploymentResult.setupTargetTable(targetServerList);
        // One count per new server. Each DeployToServerTask is given the latch, and the await
        // below waits for all of them.
        CountDownLatch deploymentLatch = new CountDownLatch(targetServerList.size());

        AtomicReference<DASApplicationStatus> status = deploymentInformation.getStatus();
        // DISTRIBUTED only copies the application to the new servers. DEPLOYED, RUNNING and
        // STARTING copy it and then start it. Any other state fails before any task is scheduled.
        switch (status.get()) {
            case DISTRIBUTED:
                for (String targetServer : targetServerList) {
                    deployThreadPool.schedule(new DeployToServerTask(targetServer, "distribute", deploymentInformation.getDeploymentDescription(), SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
                }
                try {
                    deploymentLatch.await();
                } catch (InterruptedException e) {
                    logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
                }
                break;
            case DEPLOYED:
            case RUNNING:
            case STARTING:
                for (String targetServer : targetServerList) {
                    deployThreadPool.schedule(new DeployToServerTask(targetServer, "distribute", deploymentInformation.getDeploymentDescription(), SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
                }
                try {
                    deploymentLatch.await();
                } catch (InterruptedException e) {
                    logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
                }

                // The start phase runs only if every distribution succeeded. Otherwise control
                // falls through to the rollback below.
                if (deploymentResult.allTargetSuccessful()) {
                    Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                    for (String targetServer : targetServerList) {
                        // The new servers are marked DISTRIBUTED before the start tasks are
                        // scheduled.
                        applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);
                    }

                    // the distribute latch is already used up, so the start phase needs its own
                    deploymentLatch = new CountDownLatch(targetServerList.size());
                    for (String targetServer : targetServerList) {
                        // A server that is not running gets no start task, but the latch must
                        // still be counted down for it, or the await below would block forever.
                        if (ManagedServerManager.isRunning(targetServer)) {
                            // Distribution uses the description stored with the application, while
                            // start uses the description passed in with this request.
                            deployThreadPool.schedule(new DeployToServerTask(targetServer, "start", deploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
                        } else {
                            if (logger.isLoggable(JeusMessage_Deploy._18_LEVEL)) {
                                logger.log(JeusMessage_Deploy._18_LEVEL, JeusMessage_Deploy._18, applicationId, targetServer);
                            }
                            deploymentLatch.countDown();
                        }
                    }
                    try {
                        deploymentLatch.await();
                    } catch (InterruptedException e) {
                        logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
                    }
                }
                break;
            default:
                if (logger.isLoggable(JeusMessage_Deploy._19_LEVEL)) {
                    logger.log(JeusMessage_Deploy._19_LEVEL, JeusMessage_Deploy._19, applicationId, deploymentInformation.getApplicationPath(), status.get());
                }
                return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._316, new Object[]{applicationId, status.get(), "add application target"}));
        }

        if (deploymentResult.allTargetSuccessful()) {
            // Updating the state map, the targets and the domain configuration is serialized on
            // this service instance.
            synchronized (this) {
                Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                for (String targetServer : targetServerList) {
                    // Reached only when every target succeeded, so all new servers are marked
                    // RUNNING together.
                    applicationStateMap.put(targetServer, ApplicationState.RUNNING);
                }
                deploymentInformation.setServerTargets(tobeDeployedTargetServers);
                deploymentInformation.setClusterTarget(tobeDeployedTargetClusters);

                // The runtime change stands even when this block is skipped: when persistent
                // deploy is off, the application is not recorded, or the configuration lock is not
                // acquired.
                if (JeusAppProperties.PERSISTENT_DEPLOY && doesApplicationExist(applicationId) && acquireConfigurationLock()) {
                    try {
                        DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
                        List<String> changeList = new ArrayList<String>();

                        DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
                        List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();
                        for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                            if (deployedApplicationType.getId().equals(applicationId)) {
                                ApplicationTargetsType targetsType = deployedApplicationType.getTargets();

                                // A change query is added only for a target kind that actually
                                // gained entries.
                                if (!tobeDeployedTargetServers.isEmpty()) {
                                    changeList.add(QueryFactory.getTargetsOfDeployedApplication(applicationId, false));
                                }
                                if (!tobeDeployedTargetClusters.isEmpty()) {
                                    changeList.add(QueryFactory.getTargetsOfDeployedApplication(applicationId, true));
                                }

                                List<ServerTargetType> serverTargetList = targetsType.getServer();
                                for (String targetServer : tobeDeployedTargetServers) {
                                    ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
                                    ServerTargetType serverTargetType = objectFactory.createServerTargetType();
                                    serverTargetType.setName(targetServer);

                                    // The request's virtual host, if any, is attached to every new
                                    // server and cluster entry.
                                    if (virtualHostName != null) {
                                        VirtualHostTargetType virtualHostTargetType = objectFactory.createVirtualHostTargetType();
                                        virtualHostTargetType.setName(virtualHostName);
                                        serverTargetType.setVirtualHost(virtualHostTargetType);
                                    }
                                    serverTargetList.add(serverTargetType);
                                }

                                List<ServerTargetType> clusterTargetList = targetsType.getCluster();
                                // Cluster entries reuse ServerTargetType, with the cluster name as
                                // the name.
                                for (String targetCluster : tobeDeployedTargetClusters) {
                                    ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
                                    ServerTargetType serverTargetType = objectFactory.createServerTargetType();
                                    serverTargetType.setName(targetCluster);

                                    if (virtualHostName != null) {
                                        VirtualHostTargetType virtualHostTargetType = objectFactory.createVirtualHostTargetType();
                                        virtualHostTargetType.setName(virtualHostName);
                                        serverTargetType.setVirtualHost(virtualHostTargetType);
                                    }
                                    clusterTargetList.add(serverTargetType);
                                }

                                // Only the first entry with a matching id is updated.
                                break;
                            }
                        }

                        configurationManagerMBean.saveDomainType(domainType, changeList);
                        boolean result = updateToXML("add [" + applicationId + "] to server " + tobeDeployedTargetServers + ", " + tobeDeployedTargetClusters);
                        // A failed XML write is only logged. The call still reports success.
                        if (result) {
                            if (!tobeDeployedTargetServers.isEmpty() && logger.isLoggable(JeusMessage_Deploy._20_LEVEL)) {
                                logger.log(JeusMessage_Deploy._20_LEVEL, JeusMessage_Deploy._20, "servers", tobeDeployedTargetServers, applicationId);
                            }
                            if (!tobeDeployedTargetClusters.isEmpty() && logger.isLoggable(JeusMessage_Deploy._20_LEVEL)) {
                                logger.log(JeusMessage_Deploy._20_LEVEL, JeusMessage_Deploy._20, "clusters", tobeDeployedTargetClusters, applicationId);
                            }
                        } else {
                            if (logger.isLoggable(JeusMessage_Deploy._21_LEVEL)) {
                                logger.log(JeusMessage_Deploy._21_LEVEL, JeusMessage_Deploy._21);
                            }
                        }
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
                            logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, e);
                        }
                        // Deployment already succeeded at runtime, so only the message is set and
                        // success is still returned.
                        deploymentResult.setMessage("An exception occurred while writing XML. This application will be not deployed when the target servers restart.");
                    }
                }
            }

            return addApplicationTargetSucceeded(deploymentResult);
        }

        // Rollback. The state entries added for the new servers are removed before undeploying.
        Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
        for (String targetServer : targetServerList) {
            applicationStateMap.remove(targetServer);
        }

        // Only servers whose entry holds a real throwable are dropped from the rollback list.
        // Entries holding DeploymentResult.NullThrowable stay, so those servers are still
        // undeployed.
        Map<String, Throwable> targetExceptionTable = deploymentResult.getTargetExceptionTable();
        for (Map.Entry<String, Throwable> entry : targetExceptionTable.entrySet()) {
            if (entry.getValue() instanceof DeploymentResult.NullThrowable) {
                continue;
            }
            targetServerList.remove(entry.getKey());
        }

        // The undeploy outcome goes into a separate result so that it never changes the failure
        // result returned to the caller.
        DeploymentResult undeployResult = new DeploymentResult();
        deploymentLatch = new CountDownLatch(targetServerList.size());
        for (String target : targetServerList) {
            deployThreadPool.schedule(new DeployToServerTask(target, "undeploy", deploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, undeployResult));
        }

        try {
            deploymentLatch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
        }

        // Always reports failure after a rollback, whatever the undeploy result.
        return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._430));
    }

    /**
     * Marks the result failed and sets the message shown to the caller. The same object is
     * returned.
     */
    private DeploymentResult addApplicationTargetFailed(DeploymentResult deploymentResult, String message) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);
        return deploymentResult;
    }

    /**
     * Marks the result successful and keeps any message already set, such as the XML write
     * warning.
     */
    private DeploymentResult addApplicationTargetSucceeded(DeploymentResult deploymentResult) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(true);
        return deploymentResult;
    }
}
