package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.ApplicationFileInfo;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.management.JeusManagementException;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.util.ScheduleTask;
import jeus.util.ScheduledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

/**
 * Implements DomainApplicationManagementServiceMBean for domain-wide deployment operations.<br>
 * <br>
 */
public class DomainApplicationManagementService extends JEUSService
        implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {
    
    /**
     * The permission checked before application information is accessed.
     */
    private ResourcePermission appInfoPermission;

    /**
     * This field contains information about application deployed on this domain.
     * <BR>Used for getting info about application. <BR>The application id is key.
     */
    private final ConcurrentMap<String, DeploymentInformation> applications =
            new ConcurrentHashMap<String, DeploymentInformation>();

    /**
     * This field contains List of applications Repository Path.
     */
    private final List<String> applicationRepositoryList = new ArrayList<String>();

    /**
     * Status information of the applications kept in DAS.
     */
    private ApplicationsStatusInDASInfo appStatusInfo;
    
    private static final ScheduledExecutor timer = ScheduledExecutor.getInstance();
    
    private static ManagedThreadPool deployThreadPool;
    
    private static final JeusLogger logger =
        (JeusLogger) JeusLogger.getLogger("jeus.deploy");
    
    private class DomainApplicationLifeCycleListener implements MembershipListener {

        public String getComponentName() {
            return "DomainApplication";
        }

        public boolean ignoreLoopback() {
            return false;
        }

        public void processJoin(JoinNotification notification) {
        }

        /**
         * A planned shutdown and a failure are handled the same way: the member's application
         * state is cleared. A join needs no action.
         */
        public void processPlannedShutdown(PlannedShutdownNotification notification) {
            clearApplicationStateInServer(notification.getMemberToken());
        }

        public void processFailure(FailureNotification notification) {
            clearApplicationStateInServer(notification.getMemberToken());
        }
    }
    
    /**
     * Adds applications that are in the application repository directory.<br>
     * @param appRepositoryPath application repository directory path
     */
    public void addApplicationsOfRepository(String appRepositoryPath) {
        
        /*
         * If added application repository path is already existed, it returns. (2 or more)
         */
        String registeredPath = hasThisApplicationRepository(appRepositoryPath);
        // A repository already in the list is not scanned or added a second time.
        if (registeredPath != null) {            
            return;
        }
        File appRepository = new File(appRepositoryPath);
        // The absolute form is what gets stored in applicationRepositoryList.
        appRepositoryPath = appRepository.getAbsolutePath();

        if (!appRepository.exists()) {
            return;
        }
        
        // The check runs on the File built from the caller's string, so a relative path is
        // rejected here even though appRepositoryPath was just made absolute.
        if (!appRepository.isAbsolute() || !appRepository.isDirectory()) {
            return;
        }
        
        List<String> addedApplications = new ArrayList<String>();
        // Entries are filtered by this object's accept method, since the service is its own
        // FilenameFilter. A null result means the directory could not be listed.
        File[] appFiles = appRepository.listFiles(this);        
        
        if (appFiles != null) {
            for (File appFile : appFiles) {
                
                String applicationId = appFile.getName();
                DeploymentInformation deploymentInformation = applications.get(applicationId);
                
                // An application with the same id from a different repository is already registered.
                if (deploymentInformation == null) {                
                    // Ids are only collected here for the log check below. The applications map is
                    // not changed by this method.
                    addedApplications.add(applicationId);
                } else {
                    if (logger.isLoggable(JeusMessage_Deploy._5_LEVEL)) {
                        logger.log(JeusMessage_Deploy._5_LEVEL, JeusMessage_Deploy._5, applicationId,
                                deploymentInformation.getApplicationPath(), appFile.getAbsolutePath());
                    }
                }
            }
        }
        
        // The message is logged when listing failed or when every entry clashed with an already
        // registered id. An empty directory logs nothing. In every case the repository is still
        // registered below.
        if (appFiles == null || (appFiles.length > 0 && addedApplications.isEmpty())) {
            if (logger.isLoggable(JeusMessage_Deploy._62_LEVEL)) {
                logger.log(JeusMessage_Deploy._62_LEVEL, JeusMessage_Deploy._62, appRepositoryPath);                
            }
        }
        
        applicationRepositoryList.add(appRepositoryPath);
        return;
    }
    
    /**
     * Removes all applications of the application repository located at the specified path.
     *
     * @param appRepositoryPath application repository directory path
     */
    public void removeApplicationsOfRepository(String appRepositoryPath) {
        
        // Returns the path in the form it was registered in, or null when it is not registered. An
        // unregistered path is ignored.
        appRepositoryPath = hasThisApplicationRepository(appRepositoryPath);
        
        if (appRepositoryPath == null) {
            return;
        }
        
        File appRepository = new File(appRepositoryPath);
        appRepositoryPath = appRepository.getAbsolutePath();

        if (!appRepository.exists()) {
            return;
        }
        
        if (!appRepository.isAbsolute() || !appRepository.isDirectory()) {            
            return;
        }
        
        List<String> toBeRemoved = new ArrayList<String>();
        
        for (DeploymentInformation deploymentInformation: applications.values()) {
            
            File applicationFile = new File(deploymentInformation.getApplicationPath());
            
            File appRepositoryFile = new File(appRepositoryPath);
            
            // Only direct children of the repository directory belong to it. Files in
            // subdirectories do not match.
            if (appRepositoryFile.equals(applicationFile.getParentFile())) {

                DASApplicationStatus status = (DASApplicationStatus) deploymentInformation.getStatus().get();

                // Only applications in the INSTALLED state are dropped with their repository.
                if (status == DASApplicationStatus.INSTALLED) {                    
                    toBeRemoved.add(deploymentInformation.getApplicationID());
                } else {
                    if (logger.isLoggable(JeusMessage_Deploy._124_LEVEL)) {
                        logger.log(JeusMessage_Deploy._124_LEVEL, JeusMessage_Deploy._124,
                                deploymentInformation.getApplicationID(), status, appRepositoryPath);                        
                    }
                    // Applications that are still distributed stay in the map after their
                    // repository goes away. Marking them absolute makes removeApplication drop
                    // them once their last target is removed.
                    deploymentInformation.setAbsolutePath(true);
                }
            }
        }
        
        // Ids are gathered during the scan and removed from the map only afterwards. The
        // repository is unregistered whether or not any application was removed.
        applicationRepositoryList.remove(appRepositoryPath);
                
        for (String id: toBeRemoved) {
            applications.remove(id);
        }
        
        return;
    }
    
    /**
     * Remove target name from application info.
     * 
     * @param applicationId id of the application
     * @param target name of the server or cluster target
     * @param isClustered whether the target is a cluster
     */
    public void removeApplication(String applicationId, String target, boolean isClustered) {
        DeploymentInformation deploymentInformation = applications.get(applicationId);

        if (isClustered) {
            Set<String> clusterNames = deploymentInformation.getDeploymentDescription().getClusterNames();
            // The runtime target set is changed only when the name was present in the
            // description's cluster names. A name unknown to the description leaves both sets
            // untouched.
            if (clusterNames.remove(target)) {
                deploymentInformation.getClusterTargets().remove(target);
            }
        } else {
            Set<String> serverNames = deploymentInformation.getDeploymentDescription().getServerNames();                    
            if (serverNames.remove(target)) {
                deploymentInformation.getServerTargets().remove(target);
            }
        }

        Set<String> serverTargets = deploymentInformation.getServerTargets();
        Set<String> clusterTargets = deploymentInformation.getClusterTargets();

        // An all-target deployment keeps its status even with no explicit targets left. Otherwise
        // an application without server or cluster targets falls back to INSTALLED and is no
        // longer marked distribute-only.
        if (!deploymentInformation.isAllTargetDeploy() &&
                serverTargets.isEmpty() && clusterTargets.isEmpty()) {
            deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
            deploymentInformation.setOnlyDistribute(false);
            // An application whose repository has been removed is dropped from the list.
            if (deploymentInformation.isAbsolutePath()) {
                applications.remove(applicationId);
            }
            
            // appStatusInfo may be unset, in which case only the in-memory entry is updated.
            if (appStatusInfo != null) {
                appStatusInfo.removeApplication(applicationId);
            }
        }
    }
    
    /**
     * This class is used for monitoring if application distributed on cluster is not
     * distributed on some servers or not.
     * It checks all cluster targets.
     */
    private class MonitoringApplicationToClusterTarget extends ScheduleTask {
        
        private String applicationId;
        
        private static final int MAX_RETRY_COUNT = 5;
        
        int retryCount = 1;
        
        MonitoringApplicationToClusterTarget(String applicationId) {
            this.applicationId = applicationId;
        }

        public void run() {

            // The scheduler thread logs in as the code subject for each run. The finally block
            // logs it out again even when a pass throws.
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            
            try {
                // retryCount starts at 1 and grows only on passes that actually try to deploy.
                // Counts 1 to 5 allow five such passes. The run that sees 6 logs that the limit
                // was reached, clears the flag and cancels.
                if (retryCount <= MAX_RETRY_COUNT) {

                    if (logger.isLoggable(JeusMessage_Deploy._63_LEVEL)) {
                        logger.log(JeusMessage_Deploy._63_LEVEL, JeusMessage_Deploy._63, applicationId);
                    }

                    DeploymentInformation deploymentInformation = applications.get(applicationId);

                    if (deploymentInformation.isRetry()) {
                        retryCount ++;
                        Set<String> clusterTargets = deploymentInformation.getClusterTargets();

                        for (String clusterName: clusterTargets) {
                            List<String> clusterMemberList = ManagedServerManager.allServerNamesInCluster(clusterName);

                            for (String clusterMember: clusterMemberList) {
                                /*
                                 * Only try to deploy application to running server
                                 */
                                if (ManagedServerManager.isServiceUp(clusterMember)) {
                                    try {
                                        String applicationId = deploymentInformation.getApplicationID();                                        
                                        ServerDeploymentServiceMBean serverDeploymentService =
                                            getServerDeploymentService(clusterMember);                                        
                                        ApplicationState state = serverDeploymentService.getApplicationState(applicationId);

                                        // Deploy applications, if applications are not exist.
                                        if (state != ApplicationState.DISTRIBUTED && state != ApplicationState.RUNNING) {

                                            if (logger.isLoggable(JeusMessage_Deploy._64_LEVEL)) {
                                                logger.log(JeusMessage_Deploy._64_LEVEL, JeusMessage_Deploy._64, applicationId,
                                                        clusterMember, clusterName);
                                            }

                                            // Create temporary ApplicationDeploymentDescription to deploy to server.
                                            ApplicationDeploymentDescription deploymentDescription = new ApplicationDeploymentDescription();
                                            deploymentDescription.setApplicationId(applicationId);

                                            DeploymentResult deploymentResult = deploy(applicationId, deploymentDescription);

                                            if (deploymentResult.isSuccessful()) {

                                                if (logger.isLoggable(JeusMessage_Deploy._65_LEVEL)) {
                                                    logger.log(JeusMessage_Deploy._65_LEVEL, JeusMessage_Deploy._65, applicationId);
                                                }

                                                // The first successful redeploy ends the retrying.
                                                // The flag is cleared and the task is cancelled.
                                                deploymentInformation.setRetry(false);
                                                cancel();
                                            }
                                        }
                                    } catch (JeusManagementException e) {
                                        // A management failure on one member is logged only at
                                        // FINE and the pass moves on to the next member. It does
                                        // not end the task.
                                        logger.log(Level.FINE, "exception occurred", e);
                                    }
                                }
                            }
                        }
                    } else {
                        // If the flag was cleared elsewhere since scheduling, the task stops
                        // itself without touching any server.
                        deploymentInformation.setRetry(false);
                        cancel();
                    }
                } else {

                    if (logger.isLoggable(JeusMessage_Deploy._66_LEVEL)) {
                        logger.log(JeusMessage_Deploy._66_LEVEL, JeusMessage_Deploy._66, applicationId, MAX_RETRY_COUNT);
                    }

                    DeploymentInformation deploymentInformation = applications.get(applicationId);
                    deploymentInformation.setRetry(false);
                    cancel();
                }
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }
    }
    
    /**
     * Retries deploying the application to cluster members every 5 minutes.<br>
     *
     * @param applicationId Applications String format id
     */
    @Override
    public void setRetryToDeployApplication(String applicationId) {
        // The permission is checked before any lookup, so an unauthorised caller cannot tell
        // whether the application exists.
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        MonitoringApplicationToClusterTarget retryTask;

        DeploymentInformation deploymentInformation = applications.get(applicationId);

        if (deploymentInformation == null) {
            return;
        }

        // The retry flag is the only guard against scheduling a second monitoring task for the
        // same application. It is set before the task is scheduled, so a repeated call returns
        // here.
        if (deploymentInformation.isRetry()) {
            return;
        }

        deploymentInformation.setRetry(true);

        /*
         * It is needed to check every servers on the cluster constantly.
         */
        retryTask = new MonitoringApplicationToClusterTarget(applicationId);
        
        // Both the first run and the gap between runs are 300000 ms, which is 5 minutes. The gap
        // is measured from the end of one run to the start of the next, so a slow pass pushes
        // later passes back.
        timer.scheduleWithFixedDelay(retryTask, 300000, 300000);
    }

    /**
     * Get application which can be downloaded.
     */
    @Override
    public List<ApplicationDeploymentDescription> getDownloadableApplication(Map<String, ApplicationFileInfo> appFileInfoMapInServer) {

        List<ApplicationDeploymentDescription> applicationDeploymentDescriptionList =
                new ArrayList<ApplicationDeploymentDescription>();

        for(String applicationId : appFileInfoMapInServer.keySet()) {
            ApplicationFileInfo applicationFileInfo = appFileInfoMapInServer.get(applicationId);
            DeploymentInformation appInfo = applications.get(applicationId);

            // The server reports an application that DAS no longer knows, so there is nothing to
            // compare.
            if (appInfo == null) {
                // Maybe application will be removed from server.
                continue;
            }

            // An INSTALLED application has no targets on DAS, so its file is not handed out to
            // servers.
            if (appInfo.getStatus().get() == DASApplicationStatus.INSTALLED) {
                // Maybe application will be removed from DAS.
                continue;
            }

            ApplicationDeploymentDescription appDD = appInfo.getDeploymentDescription();

            String applicationFileName = appDD.getDASApplicationPath();
            File appFile = new File(applicationFileName);

            long lastModifiedTime = appFile.lastModified();
            long filesize = appFile.length();

            long lmtOnServer = applicationFileInfo.getLastModifiedTime();
            long filesizeOnServer = applicationFileInfo.getFilesize();

            // The file is offered for download when either its timestamp or its size differs from
            // the server's copy. If the DAS file is missing, java.io.File reports 0 for both
            // values. A server reporting 1000 and 2048 would then still get the application
            // listed.
            if (lastModifiedTime != lmtOnServer || filesize != filesizeOnServer) {
                applicationDeploymentDescriptionList.add(appDD);
            }
        }

        return applicationDeploymentDescriptionList;
    }

    @Override
    public List<TargetModuleID> getTargetModuleID(String applicationId) throws JeusDeploymentException {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
        DeploymentInformation deploymentInformation = applications.get(applicationId);

        if (deploymentInformation == null) {

            // An unknown id is reported as a deployment exception rather than returning null or an
            // empty list.
            throw new JeusDeploymentException(JeusMessageBundles.getMessage(
                    JeusMessage_Deploy._314, new Object[]{applicationId}));
        }

        return deploymentInformation.getTargetModuleIDs();
    }
    
    @Override
    public Collection<TargetModuleID> getAvailableModules(JeusModuleType moduleType, Target[] targetList) throws Exception {
        // Every target name is collected before any server is contacted, and a failure on one
        // server is recorded per target rather than thrown.
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
        List<String> targetServers = new ArrayList<String>();
        for (Target target : targetList) {
            String serverName = target.getName();
            targetServers.add(serverName);
        }
        DeploymentResult deploymentResult = new DeploymentResult();

        for (String targetServer : targetServers) {
            try {
                ServerDeploymentServiceMBean serverDeploymentServiceMBean =
                    getServerDeploymentService(targetServer);

                List<TargetModuleID> targetModuleIDs =
                    (List) serverDeploymentServiceMBean.getAvailableModules(moduleType);

                deploymentResult.setSuccessful(true);
                deploymentResult.setTargetModuleIDList(targetModuleIDs);
            } catch (Throwable t) {

                if (logger.isLoggable(JeusMessage_Deploy._92_LEVEL)) {
                    logger.log(JeusMessage_Deploy._92_LEVEL, JeusMessage_Deploy._92, targetServer, t);
                }

                deploymentResult.setSuccessful(false);
                deploymentResult.setTargetMessage(targetServer, t.getMessage());
                deploymentResult.setTargetException(targetServer, t);
            }
        }

        if (deploymentResult.isSuccessful()) {
            return deploymentResult.getTargetModuleIDList();
        }

        // When the query did not end successfully, callers get an empty collection rather than
        // null or an exception.
        return Collections.emptyList();
    }

    @Override
    public Collection<TargetModuleID> getNonRunningModules(JeusModuleType moduleType, Target[] targetList) throws Exception {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
        List<String> targetServers = new ArrayList<String>();
        for (Target target : targetList) {
            String serverName = target.getName();
            targetServers.add(serverName);
        }
        DeploymentResult deploymentResult = new DeploymentResult();

        for (String targetServer : targetServers) {
            try {
                ServerDeploymentServiceMBean serverDeploymentServiceMBean =
                    getServerDeploymentService(targetServer);

                List<TargetModuleID> targetModuleIDs =
                    (List) serverDeploymentServiceMBean.getNonRunningModules(moduleType);

                deploymentResult.setSuccessful(true);
                deploymentResult.setTargetModuleIDList(targetModuleIDs);
            } catch (Throwable t) {

                if (logger.isLoggable(JeusMessage_Deploy._93_LEVEL)) {
                    logger.log(JeusMessage_Deploy._93_LEVEL, JeusMessage_Deploy._93, targetServer, t);
                }

                deploymentResult.setSuccessful(false);
                deploymentResult.setTargetMessage(targetServer, t.getMessage());
                deploymentResult.setTargetException(targetServer, t);
            }
        }

        if (deploymentResult.isSuccessful()) {

            return deploymentResult.getTargetModuleIDList();

        }

        return Collections.emptyList();
    }

    @Override
    public Collection<TargetModuleID> getRunningModules(JeusModuleType moduleType, Target[] targetList) throws Exception {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
        List<String> targetServers = new ArrayList<String>();
        for (Target target : targetList) {
            String serverName = target.getName();
            targetServers.add(serverName);
        }
        DeploymentResult deploymentResult = new DeploymentResult();

        for (String targetServer : targetServers) {
            try {
                ServerDeploymentServiceMBean serverDeploymentServiceMBean =
                    getServerDeploymentService(targetServer);

                List<TargetModuleID> targetModuleIDs =
                    (List) serverDeploymentServiceMBean.getRunningModules(moduleType);

                deploymentResult.setSuccessful(true);
                deploymentResult.setTargetModuleIDList(targetModuleIDs);
            } catch (Throwable t) {

                if (logger.isLoggable(JeusMessage_Deploy._94_LEVEL)) {
                    logger.log(JeusMessage_Deploy._94_LEVEL, JeusMessage_Deploy._94, targetServer, t);
                }

                deploymentResult.setSuccessful(false);
                deploymentResult.setTargetMessage(targetServer, t.getMessage());
                deploymentResult.setTargetException(targetServer, t);
            }
        }

        if (deploymentResult.isSuccessful()) {

            return deploymentResult.getTargetModuleIDList();

        }
        
        return Collections.emptyList();
    }
    
    /**
     * The pool is static, so it is created on the first call and then shared by every instance of
     * this service.
     */
    private void initializeThreadPoolForApplications() {
        if (deployThreadPool == null) {
            deployThreadPool = ManagedThreadPoolFactory.createManagedThreadPool("Application-DasToServer");
        }
    }
    
}
