package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.gms.JeusGMS;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusEnvironment;
import jeus.server.JeusServerPermissions;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.ApplicationClusterTargetTypeModifyHandler;
import jeus.server.config.ApplicationPathTypeObserver;
import jeus.server.config.ApplicationServerTargetTypeModifyHandler;
import jeus.server.config.DeploymentPlanTypeObserver;
import jeus.server.config.Observer;
import jeus.server.config.ObserverFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.work.ManagedThreadPool;
import jeus.util.JeusException;
import jeus.util.ScheduledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;
import jeus.xml.binding.jeusDD.AllTargetType;
import jeus.xml.binding.jeusDD.ApplicationTargetsType;
import jeus.xml.binding.jeusDD.ClassloadingType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeploymentOptionsType;
import jeus.xml.binding.jeusDD.ServerTargetType;

/**
 * Admin server service that manages the applications of the domain.
 */
public class DomainApplicationManagementService extends JEUSService implements
		DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

	//   permissions
	private ResourcePermission appInfoPermission;
	private ResourcePermission installPermission;
	private ResourcePermission uninstallPermission;
	private ResourcePermission deployPermission;
	private ResourcePermission undeployPermission;
	private ResourcePermission distributePermission;
	private ResourcePermission startAppPermission;
	private ResourcePermission stopAppPermission;
	private ResourcePermission redeployPermission;
	private ResourcePermission addApplicationPermission;
	private ResourcePermission removeApplicationPermission;
	private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();
	private final List<String> applicationRepositoryList = new ArrayList<String>();

	private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();
	private ApplicationsStatusInDASInfo appStatusInfo;

	private static final ScheduledExecutor timer = ScheduledExecutor.getInstance();
	/**
	 * 5 * 60 * 1000 = 300000 milliseconds.
	 */
	private static final long RETRY_DEPLOY_PERIOD = 5 * 60 * 1000L; // 5 min

	private static final DomainApplicationManagementService instance = new DomainApplicationManagementService();

	private static ManagedThreadPool deployThreadPool;
	DeploymentPlanManagementService deploymentPlanManagementService = DeploymentPlanManagementService.getInstance();
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	private DomainApplicationManagementService() {
		this.setParentType(1);
		this.initializeThreadPoolForApplications();
	}

	public static DomainApplicationManagementService getInstance() {
		// Only the admin server may obtain this service. Any other server gets an
		// IllegalStateException.
		if (JeusEnvironment.currentServerContext().isAdminServer()) {
			return instance;
		} else {
			throw new IllegalStateException("DomainApplicationManagementService is DAS service.");
		}
	}

	@Override
	public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
		// The MBean is always registered for the single static instance.
		instance.createMBean(srvName, "JeusService", parent, parentKeyMap, "DomainApplicationManagementService");
	}

	@Override
	protected String initPermissionName() {
		return JeusServerPermissions.getDomainPermissionName();
	}

	@Override
	protected void makePermissions() {
		// One resource permission is created for each application administration action.
		super.makePermissions();
		this.appInfoPermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"application-info");
		this.installPermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"install-application");
		this.uninstallPermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"uninstall-application");
		this.deployPermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"deploy-application");
		this.undeployPermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"undeploy-application");
		this.redeployPermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"redeploy-application");
		this.distributePermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"distribute-application");
		this.startAppPermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"start-application");
		this.stopAppPermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"stop-application");
		this.addApplicationPermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"add-application-target");
		this.removeApplicationPermission = PermissionMaker.<ResourcePermission>makeResourcePermission(permissionName,
				"remove-application-target");
	}

	@Override
	public String getJeusType() {
		return "DomainApplicationManagementService";
	}

	@Override
	public boolean isStartOnBoot() {
		// This service always starts on boot. setStartOnBoot below has no effect.
		return true;
	}

	@Override
	public void setStartOnBoot(boolean start) {
	}

	@Override
	public String getServiceName() {
		return DomainApplicationManagementService.class.getName();
	}

	@Override
	public void startService() throws JeusException {
		// Only code running under the system code subject may start the service.
		SecurityCommonService.checkCodeSubject();

		//      LifeCycleListener 등록
		final DomainApplicationLifeCycleListener lifecycleListener = new DomainApplicationLifeCycleListener();
		final JeusGMS jeusGMS = JEUSGroupManagementService.getJeusDomainGMS();
		// The listener is registered before the applications are loaded.
		jeusGMS.registerListener(lifecycleListener);

		//      Start Service 수행
		final JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		this.applicationRepositoryList.addAll(domainDesc.getApplicationRepositoryList());
		// The order matters. The application directory is scanned first, then the repositories,
		// and readXMLDeployedApplications runs last. Its DEPLOYED status, targets and options are
		// written onto any entry already found, so the descriptor wins over the INSTALLED
		// defaults.
		initializeApplications();
		this.getApplicationsInAppRepositories();
		this.readXMLDeployedApplications();

		//      저장된 상태를 재설정함
		appStatusInfo = ApplicationsStatusInDASInfo.load();
		if (appStatusInfo != null) {
			final Map<String, DASApplicationStatus> appStatusInfoMap = appStatusInfo.getApplications();
			for (final String applicationId : appStatusInfoMap.keySet()) {
				final DeploymentInformation deploymentInformation = (DeploymentInformation) this.applications
						.get(applicationId);
				// Entries missing from the map or with no status are skipped, so a saved state
				// never creates an application by itself.
				if ((deploymentInformation == null) || (deploymentInformation.getStatus() == null)) {
					continue;
				}

				DASApplicationStatus tmpStatus = deploymentInformation.getStatus().get();

				DASApplicationStatus status = null;
				status = appStatusInfoMap.get(applicationId);
				// Only a DISTRIBUTED-to-DEPLOYED mismatch is corrected. The saved record says the
				// application was only distributed, while the descriptor just reported it as
				// deployed, so it is put back to distributed-only.
				if ((status == DASApplicationStatus.DISTRIBUTED) && (tmpStatus == DASApplicationStatus.DEPLOYED)) {
					deploymentInformation.setOnlyDistribute(true);
					deploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
				}
			}
		}
	}

	@Override
	public void stopService() throws JeusException {
		SecurityCommonService.checkCodeSubject();

		//      상태를 스토어함
		final ApplicationsStatusInDASInfo info = new ApplicationsStatusInDASInfo();
		for (final String applicationId : this.applications.keySet()) {
			final DeploymentInformation deploymentInformation = (DeploymentInformation) this.applications
					.get(applicationId);
			// Only distributed-only, DEPLOYED and RUNNING applications are stored, and RUNNING is
			// stored as DEPLOYED. Any other status is not written, so on the next start the
			// descriptor alone decides it.
			final DASApplicationStatus status = deploymentInformation.getStatus().get();
			if (deploymentInformation.isOnlyDistribute()) {
				info.addApplication(applicationId, DASApplicationStatus.DISTRIBUTED);

			} else {
				if ((status != DASApplicationStatus.DEPLOYED) && (status != DASApplicationStatus.RUNNING)) {
					continue;
				}
				info.addApplication(applicationId, DASApplicationStatus.DEPLOYED);
			}
		}
		try {
			info.store();
		} catch (IOException e) {
			// A failed store is only logged at FINE and never stops the shutdown. The next start
			// then sees no saved state or an older one.
			logger.log(Level.FINE, "exception occurred during store application state file", e);
		}
	}

	private void initializeApplications() {
		final String installRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
		final File installRepository = new File(installRepositoryPath);
		// The application directory is created on first use so the listing below has a directory
		// to read.
		if (!installRepository.exists()) {
			installRepository.mkdir();
		}

		final File files[] = installRepository.listFiles();
		for (final File installedApplication : files) {
			boolean selected = false;
			final List<File> applicationFilesForSelection = new ArrayList<File>();
			if (installedApplication.isDirectory()) {
				final String applicationId = installedApplication.getName();
				// Ids already in the map are left as they are. Only directories directly under the
				// application directory count as applications.
				DeploymentInformation deploymentInformation = applications.get(applicationId);
				if (deploymentInformation == null) {
					deploymentInformation = new DeploymentInformation();
					final File appFiles[] = installedApplication.listFiles();
					for (final File appFile : appFiles) {
						if (appFile.isDirectory()) {
							for (final File appFileVersioned : appFile.listFiles()) {
								if (!appFileVersioned.isDirectory()) {

									final String applicationName = appFileVersioned.getName();
									// Only .jar, .war, .rar and .ear files inside a version
									// subdirectory are candidates. Other files are ignored.
									if (applicationName.endsWith(".jar") || applicationName.endsWith(".war")
											|| applicationName.endsWith(".rar") || applicationName.endsWith(".ear")) {
										applicationFilesForSelection.add(appFileVersioned);
										final JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance()
												.getDomainDescriptor();
										for (final DeployedApplicationType deployedApplicationType : domainDesc
												.getDeployedApplicationList()) {
											// An archive is chosen first when the descriptor lists
											// it under the same id and the exact same absolute
											// path. Graceful redeploy support is checked on that
											// archive.
											if (deployedApplicationType.getId().equals(applicationId)
													&& deployedApplicationType.getPath()
															.equals(appFileVersioned.getAbsolutePath())) {
												deploymentInformation.setApplicationID(applicationId);
												deploymentInformation.setApplicationPath(appFileVersioned.getAbsolutePath());
												deploymentInformation.setInstalled(true);
												deploymentInformation.setAbsolutePath(false);
												deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
												deploymentInformation
														.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(appFileVersioned
																.getAbsolutePath()));
												applications.putIfAbsent(applicationId, deploymentInformation);
												selected = true;
												break;
											}
										}
										if (selected) {
											break;
										}
									}
								}
							}
							if (selected) {
								break;
							}
						} else {
							deploymentInformation.setApplicationID(applicationId);
							deploymentInformation.setApplicationPath(appFile.getAbsolutePath());
							deploymentInformation.setInstalled(true);
							deploymentInformation.setAbsolutePath(false);
							deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
							applications.putIfAbsent(applicationId, deploymentInformation);
							selected = true;
							break;
						}
					}
					// When no descriptor entry matches, the most recently modified candidate
					// archive is installed. If there are no candidates, the id is not registered
					// at all.
					if (!selected) {
						final File selectedAppFile = selectNewestVersion(applicationFilesForSelection);
						if (selectedAppFile != null) {
							deploymentInformation.setApplicationID(applicationId);
							deploymentInformation.setApplicationPath(selectedAppFile.getAbsolutePath());
							deploymentInformation.setInstalled(true);
							deploymentInformation.setAbsolutePath(false);
							deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
							deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(selectedAppFile
									.getAbsolutePath()));
							applications.putIfAbsent(applicationId, deploymentInformation);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null for an empty list. On equal lastModified times the earlier entry in the list is
	 * kept. For example, times 100, 300 and 300 select the second file.
	 */
	private File selectNewestVersion(List<File> applicationFiles) {
		if (applicationFiles.size() == 0) {
			return null;
		}
		File selectedAppFile = applicationFiles.get(0);
		for (int i = 1; i < applicationFiles.size(); i++) {
			if (selectedAppFile.lastModified() < applicationFiles.get(i).lastModified()) {
				selectedAppFile = applicationFiles.get(i);
			}
		}
		return selectedAppFile;
	}

	// 기배포 어플리케이션에 대한 정보를 얻음
	private void readXMLDeployedApplications() {
		final JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		final List<DeployedApplicationType> deployedApplicationList = domainDesc.getDeployedApplicationList();
		for (final DeployedApplicationType deployedApplicationType : deployedApplicationList) {
			//         application path, application id 설정
			final String applicationId = deployedApplicationType.getId();
			// An entry found by the directory scans is updated in place. putIfAbsent at the end
			// then keeps that same object.
			DeploymentInformation deploymentInformation = applications.get(applicationId);
			if (deploymentInformation == null) {
				deploymentInformation = new DeploymentInformation();
			}
			deploymentInformation.setApplicationID(applicationId);
			deploymentInformation.setApplicationPath(deployedApplicationType.getPath());
			deploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);
			final ApplicationDeploymentDescription deploymentDescription = new ApplicationDeploymentDescription();
			deploymentInformation.setDeploymentDescription(deploymentDescription);
			deploymentDescription.setApplicationId(applicationId);
			deploymentDescription.setDASApplicationPath(deployedApplicationType.getPath());

//         application path가 절대경로인지 여부 설정
			String applicationPath = deployedApplicationType.getPath();
			applicationPath = applicationPath.replace('/', File.separatorChar);
			String applicationHome = JeusEnvironment.currentDomain().getAppDirPath();
			applicationHome = applicationHome.replace('/', File.separatorChar);
			final File appFile = new File(applicationPath);
			// A directory path is treated as not installed. It is marked absolute unless its
			// parent directory equals a configured repository entry. File.equals compares the
			// paths as written, not their canonical forms.
			if (appFile.isDirectory()) {
				deploymentInformation.setInstalled(false);
				deploymentInformation.setAbsolutePath(true);
				for (final String appRepo : this.applicationRepositoryList) {
					final File appRepoFile = new File(appRepo);
					if (appRepoFile.equals(appFile.getParentFile())) {
						deploymentInformation.setAbsolutePath(false);
						break;
					}
				}

				//            staging 설정

				final String stagingFileName = JeusEnvironment.currentDomain().getStagingDirectoryPath()
						+ File.separator + applicationId + File.separator + "staging";
				final File stagingFile = new File(stagingFileName);
				// The staging marker file turns on staging mode even when processStaging returns
				// an error. The error is only logged.
				if (stagingFile.exists()) {
					final String errorMessage = this.processStaging(deploymentInformation, deploymentDescription);
					if (errorMessage != null) {
						logger.log(errorMessage);
					}
					deploymentDescription.setStagingMode(true);
				}
			} else {
				final File appHome = new File(applicationHome);
				String appHomeCanonicalPath = null;
				// Canonical paths resolve links and relative parts before the prefix test. If
				// resolution fails, the absolute path is used instead.
				try {
					appHomeCanonicalPath = appHome.getCanonicalPath();
				} catch (IOException ie) {
					appHomeCanonicalPath = appHome.getAbsolutePath();
				}
				String appFileCanonicalPath = null;
				try {
					appFileCanonicalPath = appFile.getCanonicalPath();
				} catch (IOException ie) {
					appFileCanonicalPath = appFile.getAbsolutePath();
				}
				// A file outside the application directory is handled like an external directory.
				// A file inside it counts as installed.
				if (!appFileCanonicalPath.startsWith(appHomeCanonicalPath)) {
					deploymentInformation.setInstalled(false);
					deploymentInformation.setAbsolutePath(true);
					for (final String appRepo : this.applicationRepositoryList) {
						final File appRepoFile = new File(appRepo);
						if (appRepoFile.equals(appFile.getParentFile())) {
							deploymentInformation.setAbsolutePath(false);
							break;
						}
					}
				} else {
					deploymentInformation.setInstalled(true);
					deploymentInformation.setAbsolutePath(false);
				}
			}
			//         application Type 설정
			deploymentDescription.setApplicationType(JeusModuleType.valueOf(deployedApplicationType.getType().name()
					.toUpperCase()));

			//         application target 설정
			final ApplicationTargetsType targetsType = deployedApplicationType.getTargets();
			// An all-target deployment ignores any server or cluster targets.
			if (targetsType.isSetAllTarget()) {
				//            AllTarget deploy된 경우
				final AllTargetType allTarget = targetsType.getAllTarget();
				deploymentDescription.setAllTarget(true);
				deploymentInformation.setAllTargetDeploy(true);

				//            virtual Host 설정
				if (allTarget.isSetVirtualHost()) {
					final String virtualHostName = allTarget.getVirtualHost().getName();
					deploymentDescription.setVirtualHostName(virtualHostName);
				}
			} else {
				//            server target설정
				if (targetsType.isSetServer()) {
					final List<ServerTargetType> serverTargetList = targetsType.getServer();
					final Set<String> serverNameList = new HashSet<String>();
					for (final ServerTargetType serverTarget : serverTargetList) {
						final String serverName = serverTarget.getName();

//                  cluster에 속한 managed server인 경우, 무시
						final String clusterName = ManagedServerManager.getClusterName(serverName);
						if (clusterName != null) {
							if (logger.isLoggable(Level.WARNING)) {
								logger.log(JeusMessage_Deploy._4_LEVEL, JeusMessage_Deploy._4, serverName,
										clusterName, applicationId);
							}
							deploymentInformation.setTodoUndeploy(true);
						} else {
							if (serverTarget.isSetVirtualHost()) {
								final String virtualHostName = serverTarget.getVirtualHost().getName();
								deploymentDescription.setVirtualHostName(virtualHostName);
							}
							serverNameList.add(serverName);
						}
					}
					// Hash sets drop duplicate names. The set may be empty when every listed
					// server was clustered.
					deploymentInformation.setServerTargets(serverNameList);
					deploymentDescription.setServerNames(serverNameList);
				}

				//            cluster target 설정
				if (targetsType.isSetCluster()) {
					final List<ServerTargetType> clusterTargetList = targetsType.getCluster();
					final Set<String> clusterNameList = new HashSet<String>();
					for (final ServerTargetType clusterTarget : clusterTargetList) {
						clusterNameList.add(clusterTarget.getName());

						if (clusterTarget.isSetVirtualHost()) {
							final String virtualHostName = clusterTarget.getVirtualHost().getName();
							deploymentDescription.setVirtualHostName(virtualHostName);
						}
					}
					deploymentInformation.setClusterTarget(clusterNameList);
					deploymentDescription.setClusterNames(clusterNameList);
				}
			}

			//         Deployment options 설정
			if (deployedApplicationType.isSetOptions()) {
				final DeploymentOptionsType deploymentOptions = deployedApplicationType.getOptions();

				//            class loading 설정
				if (deploymentOptions.isSetClassloading()) {
					// Any class-loading value other than ISOLATED or SHARED leaves the
					// description's default unchanged.
					if (deploymentOptions.getClassloading().equals(ClassloadingType.ISOLATED)) {
						deploymentDescription.setClassLoading(ClassLoading.ISOLATED);
					} else if (deploymentOptions.getClassloading().equals(ClassloadingType.SHARED)) {
						deploymentDescription.setClassLoading(ClassLoading.SHARED);
					}
				}

				//            fast deploy 설정
				if (deploymentOptions.isSetFastDeploy()) {
					deploymentDescription.setFastDeploy(deploymentOptions.getFastDeploy());
				}

				//            keep generated 설정
				if (deploymentOptions.isSetKeepGenerated()) {
					deploymentDescription.setKeepGenerated(deploymentOptions.getKeepGenerated());
				}

				if (deploymentOptions.isSetSecurityDomainName()) {
					deploymentDescription.setSecurityDomainName(deploymentOptions.getSecurityDomainName());
				}

				if (deploymentOptions.isSetAutoRedeployInterval()) {
					deploymentDescription.setAutoRedeployInterval(deploymentOptions.getAutoRedeployInterval());
					// This must run after the path has been set above, because the redeploy task
					// is given deploymentInformation's application path.
					this.setAutoRedeployTask(deploymentDescription, deploymentInformation.getApplicationPath(),
							deploymentInformation);
				}
				
				if (deploymentOptions.isSetPlan()) {
					deploymentDescription.setDeploymentPlanName(deploymentOptions.getPlan());
					informDeploymentPlanApplied(deploymentDescription);
				}

				if (deploymentOptions.isSetContextPath()) {
					deploymentDescription.setContextPath(deploymentOptions.getContextPath());
				}
			}

			deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(deployedApplicationType
					.getPath()));

			// Four domain configuration observers are registered for each deployed application.
			// They cover its path, deployment plan, server targets and cluster targets.
			ConfigurationManagerAgentService.addDomainListener(new ApplicationPathTypeObserver(applicationId));
			ConfigurationManagerAgentService.addDomainListener(new DeploymentPlanTypeObserver(applicationId));

			Observer serverTargetObserver = ObserverFactory.getObserver(new ApplicationServerTargetTypeModifyHandler(
					applicationId));
			ConfigurationManagerAgentService.addDomainListener(serverTargetObserver);
			Observer clusterTargetObserver = ObserverFactory.getObserver(new ApplicationClusterTargetTypeModifyHandler(
					applicationId));
			ConfigurationManagerAgentService.addDomainListener(clusterTargetObserver);

			applications.putIfAbsent(applicationId, deploymentInformation);
		}
	}

	// Clears the application state of a server that leaves the domain group
	private class DomainApplicationLifeCycleListener implements MembershipListener {

		@Override
		public String getComponentName() {
			return "DomainApplication";
		}

		@Override
		public boolean ignoreLoopback() {
			// Returning false keeps notifications from the local member as well.
			return false;
		}

		@Override
		public void processJoin(JoinNotification notification) {
		}

		@Override
		public void processPlannedShutdown(PlannedShutdownNotification notification) {
			// Planned shutdowns and failures are handled the same way: the leaving server's
			// application state is cleared.
			DomainApplicationManagementService.this.clearApplicationStateInServer(notification.getMemberToken());
		}

		@Override
		public void processFailure(FailureNotification notification) {
			DomainApplicationManagementService.this.clearApplicationStateInServer(notification.getMemberToken());
		}
	}
}
