package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.ApplicationAlreadyExistsException;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.util.AutoRedeployTask;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.JeusEnvironment;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.ConfigurationChange;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.ScheduledExecutor;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.AllTargetType;
import jeus.xml.binding.jeusDD.ApplicationTargetsType;
import jeus.xml.binding.jeusDD.ApplicationTypeType;
import jeus.xml.binding.jeusDD.ClassloadingType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DeploymentOptionsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ServerTargetType;
import jeus.xml.binding.jeusDD.VirtualHostTargetType;

/**
 * Manages applications at domain level: application uninstall, server-state synchronisation,
 * auto-redeploy scheduling, and the editing of the domain configuration that records deployed applications.
 */
public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean,
        JeusLifeCycleService, FilenameFilter {

    /**
     * Security permission to retrieve information of running application.
     */
    private ResourcePermission appInfoPermission;

    /**
     * Security permission to un-install application.
     */
    private ResourcePermission uninstallPermission;

    /**
     * Running application list
     */
    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();

    /**
     * Application Repository.
     */
    private final List<String> applicationRepositoryList = new ArrayList<String>();

    /**
     * Configuration Manager MBean
     */
    private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();

    /**
     * Scheduler for auto-redeploy
     */
    private static final ScheduledExecutor timer = ScheduledExecutor.getInstance();

    /**
     * Logger for deployment
     */
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

    /**
     * Uninstall all applications within current domain.
     * This method uninstalls all installed applications in this domain.
     *
     * @return DeploymentResult
     */
    @Override
    public DeploymentResult uninstallAllApplications() {
        SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);

        DeploymentResult deploymentResult = new DeploymentResult();
        deploymentResult.setSuccessful(true);

        if (logger.isLoggable(JeusMessage_Deploy._339_LEVEL)) {
            logger.log(JeusMessage_Deploy._339_LEVEL, JeusMessage_Deploy._339, "all applications");
        }

        Collection<DeploymentInformation> applications = getApplications();
        for (DeploymentInformation deploymentInformation : applications) {

            String applicationId = deploymentInformation.getApplicationID();
            DASApplicationStatus status = deploymentInformation.getStatus().get();

            // Only applications in INSTALLED status are uninstalled; every other status is
            // reported per application and skipped.
            if (status != DASApplicationStatus.INSTALLED) {
                deploymentResult.setTargetMessage(applicationId,
                        JeusMessageBundles.getMessage(JeusMessage_Deploy._327, new Object[]{status}));
                deploymentResult.setTargetException(applicationId,
                        new Exception(JeusMessageBundles.getMessage(JeusMessage_Deploy._327, new Object[]{status})));
                continue;
            }

            if (deploymentInformation.isInstalled()) {
                // The paths are the repository directory and upload directory joined with the id,
                // e.g. app dir "/d/apps" and id "a1" give "/d/apps/a1".
                String appRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
                String filePath = appRepositoryPath + File.separator + applicationId;
                String uploadedPath = JeusEnvironment.currentDomain().getUploadDirPath() + File.separator + applicationId;
                try {
                    File appFile = new File(filePath);
                    File uploadedFile = new File(uploadedPath);

                    // Each copy is deleted only if present, so a missing copy does not count as a
                    // failure.
                    if (appFile.exists()) {
                        FileUtils.deleteDirectoryRecursively(filePath);
                    }

                    if (uploadedFile.exists()) {
                        FileUtils.deleteDirectoryRecursively(uploadedPath);
                    }

                    // Uses the field, not the local collection of the same name. The entry is
                    // dropped only after both deletions succeed; on IOException the application
                    // stays registered.
                    this.applications.remove(applicationId);

                    deploymentResult.setTargetMessage(applicationId,
                            JeusMessageBundles.getMessage(JeusMessage_Deploy._328, new Object[]{applicationId}));
                } catch (IOException e) {
                    logger.log(Level.FINE, "exception occurred delete application file", e);

                    deploymentResult.setTargetMessage(applicationId,
                            JeusMessageBundles.getMessage(JeusMessage_Deploy._329, new Object[]{e.getMessage()}));
                    deploymentResult.setTargetException(applicationId,
                            new Exception(JeusMessageBundles.getMessage(JeusMessage_Deploy._329,
                                    new Object[]{e.getMessage()})));
                }
            }
        }

        return deploymentResult;
    }

    /**
     * This method update application state.
     * When application's state changes (deploy, redeploy, undeploy, stop, start, resume, suspend etc.)
     * DeploymentManager calls this method.
     *
     * @param serverName                  server name where it's called from
     * @param distributedApplicationList  applications distributed in the server.
     * @return application list for server
     */
    @Override
    public List<ApplicationDeploymentDescription> updateApplicationStateInServer(String serverName, List<ApplicationDeploymentDescription> distributedApplicationList) {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        List<ApplicationDeploymentDescription> applicationListInDAS = new ArrayList<>();

        for (ApplicationDeploymentDescription applicationDeploymentDescription : distributedApplicationList) {
            String applicationId = applicationDeploymentDescription.getApplicationId();
            DeploymentInformation deploymentInformation = applications.get(applicationId);

            // If this application is removed in domain level (for example, un-deploy in admin server),
            // we should notify it to the server in this step.
            if (deploymentInformation == null || deploymentInformation.getStatus().get() == DASApplicationStatus.INSTALLED) {
                applicationDeploymentDescription.setUndeployed(true);
            }
            // An application with no domain record is passed back only to carry the undeploy flag;
            // no server state is recorded for it.
            if (deploymentInformation == null) {
                applicationListInDAS.add(applicationDeploymentDescription);
                continue;
            }
            ApplicationState applicationStateInServer = applicationDeploymentDescription.getApplicationState();
            Map<String, ApplicationState> appStateInServersMap = deploymentInformation.getAppStateInServers();

            // app state in server != INSTALLED : only installed app state will not be sent
            if (!(applicationStateInServer == null || applicationStateInServer == ApplicationState.INSTALLED)) {
                appStateInServersMap.put(serverName, applicationStateInServer);
            } else {
                appStateInServersMap.put(serverName, ApplicationState.INSTALLED);
            }

            if (logger.isLoggable(JeusMessage_Deploy._373_LEVEL)) {
                logger.log(JeusMessage_Deploy._373_LEVEL, JeusMessage_Deploy._373, applicationId, serverName,
                        applicationStateInServer, appStateInServersMap.get(serverName));
            }

            // The flag is always overwritten from the domain record, so whatever the server sent
            // is replaced.
            if (deploymentInformation.isOnlyDistribute()) {
                applicationDeploymentDescription.setOnlyDistribute(true);
            } else {
                applicationDeploymentDescription.setOnlyDistribute(false);
            }
            applicationListInDAS.add(applicationDeploymentDescription);
        }

        return applicationListInDAS;
    }

    /**
     * Called when a server resynchronizes with the DomainAdminServer.
     * The applications reported by the server are updated (and marked as un-deployed when they are no longer
     * registered in DomainApplicationManagementService), and every registered application that targets
     * the server's cluster but is not reported by the server is added to the returned list,
     * so that the server can (re)deploy it.
     *
     * @param serverName               server name where it's called from
     * @param applicationList          applications distributed in the server.
     * @param failedApplicationList    applications that failed to install or distribute
     * @return application list which should be deployed or un-deployed in the server
     */
    @Override
    public List<ApplicationDeploymentDescription> updateApplicationStateInServerOnResynchTime(String serverName,
                                                                                              List<ApplicationDeploymentDescription> applicationList,
                                                                                              List<ApplicationDeploymentDescription> failedApplicationList)
    {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        List<ApplicationDeploymentDescription> applicationListInDAS = updateApplicationStateInServer(serverName, applicationList);
        // The failed applications go through the same state update, and the descriptions it
        // returns are appended to applicationList. The cluster scan below then treats them as
        // already reported.
        applicationList.addAll(updateApplicationStateInServer(serverName, failedApplicationList));

        String clusterName = ManagedServerManager.getClusterName(serverName);
        for (DeploymentInformation deploymentInformation : applications.values()) {
            String applicationId = deploymentInformation.getApplicationID();

            ApplicationDeploymentDescription applicationDeploymentDescription = deploymentInformation.getDeploymentDescription();
            // With no stored description, a new one carrying only the id is used. It is added to
            // the result only if its cluster names include this server's cluster.
            if (applicationDeploymentDescription == null) {
                applicationDeploymentDescription = new ApplicationDeploymentDescription();
                applicationDeploymentDescription.setApplicationId(applicationId);
            }

            // A server outside any cluster gets no missing applications added here.
            if (clusterName != null) {
                Set<String> clusterTargets = applicationDeploymentDescription.getClusterNames();

                // contains() relies on ApplicationDeploymentDescription.equals. Applications the
                // server reported, including failed ones, are not sent again.
                if (clusterTargets.contains(clusterName) && !applicationList.contains(applicationDeploymentDescription) &&
                        !failedApplicationList.contains(applicationDeploymentDescription)) {
                    if (logger.isLoggable(JeusMessage_Deploy._125_LEVEL)) {
                        logger.log(JeusMessage_Deploy._125_LEVEL, JeusMessage_Deploy._125, applicationId, serverName);
                    }

                    applicationListInDAS.add(applicationDeploymentDescription);
                }
            }
        }

        return applicationListInDAS;
    }

    /**
     * Removes the application states recorded for the given server.
     *
     * @param serverName  server name where it's called from
     */
    public void clearApplicationStateInServer(String serverName) {
        // Only this server's state is removed; the applications stay registered.
        for (Map.Entry<String, DeploymentInformation> entry : applications.entrySet()) {
            DeploymentInformation deploymentInformation = entry.getValue();

            Map<String, ApplicationState> applicationStateInServersMap = deploymentInformation.getAppStateInServers();
            applicationStateInServersMap.remove(serverName);
        }
    }

    /**
     * Gets all alive target server names from DeploymentInformation.
     * If deployment target type is domain, it gets all alive servers in Domain.
     * otherwise it gets servers depending on target server and target cluster
     *
     * @param deploymentInformation DeploymentInformation
     * @return List of server names
     */
    private List<String> getTargetServers(DeploymentInformation deploymentInformation) {
        List<String> targetServers = new ArrayList<>();

        // For all-target deployments only servers that are currently alive are returned.
        if (deploymentInformation.isAllTargetDeploy()) {
            targetServers.addAll(ManagedServerManager.aliveServerNamesInDomain());
        }
        else {
            Set<String> serverTargets = deploymentInformation.getServerTargets();
            Set<String> clusterTargets = deploymentInformation.getClusterTargets();

            // Explicit server targets are added whether alive or not. A server that is also in a
            // target cluster appears twice, because the list does not remove duplicates.
            if (!serverTargets.isEmpty()) {
                targetServers.addAll(serverTargets);
            }

            if (!clusterTargets.isEmpty()) {
                for (String clusterName : clusterTargets) {
                    targetServers.addAll(ManagedServerManager.aliveServerNamesInCluster(clusterName));
                }
            }
        }

        return targetServers;
    }

    /**
     * Creates and schedules an auto-redeploy task when the auto-redeploy interval is positive.
     *
     * @param deploymentDescription DeploymentDescription
     * @param applicationPath String
     * @param deploymentInformation DeploymentInformation
     */
    private void setAutoRedeployTask(ApplicationDeploymentDescription deploymentDescription, String applicationPath, DeploymentInformation deploymentInformation) {
        long autoRedeployInterval = deploymentDescription.getAutoRedeployInterval();

        // A non-positive interval disables auto-redeploy.
        if (autoRedeployInterval > 0) {
            try {
                AutoRedeployTask autoRedeployTask = new AutoRedeployTask(deploymentDescription.getApplicationId(), applicationPath, deploymentDescription.getApplicationType());
                // The modified-time baseline is taken before scheduling, so the first run compares
                // against the state at registration.
                autoRedeployTask.setModifiedTime();

                // Start from autoRedeployInterval
                timer.scheduleWithFixedDelay(autoRedeployTask, autoRedeployInterval, autoRedeployInterval);
                deploymentInformation.setAutoRedeployTask(autoRedeployTask);

                if (logger.isLoggable(JeusMessage_Deploy._226_LEVEL)) {
                    logger.log(JeusMessage_Deploy._226_LEVEL, JeusMessage_Deploy._226,
                            deploymentInformation.getApplicationID());
                }
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_Deploy._59_LEVEL)) {
                    logger.log(JeusMessage_Deploy._59_LEVEL, JeusMessage_Deploy._59, e);
                }
            }
        }
    }

    /**
     * Cancels auto-redeploy task
     *
     * @param deploymentInformation DeploymentInformation
     */
    private void unsetAutoRedeployTask(DeploymentInformation deploymentInformation) {
        AutoRedeployTask autoRedeployTask = deploymentInformation.getAutoRedeployTask();

        // Clearing the reference after cancel makes a second call a no-op.
        if (autoRedeployTask != null) {
            autoRedeployTask.cancel();

            deploymentInformation.setAutoRedeployTask(null);
            if (logger.isLoggable(JeusMessage_Deploy._227_LEVEL)) {
                logger.log(JeusMessage_Deploy._227_LEVEL, JeusMessage_Deploy._227,
                        deploymentInformation.getApplicationID());
            }
        }
    }

    /**
     * Tries to get configuration lock.
     *
     * @return true if succeeds, false otherwise
     */
    private synchronized boolean acquireConfigurationLock() {
        try {
            // A ConfigurationException from tryLock means the lock was not obtained; it is
            // reported as false rather than thrown.
            configurationManagerMBean.tryLock();
            return true;
        } catch (ConfigurationException e) {
            return false;
        }
    }

    /**
     * Adds the application to the deployed applications of the editing domain configuration and saves it.
     *
     * @param deploymentInformation DeploymentInformation
     * @throws IOException If IO error occurs
     */
    private synchronized void writeApplicationToXML(DeploymentInformation deploymentInformation, List<String> changeList)
            throws IOException, JAXBException, ApplicationAlreadyExistsException, InterruptedException, MalformedObjectNameException {

        // The check reads the active domain descriptor, not the editing configuration. An
        // application already there leaves the configuration unchanged and nothing is saved.
        if (!doesApplicationExist(deploymentInformation.getApplicationID())) {
            ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();

            DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

            DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
            // The container is created on first use, when no application is recorded yet.
            if (deployedApplicationsType == null) {
                deployedApplicationsType = objectFactory.createDeployedApplicationsType();
                domainType.setDeployedApplications(deployedApplicationsType);
            }

            List<DeployedApplicationType> deployedAppTypeList = deployedApplicationsType.getDeployedApplication();

            DeployedApplicationType deployedAppType = objectFactory.createDeployedApplicationType();
            deployedAppTypeList.add(deployedAppType);

            deployedAppType.setId(deploymentInformation.getApplicationID());
            deployedAppType.setPath(deploymentInformation.getApplicationPath());

            String appType = deploymentInformation.getDeploymentDescription().getApplicationType().name();
            // Relies on the application type having an XML enum constant with the same name;
            // otherwise valueOf throws IllegalArgumentException.
            deployedAppType.setType(ApplicationTypeType.valueOf(appType));

            ApplicationTargetsType targetsType = objectFactory.createApplicationTargetsType();

            Set<String> serverTargets = deploymentInformation.getServerTargets();
            Set<String> clusterTargets = deploymentInformation.getClusterTargets();

            // An all-target deployment records only the all-target element; server and cluster
            // targets are not written.
            if (deploymentInformation.isAllTargetDeploy()) {
                AllTargetType allTargetType = objectFactory.createAllTargetType();
                targetsType.setAllTarget(allTargetType);
            } else {
                String virtualHostName = deploymentInformation.getDeploymentDescription().getVirtualHostName();

                if (!serverTargets.isEmpty()) {
                    List<ServerTargetType> serverType = targetsType.getServer();

                    for (String targetName : serverTargets) {
                        ServerTargetType serverTargetType = objectFactory.createServerTargetType();
                        serverTargetType.setName(targetName);
                        serverType.add(serverTargetType);

                        // The same virtual host is attached to every server and cluster target.
                        if (virtualHostName != null) {
                            VirtualHostTargetType virtualHostTargetType = objectFactory.createVirtualHostTargetType();
                            virtualHostTargetType.setName(virtualHostName);
                            serverTargetType.setVirtualHost(virtualHostTargetType);
                        }
                    }
                }
                if (!clusterTargets.isEmpty()) {
                    List<ServerTargetType> clusterType = targetsType.getCluster();
                    for (String targetName : clusterTargets) {
                        ServerTargetType serverTargetType = objectFactory.createServerTargetType();
                        serverTargetType.setName(targetName);
                        clusterType.add(serverTargetType);

                        if (virtualHostName != null) {
                            VirtualHostTargetType virtualHostTargetType = objectFactory.createVirtualHostTargetType();
                            virtualHostTargetType.setName(virtualHostName);
                            serverTargetType.setVirtualHost(virtualHostTargetType);
                        }
                    }
                }
            }

            deployedAppType.setTargets(targetsType);

            DeploymentOptionsType optionsType = objectFactory.createDeploymentOptionsType();

            ApplicationDeploymentDescription dd = deploymentInformation.getDeploymentDescription();
            // The security domain is written only when non-empty, and the interval only when
            // positive. Otherwise the options omit them.
            if (dd.getSecurityDomainName() != null && !dd.getSecurityDomainName().isEmpty()) optionsType.setSecurityDomainName(dd.getSecurityDomainName());
            long autoRedeploy = dd.getAutoRedeployInterval();
            if (autoRedeploy > 0) optionsType.setAutoRedeployInterval(autoRedeploy);
            optionsType.setClassloading(ClassloadingType.valueOf(dd.getClassLoading().name()));
            optionsType.setFastDeploy(dd.isFastDeploy());
            optionsType.setKeepGenerated(dd.isKeepGenerated());
            optionsType.setShared(dd.isShared());
            optionsType.setPlan(dd.getDeploymentPlanName());
            optionsType.setContextPath(dd.getContextPath());
            deployedAppType.setOptions(optionsType);

            // The deployed-application list query is appended to the caller's change list before
            // saving, so the caller's list is modified.
            changeList.add(QueryFactory.getDeployedApplicationList());
            configurationManagerMBean.saveDomainType(domainType, changeList);
        }
    }

    /**
     * Removes the application from the deployed applications of the editing domain configuration and saves it.
     * @param applicationId String
     * @throws IOException If IO error occurs
     */
    private synchronized void removeApplicationFromXml(String applicationId, List<String> changeList)
            throws IOException, JAXBException, InterruptedException, MalformedObjectNameException {

        if (doesApplicationExist(applicationId)) {
            DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
            DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
            List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();

            // The unmodifiable list is only a view over the same backing list, so the loop must
            // stop right after the removal; iterating on after removing would hit a modified list.
            // Only the first entry with a matching id is removed.
            List<DeployedApplicationType> tempList = Collections.unmodifiableList(deployedApplicationTypeList);
            for(DeployedApplicationType deployedApplicationType : tempList) {
                if(deployedApplicationType.getId().equals(applicationId)) {
                    deployedApplicationTypeList.remove(deployedApplicationType);
                    break;
                }
            }

            // An empty container is replaced by null, so the saved configuration has no empty
            // deployed-applications element.
            if(deployedApplicationTypeList.isEmpty()) {
                deployedApplicationsType = null;
                domainType.setDeployedApplications(deployedApplicationsType);
            }

            changeList.add(QueryFactory.getDeployedApplicationList());
            configurationManagerMBean.saveDomainType(domainType, changeList);
        }
    }

    /**
     * Checks whether this applicationName exists in List
     * @param applicationName String
     * @return true if exists; false otherwise
     */
    private boolean doesApplicationExist(String applicationName) throws NullPointerException {
        // Reads the active domain descriptor held by JEUSConfigurationRoot.
        JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();

        return domainDesc.doesApplicationExist(applicationName);
    }

    /**
     * Activates the editing domain configuration.
     * @param description descrition
     * @return true if succeeds; false otherwise
     */
    private synchronized boolean updateToXML(String description) {
        try {
            DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

            // A null or empty description leaves the existing one unchanged.
            if (description != null && !description.isEmpty()) domainType.setDescription(description);

            // activate() applies the edited configuration. A missing DOMAIN_TYPE entry means no
            // domain change was produced, which still counts as success.
            Map<ConfigurationType, ConfigurationChange> changeConfigResultMap = configurationManagerMBean.activate();

            // check result
            ConfigurationChange configurationChange = changeConfigResultMap.get(ConfigurationType.DOMAIN_TYPE);
            if (configurationChange == null)
                return true;

            List<ConfigurationChange> childChanges = configurationChange.getChildChanges();
            // Child change results are only logged at FINE. They do not affect the return value;
            // only a ConfigurationException yields false.
            if (!childChanges.isEmpty() && logger.isLoggable(Level.FINE)) {
                for (ConfigurationChange childChange : childChanges) {
                    logger.log(childChange.getResult().toString());
                    logger.log(childChange.getDetails());
                }
            }

            return true;
        } catch (ConfigurationException e) {
            if (logger.isLoggable(JeusMessage_Deploy._55_LEVEL)) {
                logger.log(JeusMessage_Deploy._55_LEVEL, JeusMessage_Deploy._55, e);
            }
            return false;
        }
    }

    /*
     * JMX service for target server.
     */
    private ServerDeploymentServiceMBean getServerDeploymentService(String serverName) throws JeusManagementException {
        // The current server is served by the local instance without going through JMX.
        if (serverName.equals(JeusEnvironment.getCurrentServerName())) {
            return ServerDeploymentService.getInstance();
        } else {
            // These key properties identify the remote server's ServerDeploymentService MBean.
            Hashtable<String, String> table = new Hashtable<String, String>();
            table.put("j2eeType", "JeusService");
            table.put("jeusType", "ServerDeploymentService");
            table.put("J2EEServer", serverName);
            table.put("JMXManager", serverName);

            MBeanServerConnection serverConnection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(serverName);
            ObjectName objectName = JMXUtility.queryObjectNameWithTable(serverConnection, table);

            // The proxy is created without notification-broadcaster support.
            return MBeanServerInvocationHandler.newProxyInstance(serverConnection, objectName, ServerDeploymentServiceMBean.class, false);
        }
    }

    /**
     * Check if this application repository is already added.
     * @param applicationRepositoryPath String
     * @return the path of application repository if exists; null otherwise
     */
    public String hasThisApplicationRepository(String applicationRepositoryPath) {
        // Paths are compared as File objects, so a trailing separator does not matter
        // ("/repo/apps/" matches "/repo/apps"). Relative and absolute forms of the same directory
        // do not match.
        File addedAppRepositoryFile = new File(applicationRepositoryPath);

        for (String applicationRepository : applicationRepositoryList) {
            // Compare two files, instead of path names
            File appRepoFile = new File(applicationRepository);

            // Compare files
            if (appRepoFile.equals(addedAppRepositoryFile))
                return applicationRepository;
        }

        return null;
    }
}
