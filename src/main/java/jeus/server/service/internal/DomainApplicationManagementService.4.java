package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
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
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.JeusEnvironment;
import jeus.server.config.ApplicationClusterTargetTypeModifyHandler;
import jeus.server.config.ApplicationPathTypeObserver;
import jeus.server.config.ApplicationServerTargetTypeModifyHandler;
import jeus.server.config.DeploymentPlanTypeObserver;
import jeus.server.config.ObserverFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.work.ManagedThreadPool;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.properties.JeusAppProperties;

/**
 * Keeps the deployment information of each application in applications and distributes
 * applications to their target servers.
 */
public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {
    /**
     * The Resource Permission object for the corresponding service.
     */
    private ResourcePermission distributePermission;
    /**
     * Deployment information of each application, keyed by application ID.
     */
    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<>();
    /**
     * The deploy thread pool
     */
    private static ManagedThreadPool deployThreadPool;
    /**
     * The JeusLogger object.
     */
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

    /**
     * Checks the application and determines whether it can be distributed.
     * An application given by path is registered in applications first.
     *
     * @param applicationId
     * @param deploymentDescription
     * @param upgrade               if true, the application deployment descriptor is upgraded
     * @return the deployment result holding the target servers, or a failed result
     */
    private DeploymentResult preDistribute(String applicationId, ApplicationDeploymentDescription deploymentDescription, boolean upgrade) {
        // The permission check comes before any state change and throws a runtime exception if it
        // is denied.
        SecurityCommonService.checkPermissionWithRuntimeException(distributePermission);

        DeploymentResult deploymentResult = new DeploymentResult();
        String errorMessage = null;
        int distributeCase = 0;
        // distributeCase 1 means an application path was given, 2 means the ID is in an
        // application repository, and 3 means the ID is already registered. A path takes
        // precedence over the ID.
        if (deploymentDescription.getApplicationPath() != null && !deploymentDescription.getApplicationPath().isEmpty()) {
            distributeCase = 1;
        } else {
            if (applicationId == null) {
                if (logger.isLoggable(JeusMessage_Deploy._127_LEVEL)) {
                    logger.log(JeusMessage_Deploy._127_LEVEL, JeusMessage_Deploy._127);
                }
                return distributeFailed(null, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._337), true, true);
            }

            // Repositories are checked before the registered applications, so a repository ID
            // takes case 2 even if it is also registered.
            if (getApplicationsInAppRepositories().containsKey(applicationId)) {
                distributeCase = 2;
            } else if (applications.get(applicationId) == null) {
                if (logger.isLoggable(JeusMessage_Deploy._417_LEVEL)) {
                    logger.log(JeusMessage_Deploy._417_LEVEL, JeusMessage_Deploy._417, applicationId);
                }
                return distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._417, new Object[]{applicationId}), true, true);
            } else {
                distributeCase = 3;
            }
        }

        // distributeCase 1 : distribute command with application path. after check, insert into applications.
        if (distributeCase == 1) {
            String applicationPath = deploymentDescription.getApplicationPath();
            // distributeCase 1 is chosen only for a non-empty application path
            assert applicationPath != null;

            File appFile = new File(applicationPath);
            try {
                // If canonicalization fails, the path is kept as given.
                applicationPath = appFile.getCanonicalPath();
            } catch (IOException ignored) {
            }
            // The check uses the path as given, not the canonical one, so a relative path is
            // rejected even if it resolves to an existing file.
            if (!appFile.isAbsolute() || !appFile.exists()) {
                if (logger.isLoggable(JeusMessage_Deploy._14_LEVEL)) {
                    logger.log(JeusMessage_Deploy._14_LEVEL, JeusMessage_Deploy._14, applicationPath);
                }

                return distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._300, new Object[]{applicationPath}), true, true);
            }

            // With no ID, the file name becomes the ID, e.g. "/apps/shop.war" gives "shop.war".
            if (applicationId == null || applicationId.isEmpty()) {
                applicationId = appFile.getName();
            }
            deploymentDescription.setApplicationId(applicationId);

            DeploymentInformation deploymentInformation = new DeploymentInformation();
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLED, DASApplicationStatus.INSTALLING);
            deploymentInformation.setApplicationID(applicationId);
            deploymentInformation.setApplicationPath(applicationPath);
            deploymentInformation.setInstalled(false);
            deploymentInformation.setAbsolutePath(true);

            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, DASApplicationStatus.INSTALLED);
            // putIfAbsent makes a second distribute of the same ID fail and keeps the first
            // registration. The entry is already INSTALLED when it becomes visible in
            // applications.
            DeploymentInformation prev = applications.putIfAbsent(applicationId, deploymentInformation);
            if (prev != null) {
                if (logger.isLoggable(JeusMessage_Deploy._5_LEVEL)) {
                    logger.log(JeusMessage_Deploy._5_LEVEL, JeusMessage_Deploy._5, applicationId, prev.getApplicationPath(), applicationPath);
                }

                return distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._338, new Object[]{applicationId}), true, true);
            }
        }

        // Processing with deployment information
        DeploymentInformation deploymentInformation = getApplication(applicationId, false);
        DASApplicationStatus previousState = (DASApplicationStatus) deploymentInformation.getStatus().get();

        // check status and set status as distributing.
        if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.DISTRIBUTING)) {
            return distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._363, new Object[]{applicationId, previousState, DASApplicationStatus.DISTRIBUTING, "distribute"}), false, true);
        }

        // check deployment descriptor ...
        if (distributeCase == 1 || distributeCase == 2) {
            String applicationPath = deploymentInformation.getApplicationPath();
            deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(applicationPath)); // check generated plan for graceful redeployment

            if (upgrade) {
                try {
                    errorMessage = upgradeApplicationDD(applicationId, applicationPath);
                    if (errorMessage != null)
                        return distributeFailed(applicationId, deploymentResult, errorMessage, deploymentInformation.isAbsolutePath(), false);
                } catch (IOException e) {
                    logger.log(Level.FINE, "exception occurred during upgrade applicaton deployment descriptor", e);
                    distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._418, new Object[]{applicationId}), deploymentInformation.isAbsolutePath(), false);
                    return deploymentResult;
                }
            }
        }

        // check parameter values.
        try {
            errorMessage = checkDistributeOptions(deploymentDescription, deploymentInformation);
            if (errorMessage != null) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationId, deploymentResult, errorMessage, deploymentInformation.isAbsolutePath(), previousState == DASApplicationStatus.DEPLOYED);
            }
        } catch (Throwable t) {
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
            return distributeFailed(applicationId, deploymentResult, t.getMessage(), deploymentInformation.isAbsolutePath(), previousState == DASApplicationStatus.DEPLOYED);
        }

        // validate application after checkDistributeOptions
        try {
            errorMessage = validateApplication(deploymentDescription, deploymentInformation);
            if (errorMessage != null) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationId, deploymentResult, errorMessage, deploymentInformation.isAbsolutePath(), previousState == DASApplicationStatus.DEPLOYED);
            }
        } catch (Throwable t) {
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
            return distributeFailed(applicationId, deploymentResult, t.getMessage(), deploymentInformation.isAbsolutePath(), previousState == DASApplicationStatus.DEPLOYED);
        }

        // Graceful redeployment cannot be combined with SHARED class loading.
        if (deploymentInformation.isSupportGracefulRedeploy()) {
            if (deploymentDescription.getClassLoading() == ClassLoading.SHARED) {
                if (logger.isLoggable(JeusMessage_Deploy._372_LEVEL)) {
                    logger.log(JeusMessage_Deploy._372_LEVEL, JeusMessage_Deploy._372, applicationId);
                }
                errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._372, new Object[]{applicationId});
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationId, deploymentResult, errorMessage, deploymentInformation.isAbsolutePath(), previousState == DASApplicationStatus.DEPLOYED);
            }
        }

        // For an application that was already distributed, running or deployed, the stored
        // description replaces the caller's one from here on, and the result carries it. INSTALLED
        // keeps the caller's description. Any other state is rejected and the status is restored.
        switch (previousState) {
            case INSTALLED:
                break;
            case DISTRIBUTED:
            case RUNNING:
            case DEPLOYED:
                deploymentDescription = deploymentInformation.getDeploymentDescription();
                deploymentResult.setDeploymentDescription(deploymentDescription);
                break;
            default:
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._313, new Object[]{applicationId, previousState}), deploymentInformation.isAbsolutePath(), false);
        }

        String applicationPathOnDAS = deploymentInformation.getApplicationPath();
        deploymentDescription.setDASApplicationPath(applicationPathOnDAS);

        // processing staging
        if (deploymentDescription.isStagingMode()) {
            errorMessage = processStaging(deploymentInformation, deploymentDescription);
            if (errorMessage != null) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationId, deploymentResult, errorMessage, deploymentInformation.isAbsolutePath(), previousState == DASApplicationStatus.DEPLOYED);
            }
        }

        List<String> targetServers = new ArrayList<>();
        // check targets
        if (!deploymentDescription.isAllTarget()) {
            // Without the all-target option, at least one server or cluster name is required.
            if (deploymentDescription.getServerNames().isEmpty() && deploymentDescription.getClusterNames().isEmpty()) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._312, new Object[]{applicationId}), deploymentInformation.isAbsolutePath(), previousState == DASApplicationStatus.DEPLOYED);
            }
        }

        errorMessage = determineTargets(deploymentDescription.isAllTarget(), deploymentDescription.getServerNames(), deploymentDescription.getClusterNames(), targetServers, deploymentResult);
        if (errorMessage != null) {
            // For a DEPLOYED application an error from determineTargets is tolerated as long as
            // some targets were resolved. It fails only when targetServers is empty, and
            // serverList is used only in that message.
            if (previousState != DASApplicationStatus.DEPLOYED) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationId, deploymentResult, errorMessage, deploymentInformation.isAbsolutePath(), false);
            }

            List<String> serverList = getTargetServers(deploymentInformation);
            if (targetServers.isEmpty()) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._436, new Object[]{serverList}), deploymentInformation.isAbsolutePath(), true) ;
            }
        }

        // previousState travels in the result so that distributeListInternal can restore or
        // advance the status afterwards.
        deploymentResult.setupTargetTable(targetServers);
        deploymentResult.setPreviousState(previousState);
        deploymentResult.setTargetServers(targetServers);

        return deploymentResult;
    }

    /**
     * Wraps one application into single-entry maps and distributes it sequentially.
     */
    private Map<String, DeploymentResult> distributeInternal(ApplicationDeploymentDescription deploymentDescription, DeploymentResult deploymentResult) {
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();

        deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
        deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);

        return distributeListInternal(deploymentDescriptionMap, deploymentResultMap, false);
    }

    /**
     * Sends every application that passed preDistribute to the shared target servers and then
     * records the outcome per application. The concurrently flag is passed on to each
     * DeployToServerTask.
     */
    private Map<String, DeploymentResult> distributeListInternal(Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap, Map<String, DeploymentResult> deploymentResultMap, boolean concurrently) {
        List<String> targetServers = new ArrayList<>();
        // Only the first result that succeeded or has no message supplies the target servers, and
        // that single list is used for every application in the batch. Results that carry a
        // message failed in preDistribute, so their descriptions are dropped and never sent to
        // servers.
        for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
            DeploymentResult deploymentResult = entry.getValue();
            if (deploymentResult.isSuccessful() || deploymentResult.getMessage() == null || deploymentResult.getMessage().isEmpty()) {
                targetServers = deploymentResult.getTargetServers();
                break;
            } else {
                // failed in preDistribute
                deploymentDescriptionMap.remove(entry.getKey());
            }
        }

        // When nothing is left to distribute or no targets were found, each remaining application
        // gets its status restored and is marked failed. When the map is empty this loop does
        // nothing.
        if (deploymentDescriptionMap.isEmpty() || targetServers.isEmpty())
            for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
                String applicationId = entry.getKey();
                DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
                DeploymentInformation deploymentInformation = applications.get(applicationId);
                DASApplicationStatus previousState = deploymentResult.getPreviousState();
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._419, new Object[]{applicationId}), deploymentInformation.isAbsolutePath(), false);
            }
        else {
            // The latch count equals the number of tasks scheduled below, one per target server,
            // and await returns only when it reaches zero.
            CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());

            for (String targetServer : targetServers) {
                deployThreadPool.schedule(new DeployToServerTask(targetServer, "distribute", deploymentDescriptionMap, SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResultMap, concurrently));
            }

            try {
                // On interruption the method goes on to read whatever results the tasks have
                // filled in so far.
                deploymentLatch.await();
            } catch (InterruptedException e) {
                logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
            }

            List<String> succeededApplicationList = new ArrayList<>();
            List<String> changeList = new ArrayList<>();

            boolean tryLock = false;
            // The configuration is written only when PERSISTENT_DEPLOY is set and the lock is
            // acquired. Without the lock, a first-time distribute stores the description but
            // writes no XML, adds no listeners, sets no auto redeploy task and does not set
            // onlyDistribute.
            if (JeusAppProperties.PERSISTENT_DEPLOY) {
                if (acquireConfigurationLock())
                    tryLock = true;
            }

            for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
                String applicationId = entry.getKey();
                DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
                DeploymentInformation deploymentInformation = applications.get(applicationId);
                ApplicationDeploymentDescription deploymentDescription = deploymentDescriptionMap.get(applicationId);
                DASApplicationStatus previousState = deploymentResult.getPreviousState();
                // Servers are recorded as DISTRIBUTED only when every target succeeded.
                if (deploymentResult.allTargetSuccessful()) {
                    Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                    for (String targetServer : targetServers) {
                        applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);
                    }

                    if (deploymentDescription.isAllTarget())
                        deploymentInformation.setAllTargetDeploy(true);
                    else {
                        if (!deploymentDescription.getServerNames().isEmpty())
                            deploymentInformation.setServerTargets(deploymentDescription.getServerNames());
                        if (!deploymentDescription.getClusterNames().isEmpty())
                            deploymentInformation.setClusterTarget(deploymentDescription.getClusterNames());
                    }

                    deploymentInformation.setTargetModuleIDs(deploymentResult.getTargetModuleIDList());

                    // Only a first-time distribute stores the description and registers the
                    // configuration observers.
                    if (previousState == DASApplicationStatus.INSTALLED) {
                        deploymentInformation.setDeploymentDescription(deploymentDescription);
                        if (tryLock) {
                            try {
                                // A write failure is only logged and leaves the application out of
                                // succeededApplicationList. Listeners and the redeploy task are
                                // still set up.
                                writeApplicationToXML(deploymentInformation, changeList);
                                succeededApplicationList.add(deploymentInformation.getApplicationID());
                            } catch (Exception e) {
                                if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
                                    logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, e);
                                }
                            }
                            ConfigurationManagerAgentService.addDomainListener(new ApplicationPathTypeObserver(applicationId));
                            ConfigurationManagerAgentService.addDomainListener(new DeploymentPlanTypeObserver(applicationId));
                            ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new ApplicationServerTargetTypeModifyHandler(applicationId)));
                            ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new ApplicationClusterTargetTypeModifyHandler(applicationId)));

                            informDeploymentPlanApplied(deploymentDescription);

                            setAutoRedeployTask(deploymentDescription, deploymentInformation.getApplicationPath(), deploymentInformation);

                            deploymentInformation.setOnlyDistribute(true);
                        }
                    }

                    if (deploymentDescription.isStagingMode()) {
                        markStaging(applicationId);
                    }

                    // RUNNING and DEPLOYED applications return to their earlier status. INSTALLED
                    // and DISTRIBUTED ones end as DISTRIBUTED.
                    if (previousState == DASApplicationStatus.RUNNING || previousState == DASApplicationStatus.DEPLOYED)
                        deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                    else
                        deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, DASApplicationStatus.DISTRIBUTED);

                    distributeSucceeded(deploymentResult);
                } else {
                    // Only a first-time distribute is rolled back on the servers. Other states
                    // just get their status restored below.
                    if (previousState == DASApplicationStatus.INSTALLED) {
                        // if previous status was INSTALLED, cancel distribute in servers
                        Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                        for (String targetServer : targetServers) {
                            applicationStateMap.remove(targetServer);
                        }

                        // remove servers if occurred exception
                        for (Map.Entry<String, Throwable> entry2 : deploymentResult.getTargetExceptionTable().entrySet()) {
                            // Servers whose entry holds a real Throwable are dropped from the
                            // undistribute list. Entries holding NullThrowable stay, so those
                            // servers get undistribute.
                            if (!(entry2.getValue() instanceof DeploymentResult.NullThrowable))
                                targetServers.remove(entry2.getKey());
                        }

                        // A fresh latch is sized to the servers left after the removal above.
                        deploymentLatch = new CountDownLatch(targetServers.size());
                        for (String target : targetServers) {
                            deployThreadPool.schedule(new DeployToServerTask(target, "undistribute", deploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, new DeploymentResult()));
                        }

                        try {
                            deploymentLatch.await();
                        } catch (InterruptedException e) {
                            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
                        }

                        distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._419, new Object[]{applicationId}), deploymentInformation.isAbsolutePath(), false);
                    }
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                }
            }

            if (tryLock) {
                // A single XML update covers the whole batch after all applications are processed.
                boolean result = updateToXML("distribute application " + succeededApplicationList);
                if (result) {
                    if (logger.isLoggable(JeusMessage_Deploy._60_LEVEL)) {
                        logger.log(JeusMessage_Deploy._60_LEVEL, JeusMessage_Deploy._60, deploymentResultMap);
                    }
                } else {
                    if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
                        logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57);
                    }
                }
            }
        }
        return deploymentResultMap;
    }

    /**
     * Creates an empty marker file named "staging" under the application's folder in the staging
     * directory. For example, staging directory "/d/staging" and ID "app1" give
     * "/d/staging/app1/staging". An existing file is left as is, and a failure to create it is
     * ignored.
     */
    private void markStaging(String applicationId) {
        String stagingFileName = JeusEnvironment.currentDomain().getStagingDirectoryPath() + File.separator + applicationId + File.separator + "staging";
        File stagingFile = new File(stagingFileName);
        if (!stagingFile.exists()) {
            stagingFile.getParentFile().mkdirs();
            try {
                stagingFile.createNewFile();
            } catch (IOException ignored) {
            }
        }
    }
}
