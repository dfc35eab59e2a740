/*
 * Keeps the admin server's registry of domain applications in one map keyed by application id,
 * filled at start from the domain application directory, the application repositories and the
 * domain descriptor, and drives install, distribute, start, stop, redeploy, undeploy, target
 * changes and uninstall against it. Each operation compare-and-sets the entry's
 * DASApplicationStatus to a transitional value, and every exit either restores the old value or
 * advances it. Work on managed servers runs as DeployToServerTask jobs in a shared pool joined by
 * a CountDownLatch, with per-server outcomes in DeploymentResult tables. Persistent changes go
 * into the ConfigurationManager's editing domain copy under its lock and are activated by
 * updateToXML.
 */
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
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import javax.enterprise.deploy.shared.ModuleType;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessageBundles;
import jeus.util.xmlrule.InvalidRuleException;
import jeus.xml.util.JeusDDVersionEndurer;
import java.io.FileInputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import jeus.deploy.DeploymentResult;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.server.util.ServerUtil;
import java.util.concurrent.CountDownLatch;
import jeus.deploy.DeployToServerTask;
import jeus.util.properties.JeusAppProperties;
import static jeus.util.message.JeusMessage_Deploy.*;
import jeus.server.exceptions.DeploymentPlanManagementException;
import jeus.util.file.ZipUtility;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import javax.xml.bind.JAXBException;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.management.JeusManagementException;
import jeus.server.admin.ManagedServerState;
import jeus.xml.binding.BindingHelper;
import jeus.xml.binding.j2ee.ApplicationType;
import jeus.server.work.WorkItem;
import jeus.server.config.util.QueryFactory;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;
import java.util.Map.Entry;
import jeus.deploy.JeusRedeploymentException;
import java.util.concurrent.atomic.AtomicReference;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.VirtualHostTargetType;
import java.util.Hashtable;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import jeus.deploy.ApplicationAlreadyExistsException;
import jeus.deploy.util.AutoRedeployTask;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ApplicationTypeType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import jeus.deploy.ApplicationFileInfo;
import jeus.deploy.JeusDeploymentException;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.util.ScheduleTask;

/**
 * Admin server service that manages the applications of the domain.
 */
public class DomainApplicationManagementService extends JEUSService implements
		DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

	//   permissions
	private ResourcePermission appInfoPermission;
	/**
	 * Each permission field is built in makePermissions from the domain permission name plus an
	 * action string. Public operations check the matching one first, so a caller without it gets a
	 * runtime exception before any application state is read or changed. getApplicationInfo is the
	 * only method that falls back from one permission to others.
	 */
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
	/**
	 * Registry of every application the admin server knows, keyed by application id. Entries are
	 * added with putIfAbsent, so when two threads register the same id the first entry wins and
	 * later callers reuse it. The same DeploymentInformation object is shared by all operations
	 * and is mutated in place. Entries leave the map on uninstall, on a failed first install, on
	 * undeploy or target removal of absolute-path applications, and when getApplications finds
	 * they can no longer be resolved.
	 */
	private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();
	/**
	 * Paths of directories whose direct children are treated as installable applications, compared
	 * with File.equals rather than as strings. Filled from the domain descriptor in startService
	 * and by addApplicationsOfRepository, and shrunk by removeApplicationsOfRepository. It is a
	 * plain ArrayList and is read on every getApplication call through
	 * getApplicationsInAppRepositories.
	 */
	private final List<String> applicationRepositoryList = new ArrayList<String>();

	/**
	 * Source of the editing domain configuration; every persistent change goes through its
	 * tryLock, getEditingDomainType, saveDomainType and activate, in that order.
	 */
	private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();
	/**
	 * Statuses persisted by the previous stopService, loaded again in startService. It stays null
	 * when load returns null, so every use checks for null before removing an application from it.
	 */
	private ApplicationsStatusInDASInfo appStatusInfo;

	/**
	 * Shared scheduler for auto-redeploy tasks and the cluster retry task. Tasks scheduled on it
	 * keep running until cancelled through their own cancel method.
	 */
	private static final ScheduledExecutor timer = ScheduledExecutor.getInstance();
	/**
	 * 5 * 60 * 1000 = 300000; setRetryToDeployApplication schedules its retry task with the same
	 * value written as a literal.
	 */
	private static final long RETRY_DEPLOY_PERIOD = 5 * 60 * 1000L; // 5 min

	/**
	 * Created eagerly during class initialisation, so the constructor and with it the deploy
	 * thread pool run exactly once per class loader. getInstance hands it out only on the admin
	 * server.
	 */
	private static final DomainApplicationManagementService instance = new DomainApplicationManagementService();

	/**
	 * One pool shared by every operation; each DeployToServerTask scheduled on it counts down the
	 * latch the caller waits on. It is static and created by the first constructor call.
	 */
	private static ManagedThreadPool deployThreadPool;
	/**
	 * Plan bookkeeping is kept in step with applications: a plan is registered as applied when an
	 * application using it is first distributed or read from the descriptor, and unregistered on
	 * redeploy to another plan or on undeploy.
	 */
	DeploymentPlanManagementService deploymentPlanManagementService = DeploymentPlanManagementService.getInstance();
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	/**
	 * Private so that the eagerly created instance is the only one. The constructor also creates
	 * the shared deploy pool, which must exist before any operation schedules a
	 * DeployToServerTask.
	 */
	private DomainApplicationManagementService() {
		this.setParentType(1);
		this.initializeThreadPoolForApplications();
	}

	/**
	 * Every caller must be on the admin server; on any other server this throws
	 * IllegalStateException instead of returning the singleton, so code that may run on a managed
	 * server has to check isAdminServer first.
	 */
	public static DomainApplicationManagementService getInstance() {
		if (JeusEnvironment.currentServerContext().isAdminServer()) {
			return instance;
		} else {
			throw new IllegalStateException("DomainApplicationManagementService is DAS service.");
		}
	}

	@Override
	public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
		instance.createMBean(srvName, "JeusService", parent, DomainApplicationManagementServiceMBean.parentKeyMap, "DomainApplicationManagementService");
	}

	@Override
	protected String initPermissionName() {
		// All permissions of this service are scoped under the domain permission name rather than
		// a per-server one.
		return JeusServerPermissions.getDomainPermissionName();
	}

	@Override
	protected void makePermissions() {
		// The inherited permissions are built first; each line below then pairs the inherited
		// permissionName with one action string. Adding an operation means adding a field here and
		// checking it at the start of the operation.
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
		// Startup order matters: the listener is registered first so server failures are seen from
		// now on, then the repository list is filled, then the application directory, repositories
		// and descriptor are read, and only then are persisted statuses reapplied on top of what
		// those scans produced.
		SecurityCommonService.checkCodeSubject();

		//      LifeCycleListener 등록
		final DomainApplicationLifeCycleListener lifecycleListener = new DomainApplicationLifeCycleListener();
		final JeusGMS jeusGMS = JEUSGroupManagementService.getJeusDomainGMS();
		jeusGMS.registerListener(lifecycleListener);

		//      Start Service 수행
		final JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		// Must be filled before the two scans below, since getApplicationsInAppRepositories walks
		// this list and readXMLDeployedApplications compares application parents with it to decide
		// relative versus absolute paths.
		this.applicationRepositoryList.addAll(domainDesc.getApplicationRepositoryList());
		initializeApplications();
		// The returned map is discarded; the call is made only for its side effect of registering
		// repository applications as INSTALLED before the descriptor is read.
		this.getApplicationsInAppRepositories();
		// Runs last among the scans, so descriptor entries overwrite the INSTALLED status set by
		// the directory scans with DEPLOYED on the same DeploymentInformation objects.
		this.readXMLDeployedApplications();

		//      저장된 상태를 재설정함
		appStatusInfo = ApplicationsStatusInDASInfo.load();
		// A null result means nothing was stored, and every application keeps the status the scans
		// gave it.
		if (appStatusInfo != null) {
			final Map<String, DASApplicationStatus> appStatusInfoMap = appStatusInfo.getApplications();
			for (final String applicationId : appStatusInfoMap.keySet()) {
				final DeploymentInformation deploymentInformation = this.applications
						.get(applicationId);
				// Stored ids that no scan registered, or entries without a status holder, are
				// skipped rather than recreated.
				if ((deploymentInformation == null) || (deploymentInformation.getStatus() == null)) {
					continue;
				}

				DASApplicationStatus tmpStatus = deploymentInformation.getStatus().get();

				DASApplicationStatus status = null;
				status = appStatusInfoMap.get(applicationId);
				// Only one correction is applied: an application the descriptor marks DEPLOYED but
				// which was stored as DISTRIBUTED is demoted to distribute-only. For example
				// stored DISTRIBUTED over scanned DEPLOYED gives DISTRIBUTED with onlyDistribute
				// set; stored DEPLOYED leaves it unchanged.
				if ((status == DASApplicationStatus.DISTRIBUTED) && (tmpStatus == DASApplicationStatus.DEPLOYED)) {
					deploymentInformation.setOnlyDistribute(true);
					deploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
				}
			}
		}
	}

	@Override
	public void stopService() throws JeusException {
		// Snapshots the statuses that startService will later read back: distribute-only
		// applications as DISTRIBUTED, DEPLOYED or RUNNING ones as DEPLOYED, and every other
		// status not at all, so INSTALLED or transitional applications come back from the scans
		// alone.
		SecurityCommonService.checkCodeSubject();

		//      상태를 스토어함
		final ApplicationsStatusInDASInfo info = new ApplicationsStatusInDASInfo();
		for (final String applicationId : this.applications.keySet()) {
			final DeploymentInformation deploymentInformation = this.applications
					.get(applicationId);
			final DASApplicationStatus status = deploymentInformation.getStatus().get();
			// The distribute-only flag is checked before the status, so an application flagged
			// distribute-only is stored as DISTRIBUTED even when its status reads RUNNING.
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
			// A failed store is only logged at FINE; shutdown continues and the next start
			// restores fewer statuses.
			info.store();
		} catch (IOException e) {
			logger.log(Level.FINE, "exception occurred during store application state file", e);
		}
	}

	private void initializeApplications() {
		// Registers applications already copied into the domain application directory. Each
		// subdirectory name is taken as the application id, and its content is either one file
		// directly inside it or versioned subdirectories holding archives, as install writes them
		// with and without graceful redeploy.
		final String installRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
		final File installRepository = new File(installRepositoryPath);
		// The directory is created when missing so listFiles below has a directory to list.
		if (!installRepository.exists()) {
			installRepository.mkdir();
		}

		final File files[] = installRepository.listFiles();
		for (final File installedApplication : files) {
			boolean selected = false;
			final List<File> applicationFilesForSelection = new ArrayList<File>();
			if (installedApplication.isDirectory()) {
				final String applicationId = installedApplication.getName();
				DeploymentInformation deploymentInformation = applications.get(applicationId);
				// Ids already registered are left untouched; only unknown ids get a new entry.
				if (deploymentInformation == null) {
					deploymentInformation = new DeploymentInformation();
					final File appFiles[] = installedApplication.listFiles();
					for (final File appFile : appFiles) {
						if (appFile.isDirectory()) {
							// Versioned layout: each subdirectory holds one or more archives; only
							// names ending in .jar, .war, .rar or .ear are candidates for
							// selection.
							for (final File appFileVersioned : appFile.listFiles()) {
								if (!appFileVersioned.isDirectory()) {

									final String applicationName = appFileVersioned.getName();
									if (applicationName.endsWith(".jar") || applicationName.endsWith(".war")
											|| applicationName.endsWith(".rar") || applicationName.endsWith(".ear")) {
										applicationFilesForSelection.add(appFileVersioned);
										final JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance()
												.getDomainDescriptor();
										for (final DeployedApplicationType deployedApplicationType : domainDesc
												.getDeployedApplicationList()) {
											// A versioned archive is chosen outright when the
											// descriptor has an entry whose id matches and whose
											// path equals the archive's absolute path exactly, so
											// the version the domain last deployed wins over newer
											// files.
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
										// The two breaks leave the inner and then the outer loop
										// as soon as a descriptor match is found, so later
										// versions are not inspected.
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
							// A plain file directly under the id directory is taken at once,
							// whatever its extension, and the scan of that application stops.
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
					// When no versioned archive matched the descriptor, the newest candidate by
					// modification time is used; an empty candidate list leaves the application
					// unregistered.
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

	private File selectNewestVersion(List<File> applicationFiles) {
		// Picks the file with the largest lastModified. With times 1000, 3000 and 2000 the second
		// file is returned; because the comparison is strict, on equal times the earlier list
		// element is kept. An empty list returns null.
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
		// Turns each deployed-application entry of the domain descriptor into a DEPLOYED entry
		// with a fresh ApplicationDeploymentDescription, deciding installed versus absolute path,
		// staging, type, targets and options, and registering the per-application configuration
		// observers.
		final JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		final List<DeployedApplicationType> deployedApplicationList = domainDesc.getDeployedApplicationList();
		for (final DeployedApplicationType deployedApplicationType : deployedApplicationList) {
			//         application path, application id 설정
			final String applicationId = deployedApplicationType.getId();
			// An entry found by the earlier directory scans is reused, so its installed flags are
			// overwritten below rather than duplicated.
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
			// Separators are normalised so paths written with forward slashes compare correctly on
			// platforms that use another separator.
			applicationPath = applicationPath.replace('/', File.separatorChar);
			String applicationHome = JeusEnvironment.currentDomain().getAppDirPath();
			applicationHome = applicationHome.replace('/', File.separatorChar);
			final File appFile = new File(applicationPath);
			// A directory application is never treated as installed. It counts as absolute unless
			// its parent directory is one of the registered repositories.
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
				if (stagingFile.exists()) {
					// A staging failure is only logged; the description is still marked as staging
					// mode and startup continues.
					final String errorMessage = this.processStaging(deploymentInformation, deploymentDescription);
					if (errorMessage != null) {
						logger.log(errorMessage);
					}
					deploymentDescription.setStagingMode(true);
				}
			} else {
				// A file inside the domain application directory is installed and relative;
				// anything outside is absolute unless its parent is a repository. Canonical paths
				// are compared, falling back to absolute paths when canonicalisation fails.
				final File appHome = new File(applicationHome);
				String appHomeCanonicalPath = null;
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
				// Prefix test on canonical paths: with app home /d/apps, /d/apps/a1/a1.war counts
				// as inside and /opt/x.war as outside.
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
			// All-target entries ignore server and cluster lists; only the virtual host of the
			// all-target element is read.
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
							// The description holds one virtual host name, so when targets name
							// different hosts the last one read wins.
							if (serverTarget.isSetVirtualHost()) {
								final String virtualHostName = serverTarget.getVirtualHost().getName();
								deploymentDescription.setVirtualHostName(virtualHostName);
							}
							serverNameList.add(serverName);
						}
					}
					// The same set object is given to both the DeploymentInformation and the
					// description, so later changes through either are seen by both.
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
					// Only ISOLATED and SHARED are mapped; any other classloading value leaves the
					// description's default in place.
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
					// An auto-redeploy task is scheduled at startup when an interval is
					// configured, using the path set above.
					this.setAutoRedeployTask(deploymentDescription, deploymentInformation.getApplicationPath(),
							deploymentInformation);
				}
				
				if (deploymentOptions.isSetPlan()) {
					deploymentDescription.setDeploymentPlanName(deploymentOptions.getPlan());
					// The plan is registered as applied to this application so plan bookkeeping
					// matches the descriptor after restart.
					informDeploymentPlanApplied(deploymentDescription);
				}

				if (deploymentOptions.isSetContextPath()) {
					deploymentDescription.setContextPath(deploymentOptions.getContextPath());
				}
			}

			// Graceful support is read from the archive manifest at the descriptor path.
			deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(deployedApplicationType
					.getPath()));

			// Four observers per application follow configuration edits to its path, plan, server
			// targets and cluster targets; undeploy and full target removal remove the same four.
			ConfigurationManagerAgentService.addDomainListener(new ApplicationPathTypeObserver(applicationId));
			ConfigurationManagerAgentService.addDomainListener(new DeploymentPlanTypeObserver(applicationId));

			Observer serverTargetObserver = ObserverFactory.getObserver(new ApplicationServerTargetTypeModifyHandler(
					applicationId));
			ConfigurationManagerAgentService.addDomainListener(serverTargetObserver);
			Observer clusterTargetObserver = ObserverFactory.getObserver(new ApplicationClusterTargetTypeModifyHandler(
					applicationId));
			ConfigurationManagerAgentService.addDomainListener(clusterTargetObserver);

			// When the entry already existed it was mutated in place above, so putIfAbsent only
			// matters for new entries.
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
			return false;
		}

		@Override
		public void processJoin(JoinNotification notification) {
		}

		@Override
		public void processPlannedShutdown(PlannedShutdownNotification notification) {
			// Planned shutdown and failure both drop the member's per-server application states,
			// so getApplication stops counting that server as running or distributed; a join
			// leaves the map unchanged.
			DomainApplicationManagementService.this.clearApplicationStateInServer(notification.getMemberToken());
		}

		@Override
		public void processFailure(FailureNotification notification) {
			DomainApplicationManagementService.this.clearApplicationStateInServer(notification.getMemberToken());
		}
	}


	/**
	 * Scans every registered repository and returns an unmodifiable map of the applications found
	 * there, registering unknown ones as INSTALLED, not installed and relative. Callers use the
	 * result mostly for containsKey, to tell repository applications apart, and getApplication
	 * calls it first so files dropped into a repository appear on the next query.
	 */
	private Map<String, DeploymentInformation> getApplicationsInAppRepositories() {
		Map<String, DeploymentInformation> applicationsInAppRepository = new ConcurrentHashMap<String, DeploymentInformation>();
		for (String applicationRepository : applicationRepositoryList) {
			File appRepo = new File(applicationRepository);

			// Relative and missing repository paths are skipped silently rather than resolved
			// against the working directory.
			if (!appRepo.isAbsolute())
				continue;
			if (!appRepo.isDirectory())
				continue;

			// This object is the FilenameFilter, so only subdirectories and files with the four
			// archive suffixes are listed.
			File[] installAppList = appRepo.listFiles(this);

			for (File app : installAppList) {
				String appId = app.getName();
				DeploymentInformation deploymentInformation = applications.get(appId);
				if (deploymentInformation == null) {
					deploymentInformation = new DeploymentInformation();
					deploymentInformation.setApplicationID(appId);
					deploymentInformation.setApplicationPath(app.getAbsolutePath());
					deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
					deploymentInformation.setInstalled(false);
					deploymentInformation.setAbsolutePath(false);

					applicationsInAppRepository.put(appId, deploymentInformation);
					boolean hasGracefulRedeploySupport = checkGracefulRedeploymentSupport(
							app.getAbsolutePath()
					);
					deploymentInformation.setSupportGracefulRedeploy(hasGracefulRedeploySupport);
					applications.putIfAbsent(appId, deploymentInformation);
				} else {
					// An id already registered from another location is reported with both paths
					// and left out of the result, so the first registered path keeps the id.
					if (!app.getAbsolutePath().equals(deploymentInformation.getApplicationPath())) {
						if (logger.isLoggable(JeusMessage_Deploy._5_LEVEL))
							logger.log(JeusMessage_Deploy._5_LEVEL, JeusMessage_Deploy._5, appId,
									deploymentInformation.getApplicationPath(), app.getAbsolutePath());
					} else {
						// An id registered from this same path is included, so repeated scans keep
						// returning it.
						applicationsInAppRepository.put(appId, deploymentInformation);
					}
				}
			}
		}

		return Collections.unmodifiableMap(applicationsInAppRepository);
	}

	@Override
	public boolean accept(File dir, String name) {
		// Subdirectories pass whatever their name; files pass only with a lower-case .war, .rar,
		// .jar or .ear suffix, since endsWith is case-sensitive, so "APP.WAR" is rejected.
		return new File(dir, name).isDirectory() || name.endsWith(".war") || name.endsWith(".rar")
				|| name.endsWith(".jar") || name.endsWith(".ear");
	}

	@Override
	public DeploymentInformation getApplicationInfo(String applicationId, boolean install) {
		// Read access falls back in two steps: without application-info permission the caller may
		// still read with install permission when install is true or redeploy permission
		// otherwise. If the fallback also fails, the original runtime exception is rethrown, not
		// the second one.
		try {
			SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
		} catch (RuntimeException runtimeException) {
			try {
				if (install)
					SecurityCommonService.checkPermission(installPermission);
				else
					SecurityCommonService.checkPermission(redeployPermission);
			} catch (Exception ex) {
				throw runtimeException;
			}
		}

		// Unlike getApplication, no repository rescan or status refresh is done; the stored entry
		// is returned as is, or null.
		return applications.get(applicationId);
	}

	/**
	 * Gets the <code>DeploymentInformation</code> of the specified application.
	 *
	 * @param applicationId
	 *            the applicationID.
	 * @param detailOption
	 *            whether the running servers are collected.
	 * @return the deployment information of the application, or null if it is unknown.
	 *         The running servers are filled in only when detailOption is set.
	 */
	@Override
	public DeploymentInformation getApplication(String applicationId, boolean detailOption) {
		// Public reads always rescan the repositories first.
		return getApplication(applicationId, detailOption, false);
	}

	/**
	 * Recomputes the entry's status from the per-server states reported by managed servers and
	 * returns it, or null when the application is no longer usable. Almost every operation calls
	 * this first, so it doubles as the status refresh step, and it mutates the shared entry.
	 */
	private DeploymentInformation getApplication(String appId, boolean detailOption, boolean appRepoInitialized) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		// getApplications passes true after doing one scan itself, so a listing does not rescan
		// once per application.
		if (!appRepoInitialized)
			getApplicationsInAppRepositories();

		DeploymentInformation deploymentInformation = applications.get(appId);

		if (deploymentInformation == null)
			return null;

		// The running-server set is reset on every call, so a caller that did not ask for details
		// sees an empty set even after an earlier detailed call.
		deploymentInformation.setRunningServers(new HashSet<String>());

		DASApplicationStatus previousStatus = deploymentInformation.getStatus().get();

		// An application whose file lives outside the domain directory is dropped when its path is
		// empty, or when the file is gone and it was only INSTALLED; a missing file of a
		// distributed or deployed application is only logged.
		if (!deploymentInformation.isInstalled()) {
			String applicationPath = deploymentInformation.getApplicationPath();
			if (applicationPath == null || applicationPath.isEmpty()) {
				return null;
			} else {
				File appFile = new File(applicationPath);
				if (!appFile.exists()) {
					if (previousStatus == DASApplicationStatus.INSTALLED) {
						return null;
					}
					if (logger.isLoggable(JeusMessage_Deploy._9_LEVEL)) {
						logger.log(JeusMessage_Deploy._9_LEVEL, JeusMessage_Deploy._9, appId);
					}
				}
			}

		}

		if (deploymentInformation.isTodoUndeploy()) {
			if (logger.isLoggable(JeusMessage_Deploy._6_LEVEL))
				logger.log(JeusMessage_Deploy._6_LEVEL, JeusMessage_Deploy._6, appId);
		}

		// Distribute-only applications always report DISTRIBUTED; without details the server walk
		// below is skipped.
		if (deploymentInformation.isOnlyDistribute()) {
			deploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
			if (detailOption == false)
				return deploymentInformation;
		}

		// Only DEPLOYED, DISTRIBUTED and RUNNING are refined; other statuses, including every
		// transitional one, are returned unchanged.
		if (previousStatus == DASApplicationStatus.DEPLOYED || previousStatus == DASApplicationStatus.DISTRIBUTED
				|| previousStatus == DASApplicationStatus.RUNNING) {
			List<String> targetServers = getTargetServers(deploymentInformation);
			Map<String, ApplicationState> appStateInServerMap = deploymentInformation.getAppStateInServers();

			Set<String> runningservers = new HashSet<String>();
			for (String targetServer : targetServers) {
				// Servers whose service is not up are never counted, whatever state they last
				// reported.
				if (!ManagedServerManager.isServiceUp(targetServer))
					continue;

				// For distribute-only applications any reachable target counts as holding the
				// application.
				if (deploymentInformation.isOnlyDistribute()) {
					runningservers.add(targetServer);
					continue;
				}

				ApplicationState appStateInServer = appStateInServerMap.get(targetServer);
				// A server that reported nothing or only INSTALLED does not count.
				if (appStateInServer == null || appStateInServer == ApplicationState.INSTALLED) {
					continue;
				} else if (appStateInServer == ApplicationState.RUNNING) {
					// A RUNNING report counts only while the server itself is running; then the
					// whole application is RUNNING.
					if (!ManagedServerManager.isRunning(targetServer))
						continue;

					deploymentInformation.setStatus(DASApplicationStatus.RUNNING);
					runningservers.add(targetServer);

					// Without details the first running server settles the status, so the walk
					// stops there.
					if (detailOption == false)
						break;
				} else if (appStateInServer == ApplicationState.DISTRIBUTED) {
					// A DISTRIBUTED report counts on a running server or a standby one.
					if (!ManagedServerManager.isRunning(targetServer) && !ManagedServerManager.getServerState(targetServer).isStandby()) {
						continue;
					}

					// If the first counted server only holds the application distributed and the
					// previous status was RUNNING, the status drops to DISTRIBUTED; a later
					// RUNNING server sets it back. For example s1 DISTRIBUTED then s2 RUNNING ends
					// as RUNNING.
					if (runningservers.isEmpty()) {
						if (previousStatus == DASApplicationStatus.RUNNING) {
							deploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
						}
					}
					runningservers.add(targetServer);
				}
			}

			// A RUNNING application with no counted server falls back to DEPLOYED; for example
			// when its only target reported RUNNING but is no longer running.
			if (runningservers.isEmpty()) {
				if (previousStatus == DASApplicationStatus.RUNNING) {
					deploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);
				}
			}

			if (detailOption)
				deploymentInformation.setRunningServers(runningservers);
		}

		return deploymentInformation;
	}

	/**
	 * Gets the <code>DeploymentInformation</code> of all applications.
	 * Applications that are no longer available are removed.
	 *
	 * @return the collection of deployment information.
	 */
	@Override
	public Collection<DeploymentInformation> getApplications() {
		// Lists every refreshed entry and removes from the registry the ids whose refresh returned
		// null; removal happens after the loop, once all ids have been visited.
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		getApplicationsInAppRepositories();

		List<String> removeAppList = new ArrayList<String>();

		Collection<DeploymentInformation> results = new ArrayList<DeploymentInformation>();
		for (String applicationId : applications.keySet()) {
			DeploymentInformation deploymentInformation = getApplication(applicationId, false, true);
			if (deploymentInformation != null) {
				results.add(deploymentInformation);
			} else {
				removeAppList.add(applicationId);
			}
		}

		for (String removeAppId : removeAppList) {
			applications.remove(removeAppId);
		}

		return results;
	}

	@Override
	public Collection<DeployedApplicationInformation> getDetailedApplicationInformation(ApplicationDeploymentDescription options) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		ServerDeploymentServiceMBean serverDeploymentServiceMBean = null;
		DeploymentInformation deploymentInformation = null;
		String applicationId = options.getApplicationId();

		// With an id, applications that are only INSTALLED or DEPLOYED return an empty list at
		// once, since no server is counted as running or holding them.
		if (applicationId != null && !applicationId.isEmpty()) {
			deploymentInformation = getApplication(applicationId, true);

			if (deploymentInformation == null) {
				return Collections.emptyList();
			}

			DASApplicationStatus status = deploymentInformation.getStatus().get();

			if ((status == DASApplicationStatus.INSTALLED) || (status == DASApplicationStatus.DEPLOYED)) {
				return Collections.emptyList();
			}
		}

		Set<String> set = options.getServerNames();

		Iterator<String> iterator = set.iterator();
		// When several server names are given only the first one from the set's iterator is
		// queried.
		String serverName = iterator.hasNext() ? iterator.next() : null;

		// Without server names the first target server of the application is used; without an id
		// as well, the result is empty.
		if (options.getServerNames().isEmpty()) {
			if (applicationId == null) {
				return Collections.emptyList();
			}

			List<String> targetServers = getTargetServers(deploymentInformation);
			if (targetServers.isEmpty()) {
				return Collections.emptyList();
			}
			serverName = targetServers.get(0);
		}

		// A server whose service is down is logged and yields an empty list instead of a remote
		// call.
		if (!ManagedServerManager.isServiceUp(serverName)) {
			if (logger.isLoggable(JeusMessage_Deploy._8_LEVEL)) {
				logger.log(JeusMessage_Deploy._8_LEVEL, JeusMessage_Deploy._8, serverName);
			}

			return Collections.emptyList();
		}

		try {
			serverDeploymentServiceMBean = getServerDeploymentService(serverName);
		} catch (Exception e) {
			logger.log(Level.FINE, "exception occurred during get ServerDeploymentService", e);
			return Collections.emptyList();
		}

		Collection<DeployedApplicationInformation> deployedAppInfoInServer = serverDeploymentServiceMBean
				.getApplicationInformations(options);

		for (Iterator<DeployedApplicationInformation> it = deployedAppInfoInServer.iterator(); it.hasNext(); ) {
			DeployedApplicationInformation deployedAppInfo = it.next();

			deploymentInformation = applications.get(
					deployedAppInfo.getDeploymentDescription().getApplicationId());

			if (deploymentInformation != null) {
				Map<String, ApplicationState> appStateInServersMap = deploymentInformation.getAppStateInServers();

				ApplicationState appStateInServer = deployedAppInfo.getApplicationState();

				if ((appStateInServer != ApplicationState.DISTRIBUTED) && (appStateInServer != ApplicationState.RUNNING))
					continue;

				// Only DISTRIBUTED and RUNNING reports are written back, so this query can promote
				// a server's recorded state but never clear it.
				appStateInServersMap.put(serverName, appStateInServer);
			}
		}

		return deployedAppInfoInServer;
	}

	/**
	 * Rewrites the JEUS runtime descriptors of an application into the current format with
	 * JeusDDVersionEndurer. An archive is extracted into a "src" directory beside it, updated
	 * there and packed back under its original name; a directory is first copied to
	 * "<name>.original" and updated in place. Returns a message on any failure, or null on
	 * success.
	 */
	private String upgradeApplicationDD(String appId, String appPath) throws IOException {
		AbstractArchive appArchive = null;
		try {
			// The archive is opened on the original path; appPath is changed below to the
			// extraction directory for archives, so all descriptor paths point into the extracted
			// tree.
			appArchive = ArchiveHelper.openArchive(appPath);

			File appFile = new File(appPath);
			String appParent = appFile.getParent();
			FileArchive tempArchive = (FileArchive) FileArchiveFactory.createArchiveStatic(appParent);

			if (appArchive instanceof InputJarArchive) {
				InputJarArchive inputJarArchive = (InputJarArchive) appArchive;
				// For /u/shop.war the extraction directory is /u/src; a leftover src entry from an
				// earlier run is deleted before extracting.
				appPath = appParent + File.separator + "src";
				if (tempArchive.contains("src")) {
					tempArchive.deleteEntry("src");
				}
				inputJarArchive.extractArchive(tempArchive, appPath);
			} else {
				FileUtils.copy(appPath, appParent + File.separator + appFile.getName() + ".original");
			}

			ModuleType type = null;
			try {
				// Module type comes from the archive content; an unreadable archive or an unknown
				// type ends the upgrade with a message.
				type = ModuleTypeResolver.getModuleType(appArchive);
			} catch (IOException ioe) {
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._178);
			}

			if (type == null) {
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._179);
			}

			if (type == ModuleType.EAR) {
				// For an EAR the top-level runtime descriptor is upgraded in place, with
				// deploy.properties beside it as the third argument.
				if (appArchive.contains("META-INF/jeus-application-dd.xml")) {
					try {
						JeusDDVersionEndurer.updateJeusDD(
								appPath + File.separator + "META-INF/jeus-application-dd.xml",
								appPath + File.separator + "META-INF/jeus-application-dd.xml",
								appPath + File.separator + "deploy.properties");
					} catch (InvalidRuleException ire) {
						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, "exception occurred during upgrade application deployment description", ire);

						return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, new Object[] {
								"jeus-application-dd.xml", appId
						}
						);
					}
				}

				File rootFile = new File(appPath);
				// Each accepted entry of the EAR root is treated as a candidate module, except
				// META-INF and lib.
				File[] files = rootFile.listFiles(this);

				for (File file : files) {
					String fileName = file.getName();

					if (fileName.equals("META-INF") || fileName.equals("lib")) {
						continue;
					}

					AbstractArchive moduleArchive = ArchiveHelper.openArchive(file.getAbsolutePath());
					ModuleType typeInEar = ModuleTypeResolver.getModuleType(moduleArchive);

					if (typeInEar != null) {
						String modulePath = appPath + File.separator + fileName;

						if (moduleArchive instanceof InputJarArchive) {
							FileArchive appRootArchive = (FileArchive) ArchiveHelper.openArchive(appPath);

							// A jar module is extracted into a directory named by its file name up
							// to the first dot, for example "web.war" into "web", and reopened
							// from there.
							modulePath = appPath + File.separator + fileName.substring(0, fileName.indexOf("."));

							((InputJarArchive) moduleArchive).extractArchive(appRootArchive,
									fileName.substring(0, fileName.indexOf(".")));
							moduleArchive.close();
							appRootArchive.close();

							moduleArchive = ArchiveHelper.openArchive(modulePath);
						}

						if (typeInEar == ModuleType.WAR) {
							if (moduleArchive.contains("WEB-INF/jeus-web-dd.xml")) {
								try {
									// Embedded module descriptors are upgraded with an empty third
									// argument, unlike the top-level call.
									JeusDDVersionEndurer.updateJeusDD(
											modulePath + File.separator + "WEB-INF/jeus-web-dd.xml",
											modulePath + File.separator + "WEB-INF/jeus-web-dd.xml", "");
								} catch (InvalidRuleException ire) {
									if (logger.isLoggable(Level.FINE))
										logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", ire);

									moduleArchive.close();
									return JeusMessageBundles.getMessage(JeusMessage_Deploy._342,
											new Object[] {
													"jeus-web-dd.xml", appId
											}
									);
								}
							}

						} else if (typeInEar == ModuleType.EJB) {
							if (moduleArchive.contains("META-INF/jeus-ejb-dd.xml")) {
								try {
									JeusDDVersionEndurer.updateJeusDD(
											modulePath + File.separator + "META-INF/jeus-ejb-dd.xml",
											modulePath + File.separator + "META-INF/jeus-ejb-dd.xml", "");
								} catch (InvalidRuleException ire) {
									if (logger.isLoggable(Level.FINE))
										logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", ire);

									moduleArchive.close();
									return JeusMessageBundles.getMessage(JeusMessage_Deploy._342,
											new Object[] {
													"jeus-ejb-dd.xml", appId
											}
									);
								}
							}

						}

						moduleArchive.close();

						// A module that was a file is packed again from its extracted directory
						// under its original name in its parent directory.
						if (!file.isDirectory()) {
							FileArchive fileArchive = (FileArchive) ArchiveHelper.openArchive(modulePath);
							AbstractArchive parentArchive = ArchiveHelper.openArchive(file.getParent());
							fileArchive.jarArchive(parentArchive, file.getName());
							parentArchive.close();

							moduleArchive.delete();
							fileArchive.close();
						}
					} else {
						moduleArchive.close();
					}
				}
			} else if (type == ModuleType.WAR) {
				if (appArchive.contains("WEB-INF/jeus-web-dd.xml")) {
					try {
						JeusDDVersionEndurer.updateJeusDD(
								appPath + File.separator + "WEB-INF/jeus-web-dd.xml",
								appPath + File.separator + "WEB-INF/jeus-web-dd.xml",
								appPath + File.separator + "deploy.properties");
					} catch (InvalidRuleException ire) {
						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", ire);

						return JeusMessageBundles.getMessage(JeusMessage_Deploy._342,
								new Object[] {
										"jeus-web-dd.xml", appId
								}
						);
					}
				}

			} else if (type == ModuleType.EJB) {
				if (appArchive.contains("META-INF/jeus-ejb-dd.xml")) {
					try {
						JeusDDVersionEndurer.updateJeusDD(
								appPath + File.separator + "META-INF/jeus-ejb-dd.xml",
								appPath + File.separator + "META-INF/jeus-ejb-dd.xml",
								appPath + File.separator + "deploy.properties");
					} catch (InvalidRuleException ire) {
						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", ire);

						return JeusMessageBundles.getMessage(JeusMessage_Deploy._342,
								new Object[] {
										"jeus-ejb-dd.xml", appId
								}
						);
					}
				}

			}

			appArchive.close();
			// For archives the original is renamed to "<name>.bak" and a new archive is packed
			// from the extracted tree. On IOException the partial new file is deleted, the backup
			// is moved or copied back and then removed; on success the .bak file remains.
			File bakFile = new File(appFile.getAbsolutePath() + ".bak");

			if (bakFile.exists()) {
				bakFile.delete();
			}
			try {
				if (!appFile.isDirectory()) {
					appFile.renameTo(bakFile);

					FileArchive fileArchive = (FileArchive) ArchiveHelper.openArchive(appPath);
					AbstractArchive rootParentArchive = ArchiveHelper.openArchive(appParent);
					fileArchive.jarArchive(rootParentArchive, appFile.getName());
					rootParentArchive.close();
					fileArchive.close();
				}
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "exception occurred", e);
				if (appFile.exists()) {
					appFile.delete();
				}
				if (!bakFile.renameTo(appFile)) {
					FileUtils.copy(bakFile, appFile);
				}
				bakFile.delete();
			}

		} finally {
			if (appArchive != null) {
				appArchive.close();
			}
		}
		return null;
	}
	
	/**
	 * Checks whether the application may be installed (before distributing).
	 *
	 * @param applicationId applicationId.
	 * @param force mode
	 * @return true if the installation may go on
	 */
	@Override
	public boolean prepareInstall(String applicationId, boolean force) {
		// Decides whether install may proceed for this id. An unknown id always may. A staged
		// application never may. An existing one may only with force, which sets
		// installingForcibly; install reads that flag to choose its forcible cases.
		SecurityCommonService.checkPermissionWithRuntimeException(installPermission);
		DeploymentInformation deploymentInformation = applications.get(applicationId);

		if (deploymentInformation == null) {
			// unknown application, nothing prevents the installation
			return true;
		}

		if (deploymentInformation.getDeploymentDescription() != null
				&& deploymentInformation.getDeploymentDescription().isStagingMode()) {
			if (logger.isLoggable(JeusMessage_Deploy._428_LEVEL)) {
				logger.log(JeusMessage_Deploy._428_LEVEL, JeusMessage_Deploy._428, applicationId);
			}

			return false;
		}

		if (force) {
			deploymentInformation.setInstallingForcibly(true);
			if (logger.isLoggable(JeusMessage_Deploy._12_LEVEL))
				logger.log(JeusMessage_Deploy._12_LEVEL, JeusMessage_Deploy._12, applicationId,
						deploymentInformation.getStatus().get());
			return true;
		}

		if (logger.isLoggable(JeusMessage_Deploy._13_LEVEL))
			logger.log(JeusMessage_Deploy._13_LEVEL, JeusMessage_Deploy._13, applicationId,
					deploymentInformation.getStatus().get());

		return false;
	}
    /**
     * <pre>
     * 1. Checks the redeploy possible.
     * 2. Copy the application file from the temp directory to
     *         domain_home/app directory for tar, zip, rar and war.
     * 3. Enter the DeploymentInformation instance into the applications Map.
     * </pre>
     */
    @Override
    public DeploymentResult install(String applicationID, String uploadedApplicationPath, boolean upgrade,
                                    boolean installOnly) {
        // Copies an uploaded application into domain_home/app/<id>, either as a new install (case
        // 1) or as a forcible replacement of an existing one before redeploy (cases 2 to 5). Every
        // failure path restores the status read in step 2; installFailed undoes file and rollback
        // work for cases 3 to 5 and removes a brand-new entry for case 1.
        SecurityCommonService.checkPermissionWithRuntimeException(installPermission);

        DeploymentResult deploymentResult = new DeploymentResult();
        /*-------------------------------------------------
                Step 1. Create DeploymentInformation instance
                if it is new, putting it into the applications Map.
        -------------------------------------------------*/
        DeploymentInformation deploymentInformation = applications.get(applicationID);
        if (deploymentInformation == null) {
            deploymentInformation = new DeploymentInformation();
            deploymentInformation.setApplicationID(applicationID);
            // If another thread registered the same id between get and putIfAbsent, its entry is
            // used so both threads work on one object.
            DeploymentInformation old = applications.putIfAbsent(applicationID, deploymentInformation);
            if (old != null) {
                deploymentInformation = old;
            }
        }

        /*-------------------------------------------------
            Step 2. Checks whether any operations are being processed
            or not before installing.(atomic operation)
        -------------------------------------------------*/
        DASApplicationStatus previousStatus = deploymentInformation.getStatus().get();
        // Compare-and-set from the status just read; it fails when another thread changed the
        // status in between, and then nothing has been touched yet, so installFailed gets case 0.
        boolean result = deploymentInformation.checkAndSetDASApplicationStatus(previousStatus, DASApplicationStatus.INSTALLING);

        if (!result) {
            return installFailed(applicationID, deploymentResult,
                    JeusMessageBundles.getMessage(JeusMessage_Deploy._363, applicationID, previousStatus, DASApplicationStatus.INSTALLING, "install"),
                    deploymentInformation, 0);
        }
        /*-------------------------------------------------
             Step 3. Checks whether the application can be redeployed or not.
        -------------------------------------------------*/
        if (!installOnly) { // redeploy
            // Replacing an application that is then redeployed requires that no target server
            // holds more than one version of it.
            String errorMessage = checkRedeployPossible(deploymentInformation);
            if (errorMessage != null) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                return installFailed(applicationID, deploymentResult, errorMessage,
                        deploymentInformation, 0);
            }
        }

        /*-------------------------------------------------
             Step 4. Investigate case.
             1: install only
             2: forcible install only of an installed application
             3: forcible redeploy of an installed application
             4: forcible redeploy of an application that is not installed, not a directory
             5: forcible redeploy of an application that is not installed, a directory
        -------------------------------------------------*/
        int installCase = 0;

        if (installOnly) {
            if (!deploymentInformation.isInstallingForcibly()) {
                installCase = 1;
            } else {
                // Applications that live in a repository cannot be replaced forcibly, since their
                // file is not under the domain application directory.
                if (getApplicationsInAppRepositories().containsKey(applicationID)) {
                    deploymentInformation
                            .checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                    return installFailed(applicationID, deploymentResult,
                            JeusMessageBundles.getMessage(JeusMessage_Deploy._432, applicationID), deploymentInformation, installCase);
                }

                // An existing application that was not installed into the domain directory cannot
                // be forcibly installed-only, whether its path is a file or a directory.
                if (!deploymentInformation.isInstalled()) {
                    if (!new File(deploymentInformation.getApplicationPath()).isDirectory()) {
                        deploymentInformation
                                .checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                        return installFailed(applicationID, deploymentResult,
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._433, applicationID), deploymentInformation,
                                installCase);
                    } else {
                        deploymentInformation
                                .checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                        return installFailed(applicationID, deploymentResult,
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._433, applicationID), deploymentInformation,
                                installCase);
                    }
                } else {
                    installCase = 2;
                }
            }
        } else if (deploymentInformation.isInstallingForcibly()) { // redeploy
            if (getApplicationsInAppRepositories().containsKey(applicationID)) {
                deploymentInformation
                        .checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                return installFailed(applicationID, deploymentResult,
                        JeusMessageBundles.getMessage(JeusMessage_Deploy._432, applicationID), deploymentInformation, installCase);
            }

            // Redeploy cases: 3 for an application already installed here, 4 for an outside file,
            // 5 for an outside directory.
            if (deploymentInformation.isInstalled()) {
                installCase = 3;
            } else {
                if (!new File(deploymentInformation.getApplicationPath()).isDirectory()) {
                    installCase = 4;
                } else {
                    installCase = 5;
                }
            }
        }
        assert installCase >= 1 && installCase <= 5;

        // prepare for redeployment
        if (installCase == 1 || installCase == 2) {
            // needless for only installation
        } else if (installCase == 3 || installCase == 4 || installCase == 5) {
            // Cases 3 to 5 snapshot the current information so installFailed and redeploy can roll
            // back to it.
            deploymentInformation.prepareRollbackInformation();
        }

        /*-------------------------------------------------
            Step 5. Based on whether the application of the administration server is
            an absolute or relative path, post processing is done.
        -------------------------------------------------*/
        uploadedApplicationPath = ServerUtil.getDasDependentPath(uploadedApplicationPath);
        File uploadedApplicationFile = new File(uploadedApplicationPath);

        /*-------------------------------------------------
          Step 6. Check Modification.
        -------------------------------------------------*/
        if (installCase == 2 || installCase == 3) {
            String existingApplicationPath = deploymentInformation.getApplicationPath();
            assert existingApplicationPath != null;
            try {
                // make sure this application is modified.
                String errorMessage = checkApplicationModification(applicationID, existingApplicationPath,
                        uploadedApplicationPath);
                if (errorMessage != null) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                    return installFailed(applicationID, deploymentResult, errorMessage, deploymentInformation, installCase);
                }
            } catch (Throwable t) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                return installFailed(applicationID, deploymentResult, t.getMessage(), deploymentInformation, installCase);
            }
        }

        /*-------------------------------------------------
            Step 7. Prepare the application deployment description.
        -------------------------------------------------*/
        if (upgrade) {
            // Descriptor upgrade runs on the uploaded file before it is moved, so the stored copy
            // is already upgraded.
            try {
                String errorMessage = upgradeApplicationDD(applicationID, uploadedApplicationPath);
                if (errorMessage != null) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                    return installFailed(applicationID, deploymentResult, errorMessage,
                            deploymentInformation, installCase);
                }
            } catch (IOException e) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "exception occurred during upgrade applicaton deployment descriptor", e);
                }
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                return installFailed(applicationID, deploymentResult,
                        JeusMessageBundles.getMessage(JeusMessage_Deploy._418, applicationID), deploymentInformation, installCase);
            }
        }

        /*-------------------------------------------------
            Step 8. Rename the existed application
        -------------------------------------------------*/
        String applicationFileName = null;
        // A new install keeps the uploaded file name; a replacement keeps the existing file name
        // so the stored path stays the same. For example an existing /d/apps/a1/shop.war replaced
        // by upload shop-v2.war is stored as /d/apps/a1/shop.war.
        if (installCase == 1) {
            applicationFileName = uploadedApplicationFile.getName();
        } else if (installCase == 2
                || installCase == 3
                || installCase == 4
                || installCase == 5) {
            applicationFileName = new File(deploymentInformation.getApplicationPath()).getName();
        }

        // Graceful support is read from the uploaded archive's manifest.
        boolean isGracefulRedeployUsed = checkGracefulRedeploymentSupport(uploadedApplicationPath);

        String applicationPath = JeusEnvironment.currentDomain().getAppDirPath() + File.separator + applicationID;

        if (!isGracefulRedeployUsed) {
            applicationPath = applicationPath + File.separator + applicationFileName; // rename
        } else {
            // If graceful redeploy was used, backup existing application won't work
            applicationPath = applicationPath + File.separator + uploadedApplicationFile.lastModified()
                    + File.separator + applicationFileName;
        }
        // The existing file is backed up only for case 3 when neither the old nor the new version
        // supports graceful redeploy, because only then does the new file overwrite the old path.
        if (installCase == 3
                && !deploymentInformation.isSupportGracefulRedeploy() && !isGracefulRedeployUsed) {
            String existingApplicationPath = deploymentInformation.getApplicationPath();
            String backUpApplicationPath = JeusEnvironment.currentDomain().getBackupDirPath() + File.separator + applicationID
                    + File.separator + applicationFileName;

            try {
                backupExistingApplication(existingApplicationPath, backUpApplicationPath, deploymentInformation);
            } catch (IOException e) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
                return installFailed(applicationID, deploymentResult,
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._416,
                                        applicationID, existingApplicationPath, backUpApplicationPath),
                                deploymentInformation,                            installCase);
            }
        }

        /*-------------------------------------------------
            Step 9. Copy the application file from the temp directory to domain_home/app directory for tar, zip, rar and war.
        -------------------------------------------------*/
        File applicationFile = new File(applicationPath);
        // A rename is tried first; when it fails, for example across file systems, the file is
        // copied keeping its modification time, which the next install's isLMTSame check depends
        // on.
        boolean copied = uploadedApplicationFile.renameTo(applicationFile);
        if (!copied) {
            try {
                FileUtils.copyWithLastModified(uploadedApplicationFile, applicationFile);
            } catch (IOException e) {

                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);

                return installFailed(applicationID,
                        deploymentResult,
                        "Copying the application file from the temp directory failed.",
                        deploymentInformation,
                        installCase);
            }
        }

        /*-------------------------------------------------
               Step 10. Set application information.
           -------------------------------------------------*/
        deploymentInformation.setApplicationPath(applicationPath);
        deploymentInformation.setSupportGracefulRedeploy(isGracefulRedeployUsed);
        deploymentInformation.setInstalled(true);

        deploymentInformation.setAbsolutePath(false);

        /*-------------------------------------------------
            Step 11. PostProcess
         -------------------------------------------------*/
        if (installCase == 1) {
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, DASApplicationStatus.INSTALLED);
        } else {
            deploymentInformation.setInstallingForcibly(false);
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousStatus);
        }

        // installSucceeded records whether a redeploy is expected to follow, which redeploy reads
        // to pick its cases.
        return installSucceeded(deploymentResult, deploymentInformation, installOnly);
    }

    private void backupExistingApplication(String existingApplicationPath, String backUpApplicationPath,
                                           DeploymentInformation deploymentInformation) throws IOException {
        // Moves the existing application to the backup path, copying with its modification time
        // when rename fails, and records the backup path in the rollback information, which
        // install has prepared before calling this.
        File existingApplicationFile = new File(existingApplicationPath);
        File backUpApplicationFile = new File(backUpApplicationPath);
        boolean copied = existingApplicationFile.renameTo(backUpApplicationFile);
        if (!copied) {
            FileUtils.copyWithLastModified(existingApplicationFile, backUpApplicationFile);
        }

        assert deploymentInformation != null;
        assert deploymentInformation.getRollbackInformation() != null;

        deploymentInformation.getRollbackInformation().setBackupApplicationPath(backUpApplicationPath);
    }

    private DeploymentResult installFailed(String applicationID, DeploymentResult deploymentResult, String message,
                                           DeploymentInformation deploymentInformation, int installCase) {
        // Marks the result failed. Cases 3 to 5 move the backed-up file back and roll the entry
        // back to the snapshot; case 1 removes the entry created for this install; other cases
        // leave the entry as it is.
        assert deploymentResult != null;
        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);

        if (installCase == 3
                || installCase == 4
                || installCase == 5) {
            if (deploymentInformation.getRollbackInformation() != null) {
                if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
                    restoreBackedUpApplicationFile(deploymentInformation);
                }
                deploymentInformation.rollback();
                deploymentInformation.setRollbackInformation(null);
            }
        }

        if (installCase == 1) {
            applications.remove(applicationID);
        }
        return deploymentResult;
    }

    private DeploymentResult installSucceeded(DeploymentResult deploymentResult,
                                              DeploymentInformation deploymentInformation, boolean installOnly) {
        // installedBeforeRedeploying is set only when a redeploy is to follow, that is when
        // installOnly was false.
        assert deploymentResult != null;
        deploymentResult.setSuccessful(true);

        assert deploymentInformation != null;
        deploymentInformation.setInstalledBeforeRedeploying(!installOnly);
        return deploymentResult;
    }

    private String checkApplicationModification(
            String applicationID, String existingApplicationPath, String uploadedApplicationPath) {
        // Returns a refusal message when the uploaded file looks identical to the existing one, or
        // when reading either file fails; returns null when they differ.
        File existingApplicationFile = new File(existingApplicationPath);
        File uploadedApplicationFile = new File(uploadedApplicationPath);

        assert existingApplicationFile.exists();
        assert uploadedApplicationFile.exists();
        assert !existingApplicationFile.isDirectory();
        assert !uploadedApplicationFile.isDirectory();

        try {
            // The cheap timestamp comparison runs first; the full CRC32 read is needed only when
            // the times differ.
            if (isLMTSame(existingApplicationFile, uploadedApplicationFile)) {
                if (logger.isLoggable(JeusMessage_Deploy._365_LEVEL)) {
                    logger.log(JeusMessage_Deploy._365_LEVEL, JeusMessage_Deploy._365, applicationID);
                }

                return JeusMessageBundles.getMessage(JeusMessage_Deploy._365, applicationID);
            }

            if (isCheckSumSame(existingApplicationFile, uploadedApplicationFile)) {
                if (logger.isLoggable(JeusMessage_Deploy._365_LEVEL)) {
                    logger.log(JeusMessage_Deploy._365_LEVEL, JeusMessage_Deploy._365, applicationID);
                }

                return JeusMessageBundles.getMessage(JeusMessage_Deploy._365, applicationID);
            }
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_Deploy._366_LEVEL)) {
                logger.log(JeusMessage_Deploy._366_LEVEL, JeusMessage_Deploy._366, applicationID, e);
            }

            return JeusMessageBundles.getMessage(JeusMessage_Deploy._366, applicationID);
        }
        return null;
    }

    /**
     * Reads the manifest attribute Jeus-Use-Graceful-Redeploy from a directory or archive.
     * Boolean.parseBoolean makes "true" in any letter case true and anything else, including a
     * missing attribute or manifest, false. An unreadable archive also gives false, logged at
     * FINE.
     */
    private boolean checkGracefulRedeploymentSupport(String uploadedApplicationPath) {
        AbstractArchive originalArchive = null;
        boolean isGracefulRedeployUsed = false;

        try {
            File appFile = new File(uploadedApplicationPath);
            if(appFile.isDirectory()) {
                originalArchive = FileArchiveFactory.openArchiveStatic(uploadedApplicationPath);
            } else {
                originalArchive = JarArchiveFactory.openArchiveStatic(uploadedApplicationPath);
            }
            Manifest manifest = originalArchive.getManifest();
            if (manifest != null) {
                Attributes attrs = manifest.getMainAttributes();
                String value = attrs.getValue("Jeus-Use-Graceful-Redeploy");
                isGracefulRedeployUsed = Boolean.parseBoolean(value);
            }
        } catch (IOException e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "exception occurred during read the MANEFEST.MF", e);
            }
        } finally {
            // The archive is closed in finally whether or not the manifest was read; a failure to
            // close is ignored.
            try {
                if (originalArchive != null) {
                    originalArchive.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
        }

        return isGracefulRedeployUsed;
    }

    private boolean isLMTSame(File existingApplication, File newApplication) {
        // Equal millisecond modification times are taken as "unchanged"; install copies files with
        // copyWithLastModified so an unchanged re-upload keeps its time.
        return existingApplication.lastModified() == newApplication.lastModified();
    }

    /**
     * Reads both files to the end through CRC32-checked streams with a 32 KiB buffer and compares
     * the two checksums. Streams are closed in finally; the checksum objects remain readable after
     * closing.
     */
    private boolean isCheckSumSame(File existingApplication, File newApplication) throws IOException {
        CheckedInputStream existingApplicationCheckSumInputStream = null;
        CheckedInputStream newApplicationCheckSumInputStream = null;

        try {
            existingApplicationCheckSumInputStream = new CheckedInputStream(new FileInputStream(existingApplication), new CRC32());
            newApplicationCheckSumInputStream = new CheckedInputStream(new FileInputStream(newApplication), new CRC32());

            byte[] temp = new byte[32768];

            while (existingApplicationCheckSumInputStream.read(temp) > 0);
            while (newApplicationCheckSumInputStream.read(temp) > 0);
        } finally {
            if (existingApplicationCheckSumInputStream != null) {
                try {
                    existingApplicationCheckSumInputStream.close();
                } catch (IOException e) {
                    // exception is ignored
                }
            }

            if (newApplicationCheckSumInputStream != null) {
                try {
                    newApplicationCheckSumInputStream.close();
                } catch (IOException e) {
                    // exception is ignored
                }
            }
        }

        return existingApplicationCheckSumInputStream.getChecksum().getValue() == newApplicationCheckSumInputStream.getChecksum().getValue();
    }

    @Override
    public DeploymentResult distribute(String applicationID, ApplicationDeploymentDescription deploymentDescription) {
        return distribute(applicationID, deploymentDescription, false);
    }

    @Override
    public DeploymentResult distribute(String applicationID, ApplicationDeploymentDescription deploymentDescription,
                                       boolean upgrade) {
        // preDistribute may replace the caller's description with the stored one for an
        // application that is already distributed or deployed; distributeInternal then works with
        // that one.
        DeploymentResult deploymentResult = preDistribute(applicationID, deploymentDescription, upgrade);
        deploymentDescription = deploymentResult.getDeploymentDescription() != null ?
                deploymentResult.getDeploymentDescription() : deploymentDescription;

        Map<String, DeploymentResult> deploymentResultMap = distributeInternal(deploymentDescription, deploymentResult);
        return deploymentResultMap.get(deploymentDescription.getApplicationId());
    }

    @Override
    public Map<String, DeploymentResult> distribute(List<ApplicationDeploymentDescription> deploymentOptions,
                                                    boolean upgrade, boolean concurrently) {
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<String, DeploymentResult>();

        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap =
                new ConcurrentHashMap<String, ApplicationDeploymentDescription>();

        for (ApplicationDeploymentDescription deploymentDescription : deploymentOptions) {
            DeploymentResult deploymentResult = preDistribute(deploymentDescription.getApplicationId(),
                    deploymentDescription, upgrade);
            deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
            deploymentDescriptionMap.put(deploymentDescription.getApplicationId(),
                    deploymentResult.getDeploymentDescription() != null ? deploymentResult.getDeploymentDescription()
                            : deploymentDescription);
        }

        return distributeListInternal(deploymentDescriptionMap, deploymentResultMap, concurrently);
    }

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
        // Checks and prepares one application for distribution and returns a result holding the
        // target servers, previous state and target table, or a failed result. Three cases: 1 a
        // path was given and the application is registered here, 2 the id belongs to a repository
        // application, 3 the id is already registered. Every failure after the compare-and-set
        // restores the previous status.
        SecurityCommonService.checkPermissionWithRuntimeException(distributePermission);

        DeploymentResult deploymentResult = new DeploymentResult();
        String errorMessage = null;
        int distributeCase = 0;
        // A non-empty path selects case 1 even when an id is also given.
        if (deploymentDescription.getApplicationPath() != null && !deploymentDescription.getApplicationPath().isEmpty()) {
            distributeCase = 1;
        } else {
            if (applicationId == null) {
                if (logger.isLoggable(JeusMessage_Deploy._127_LEVEL)) {
                    logger.log(JeusMessage_Deploy._127_LEVEL, JeusMessage_Deploy._127);
                }
                // returnUnconditionally is true here, so nothing is removed from the registry.
                return distributeFailed(null, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._337), true, true);
            }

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
                // The canonical form is used for the stored path when it can be computed; the
                // checks below still run on the original File. A relative path such as "shop.war"
                // fails the absolute check.
                applicationPath = appFile.getCanonicalPath();
            } catch (IOException ignored) {
            }
            if (!appFile.isAbsolute() || !appFile.exists()) {
                if (logger.isLoggable(JeusMessage_Deploy._14_LEVEL)) {
                    logger.log(JeusMessage_Deploy._14_LEVEL, JeusMessage_Deploy._14, applicationPath);
                }

                return distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._300, new Object[]{applicationPath}), true, true);
            }

            // Without an id the file name becomes the id, so /opt/a/shop.war is registered as
            // "shop.war".
            if (applicationId == null || applicationId.isEmpty()) {
                applicationId = appFile.getName();
            }
            deploymentDescription.setApplicationId(applicationId);

            DeploymentInformation deploymentInformation = new DeploymentInformation();
            // The new entry is moved to INSTALLED with two compare-and-set steps before it is
            // published, so other threads only ever see it installed.
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLED, DASApplicationStatus.INSTALLING);
            deploymentInformation.setApplicationID(applicationId);
            deploymentInformation.setApplicationPath(applicationPath);
            deploymentInformation.setInstalled(false);
            deploymentInformation.setAbsolutePath(true);

            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, DASApplicationStatus.INSTALLED);
            // An id already in the registry is refused with its existing path logged;
            // returnUnconditionally keeps the existing entry in place.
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
        // getApplication refreshes the status first, so a RUNNING application whose servers
        // stopped is seen as DEPLOYED here.
        DASApplicationStatus previousState = deploymentInformation.getStatus().get();

        // check status and set status as distributing.
        if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.DISTRIBUTING)) {
            return distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._363, new Object[]{applicationId, previousState, DASApplicationStatus.DISTRIBUTING, "distribute"}), false, true);
        }

        // check deployment descriptor ...
        if (distributeCase == 1 || distributeCase == 2) {
            String applicationPath = deploymentInformation.getApplicationPath();
            // Graceful support is recomputed from the file for cases 1 and 2; case 3 keeps the
            // stored flag.
            deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(applicationPath)); // check generated plan for graceful redeployment

            if (upgrade) {
                try {
                    errorMessage = upgradeApplicationDD(applicationId, applicationPath);
                    if (errorMessage != null) {
                        deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                        // isAbsolutePath with returnUnconditionally false removes a case 1 entry
                        // registered during this call.
                        return distributeFailed(applicationId, deploymentResult, errorMessage, deploymentInformation.isAbsolutePath(), false);
                    }
                } catch (IOException e) {
                    logger.log(Level.FINE, "exception occurred during upgrade applicaton deployment descriptor", e);
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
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
                // The last argument keeps DEPLOYED applications in the registry whatever their
                // path kind; other absolute-path applications are removed on failure.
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

        // Graceful redeploy and SHARED classloading are not combined; such a request is refused.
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

        // A first distribute uses the caller's description; redistributing a DISTRIBUTED, RUNNING
        // or DEPLOYED application reuses the stored one, which checkDistributeOptions has already
        // kept unchanged. Transitional statuses are refused.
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
        // Servers fetch the application from this DAS path; processStaging below replaces it with
        // the archive path.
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
            // Without all-target, at least one server or cluster must be named.
            if (deploymentDescription.getServerNames().isEmpty() && deploymentDescription.getClusterNames().isEmpty()) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._312, new Object[]{applicationId}), deploymentInformation.isAbsolutePath(), previousState == DASApplicationStatus.DEPLOYED);
            }
        }

        // determineTargets fills targetServers with usable servers even when it also returns an
        // error. Before DEPLOYED any error fails; a DEPLOYED application goes ahead with the
        // usable servers and fails only if there are none.
        errorMessage = determineTargets(deploymentDescription.isAllTarget(), deploymentDescription.getServerNames(), deploymentDescription.getClusterNames(), targetServers, deploymentResult);
        if (errorMessage != null) {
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

        // The target table gives every target an entry that the server tasks fill in;
        // allTargetSuccessful and anyTargetSuccessful later read it.
        deploymentResult.setupTargetTable(targetServers);
        deploymentResult.setPreviousState(previousState);
        deploymentResult.setTargetServers(targetServers);

        return deploymentResult;
    }

    private Map<String, DeploymentResult> distributeInternal(ApplicationDeploymentDescription deploymentDescription, DeploymentResult deploymentResult) {
        // Wraps one application in single-entry maps so the batch path handles it.
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();

        deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
        deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);

        return distributeListInternal(deploymentDescriptionMap, deploymentResultMap, false);
    }

    /**
     * Sends every application that passed preDistribute to the target servers in one batch and
     * then updates the registry, the domain configuration and the statuses from the per-server
     * results. The server list of the first surviving result is used for the whole batch.
     */
    private Map<String, DeploymentResult> distributeListInternal(Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap, Map<String, DeploymentResult> deploymentResultMap, boolean concurrently) {
        List<String> targetServers = new ArrayList<>();
        for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
            DeploymentResult deploymentResult = entry.getValue();
            // A fresh preDistribute result is not yet successful but has no message, which is how
            // survivors are told from failures; failures are dropped from the description map and
            // keep their results.
            if (deploymentResult.isSuccessful() || deploymentResult.getMessage() == null || deploymentResult.getMessage().isEmpty()) {
                if (targetServers.isEmpty()) {
                    targetServers = deploymentResult.getTargetServers();
                }
            } else {
                // failed in preDistribute
                deploymentDescriptionMap.remove(entry.getKey());
            }
        }

        // With no application left or no target server, each remaining application goes back to
        // its previous status and is marked failed.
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
            CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());

            for (String targetServer : targetServers) {
                // One task per server carries the whole description map and fills the shared
                // result map; each task counts the latch down once.
                deployThreadPool.schedule(new DeployToServerTask(targetServer, "distribute", deploymentDescriptionMap, SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResultMap, concurrently));
            }

            try {
                deploymentLatch.await();
            } catch (InterruptedException e) {
                logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
            }

            List<String> succeededApplicationList = new ArrayList<>();
            List<String> changeList = new ArrayList<>();

            // The configuration lock is taken only when persistent deploy is on; without it
            // nothing is written to the domain configuration in this call.
            boolean tryLock = false;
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
                // Distribution counts only when every target succeeded.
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

                    // Only a first distribution stores the description. With the lock it also
                    // writes the descriptor entry, registers the four observers, the plan and the
                    // auto-redeploy task, and marks the application distribute-only; without the
                    // lock those steps are skipped.
                    if (previousState == DASApplicationStatus.INSTALLED) {
                        deploymentInformation.setDeploymentDescription(deploymentDescription);
                        if (tryLock) {
                            try {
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

                    // The marker lets readXMLDeployedApplications redo staging after a restart.
                    if (deploymentDescription.isStagingMode()) {
                        markStaging(applicationId);
                    }

                    // A redistribution of a RUNNING or DEPLOYED application keeps that status;
                    // everything else becomes DISTRIBUTED.
                    if (previousState == DASApplicationStatus.RUNNING || previousState == DASApplicationStatus.DEPLOYED)
                        deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                    else
                        deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, DASApplicationStatus.DISTRIBUTED);

                    distributeSucceeded(deploymentResult);
                } else {
                    // After a failed first distribution, recorded server states are cleared and
                    // the application is undistributed from the servers that did succeed; servers
                    // whose table entry is an exception other than NullThrowable are left out.
                    if (previousState == DASApplicationStatus.INSTALLED) {
                        // if previous status was INSTALLED, cancel distribute in servers
                        Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                        for (String targetServer : targetServers) {
                            applicationStateMap.remove(targetServer);
                        }

                        // remove servers if occurred exception
                        for (Map.Entry<String, Throwable> entry2 : deploymentResult.getTargetExceptionTable().entrySet()) {
                            if (!(entry2.getValue() instanceof DeploymentResult.NullThrowable))
                                targetServers.remove(entry2.getKey());
                        }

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
                    // Every failed application returns to the status it had before distribute.
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                }
            }

            if (tryLock) {
                // One activation covers the batch; its description lists the applications written
                // successfully.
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

    private void markStaging(String applicationId) {
        // Creates the empty marker staging/<id>/staging, creating parent directories first; an
        // existing marker is left alone and a creation failure is ignored.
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

	///////////////// METHODS /////////////////////

	private void informDeploymentPlanApplied(ApplicationDeploymentDescription applicationDeploymentDescription) {
		// Only descriptions naming a plan are registered; a plan service failure is logged and not
		// passed on, so distribution never fails because of plan bookkeeping.
		try {
			if (applicationDeploymentDescription.getDeploymentPlanName() != null)
				deploymentPlanManagementService.addApplicationDeploymentPlanApplied(
						applicationDeploymentDescription.getDeploymentPlanName(),
						applicationDeploymentDescription.getApplicationId());
		} catch (DeploymentPlanManagementException deploymentPlanManagementException) {
			if (logger.isLoggable(_364_LEVEL))
				logger.log(_364_LEVEL, _364, deploymentPlanManagementException);
		}
	}

	private void informDeploymentPlanNotApplied(ApplicationDeploymentDescription applicationDeploymentDescription) {
		// Mirror of informDeploymentPlanApplied, removing the application from the plan's list;
		// failures are only logged.
		try {
			if (applicationDeploymentDescription.getDeploymentPlanName() != null)
				deploymentPlanManagementService.removeApplicationDeploymentPlanApplied(
						applicationDeploymentDescription.getDeploymentPlanName(),
						applicationDeploymentDescription.getApplicationId());
		} catch (DeploymentPlanManagementException deploymentPlanManagementException) {
			if (logger.isLoggable(_364_LEVEL))
				logger.log(_364_LEVEL, _364, deploymentPlanManagementException);
		}
	}

	/**
	 * Expands the requested servers and clusters into concrete reachable server names in
	 * targetServers, writing a per-target message into the result for every problem and returning
	 * the last error message, or null. Cluster members are added before plain servers, and a name
	 * is never added twice.
	 */
	private String determineTargets(
			boolean allTarget,
			Set<String> tobeDistributedServerList,
			Set<String> tobeDistributedClusterList,
			List<String> targetServers,
			DeploymentResult deploymentResult) {
		if (allTarget) {
			// All-target adds every domain server and cluster into the sets passed in, which are
			// the description's own sets, so the description is changed too.
			tobeDistributedServerList.addAll(ManagedServerManager.allServerNamesInDomain());
			tobeDistributedClusterList.addAll(ManagedServerManager.allClusterNamesInDomain());
		}

		String errorMessage = null;

		if (!tobeDistributedClusterList.isEmpty()) {
			for (String clusterName : tobeDistributedClusterList) {
				Set<String> aliveClusterMembers = ManagedServerManager.aliveServerNamesInCluster(clusterName);
				// A null member set means the cluster does not exist; it is reported and skipped.
				if (aliveClusterMembers == null) {
					deploymentResult.setTargetMessage(clusterName, "The cluster does not exist in this domain.");
					errorMessage = JeusMessageBundles.getMessage(_308, new Object[]{clusterName});
					continue;

				} else if (aliveClusterMembers.isEmpty()) {
					deploymentResult.setTargetMessage(clusterName, "No cluster members are alive.");
					errorMessage = JeusMessageBundles.getMessage(_310, new Object[]{clusterName});
				}

				// Members that are not alive are reported in one message on the cluster but do not
				// set an error by themselves.
				List<String> allClusterMembers = Collections.unmodifiableList(ManagedServerManager
						.allServerNamesInCluster(clusterName));
				List<String> notAliveClusterMembers = new ArrayList<String>();
				for (String clusterMember : allClusterMembers) {
					if (!aliveClusterMembers.contains(clusterMember))
						notAliveClusterMembers.add(clusterMember);
				}
				if (!notAliveClusterMembers.isEmpty())
					deploymentResult.setTargetMessage(
							clusterName,
							JeusMessageBundles.getMessage(_340, new Object[]{notAliveClusterMembers}));

				List<String> allTargetServersInCluster = new ArrayList<String>();
				allTargetServersInCluster.addAll(aliveClusterMembers);
				// An alive member is added only when its service is up and it was not already
				// chosen; a cluster that adds nobody is reported as having no live members. For
				// cluster c1 with alive s1 up and s2 not alive, targets become [s1] and c1 gets a
				// message naming s2.
				for (String clusterMember : aliveClusterMembers) {
					if (!targetServers.contains(clusterMember) &&
							ManagedServerManager.isServiceUp(clusterMember)) {
						targetServers.add(clusterMember);
					} else {
						allTargetServersInCluster.remove(clusterMember);
					}
				}
				if (allTargetServersInCluster.isEmpty()) {
					deploymentResult.setTargetMessage(clusterName, "No cluster members are alive.");
					errorMessage = JeusMessageBundles.getMessage(_310, new Object[]{clusterName});
				}
			}
		}

		if (!tobeDistributedServerList.isEmpty()) {
			for (String serverName : tobeDistributedServerList) {
				// Servers already added through a cluster are skipped.
				if (targetServers.contains(serverName))
					continue;

				if (ManagedServerManager.getServerState(serverName).isUnkown()) {
					if (logger.isLoggable(_7_LEVEL))
						logger.log(_7_LEVEL, _7, serverName);

					deploymentResult.setTargetMessage(serverName, "The server does not exist in this domain.");
					errorMessage = JeusMessageBundles.getMessage(_302, new Object[]{serverName});

				} else {
					if (!ManagedServerManager.isServiceUp(serverName)) {
						if (logger.isLoggable(_17_LEVEL))
							logger.log(_17_LEVEL, _17, serverName);

						deploymentResult.setTargetMessage(
								serverName,
								JeusMessageBundles.getMessage(
										_305,
										new Object[]{ManagedServerManager.getServerState(serverName)}));

						// The error for a down server names the whole requested server set.
						errorMessage = JeusMessageBundles.getMessage(_304, new Object[]{tobeDistributedServerList});
					} else {
						// A clustered server may only be targeted through its cluster, so naming
						// it directly is an error.
						if (ManagedServerManager.getClusterName(serverName) != null) {
							deploymentResult.setTargetMessage(
									serverName,
									"The server is part of the cluster, so this server should be deployed to the cluster target only.");
							errorMessage = JeusMessageBundles.getMessage(
									_306,
									new Object[]{serverName,
									ManagedServerManager.getClusterName(serverName)});
						} else {
							if (!targetServers.contains(serverName)) {
								targetServers.add(serverName);
							}
						}
					}
				}
			}
		}

		return errorMessage;
	}


	/**
	 * Compresses application directory to archive file.
	 */
	private String processStaging(DeploymentInformation deploymentInformation, ApplicationDeploymentDescription deploymentDescription) {
		// Compresses a directory application into staging/<id>/<directory name><module extension>
		// and points the description's DAS path at the archive; the registry keeps the directory
		// path. For directory /d/web typed WAR this gives staging/<id>/web.war.
		String applicationId = deploymentInformation.getApplicationID();
		String applicationPath = deploymentInformation.getApplicationPath();

		File applicationFile = new File(applicationPath);
		if (!applicationFile.isDirectory())
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._428, new Object[]{applicationId});

		String archivedFilePath = JeusEnvironment.currentDomain().getStagingDirectoryPath() + File.separator + applicationId + File.separator + applicationFile.getName();
		JeusModuleType appType = deploymentDescription.getApplicationType();
		if (appType == null)
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._180);

		// The extension comes from the Java EE ModuleType matching the JeusModuleType; any other
		// type is refused with the same message as a missing type.
		if (appType == JeusModuleType.EAR)
			archivedFilePath += ModuleType.EAR.getModuleExtension();
		else if (appType == JeusModuleType.EJB)
			archivedFilePath += ModuleType.EJB.getModuleExtension();
		else if (appType == JeusModuleType.WAR)
			archivedFilePath += ModuleType.WAR.getModuleExtension();
		else if (appType == JeusModuleType.RAR)
			archivedFilePath += ModuleType.RAR.getModuleExtension();
		else if (appType == JeusModuleType.CAR)
			archivedFilePath += ModuleType.CAR.getModuleExtension();
		else
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._180);


		File archivedFile = new File(archivedFilePath);
		// An old archive is deleted before compressing; otherwise the parent directories are
		// created.
		if (archivedFile.exists())
			archivedFile.delete();
		else
			archivedFile.getParentFile().mkdirs();

		try {
			ZipUtility.compressFiles(applicationFile, archivedFile, null);
			// The archive's time is set to now, so getDownloadableApplication sees a change and
			// servers fetch the new archive.
			archivedFile.setLastModified(System.currentTimeMillis());

		} catch (Exception e) {
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._426, new Object[]{applicationId, e.getMessage()});
		}

		deploymentDescription.setDASApplicationPath(archivedFile.getAbsolutePath());
		return null;
	}


	/**
	 * Marks the result as failed and, unless <code>returnUnconditionally</code> is set,
	 * removes the application from the managed applications when <code>isAbsolutePath</code> is set.
	 */
	private DeploymentResult distributeFailed(String applicationID, DeploymentResult deploymentResult, String message, boolean isAbsolutePath, boolean returnUnconditionally) {
		// Marks the result failed. When returnUnconditionally is false and the application has an
		// absolute path, its entry is also removed from the registry; a null id skips the removal.
		assert deploymentResult != null;

		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);

		if (!returnUnconditionally) {
			if (isAbsolutePath) {
				if (applicationID != null) {
					applications.remove(applicationID);
				}
			}
		}

		return deploymentResult;
	}

	private DeploymentResult distributeSucceeded(DeploymentResult deploymentResult) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(true);

		return deploymentResult;
	}

	/**
	 * Validates distribute options and fixes the application type on the caller's description.
	 * Returns a message for the first problem, or null.
	 */
	private String checkDistributeOptions(ApplicationDeploymentDescription applicationDeploymentDescription, DeploymentInformation deploymentInformation) {

		DASApplicationStatus existingApplicationState = deploymentInformation
				.getStatus().get();
		ApplicationDeploymentDescription existingDeploymentDescription = deploymentInformation
				.getDeploymentDescription();

		// Once distributed, deployed or running, no targets may be given and every option must
		// equal the stored one. Type and security domain are compared only when the request sets
		// them. For example stored classloading ISOLATED with requested SHARED is refused.
		if (existingApplicationState == DASApplicationStatus.DISTRIBUTED ||
				existingApplicationState == DASApplicationStatus.DEPLOYED ||
				existingApplicationState == DASApplicationStatus.RUNNING) {
			if (applicationDeploymentDescription.isAllTarget() ||
					!applicationDeploymentDescription.getServerNames().isEmpty() ||
					!applicationDeploymentDescription.getClusterNames().isEmpty() ||
					(applicationDeploymentDescription.getApplicationType() != null &&
							!applicationDeploymentDescription.getApplicationType().equals(existingDeploymentDescription.getApplicationType())) ||
							!applicationDeploymentDescription.getClassLoading().equals(existingDeploymentDescription.getClassLoading()) ||
							applicationDeploymentDescription.getAutoRedeployInterval() != existingDeploymentDescription.getAutoRedeployInterval() ||
							(applicationDeploymentDescription.getSecurityDomainName() != null &&
							!applicationDeploymentDescription.getSecurityDomainName().equals(existingDeploymentDescription.getSecurityDomainName())
							) || applicationDeploymentDescription.isFastDeploy() != existingDeploymentDescription.isFastDeploy() ||
							applicationDeploymentDescription.isKeepGenerated() != existingDeploymentDescription.isKeepGenerated() ||
							applicationDeploymentDescription.isShared() != existingDeploymentDescription.isShared() ) {
				if (logger.isLoggable(_198_LEVEL))
					logger.log(_198_LEVEL,
							_198,
							deploymentInformation.getApplicationID(),
							existingApplicationState);

				return JeusMessageBundles.getMessage(
						_198,
						new Object[]{deploymentInformation.getApplicationID(),
						existingApplicationState});
			}
		}

		String deploymentPlanName = applicationDeploymentDescription.getDeploymentPlanName();
		// A named plan must already be installed.
		if (deploymentPlanName != null && !DeploymentPlanManagementService.getInstance().isDeploymentPlanInstalled(deploymentPlanName)) {
			if (logger.isLoggable(_202_LEVEL))
				logger.log(_202_LEVEL, _202, deploymentPlanName);

			return JeusMessageBundles.getMessage(_202, new Object[]{deploymentPlanName});
		}

		JeusModuleType applicationTypeFromDescription = applicationDeploymentDescription.getApplicationType();
		ModuleType applicationTypeFromArchive = null;
		JeusModuleType applicationTypeDetermined = null;


		// Without a type in the request it is read from the archive; an unreadable archive or a
		// type outside EAR, EJB, CAR, RAR and WAR is refused.
		if (applicationTypeFromDescription == null) {
			File applicationFile = new File(deploymentInformation.getApplicationPath());
			assert (applicationFile.exists());
			AbstractArchive archive = null;
			try {
				archive = ArchiveHelper.openArchive(deploymentInformation.getApplicationPath());
				applicationTypeFromArchive = ModuleTypeResolver.getModuleType(archive);
			} catch (IOException iOEXception) {
				if (logger.isLoggable(_357_LEVEL))
					logger.log(_357_LEVEL, _357, iOEXception);

				return JeusMessageBundles.getMessage(_357);
			} finally {
				try {
					if (archive != null)
						archive.close();
				} catch (IOException iOException) {
				}
			}

			if (ModuleType.EAR.equals(applicationTypeFromArchive))
				applicationTypeDetermined = JeusModuleType.EAR;
			else if (ModuleType.EJB.equals(applicationTypeFromArchive))
				applicationTypeDetermined = JeusModuleType.EJB;
			else if (ModuleType.CAR.equals(applicationTypeFromArchive))
				applicationTypeDetermined = JeusModuleType.CAR;
			else if(ModuleType.RAR.equals(applicationTypeFromArchive))
				applicationTypeDetermined = JeusModuleType.RAR;
			else if (ModuleType.WAR.equals(applicationTypeFromArchive))
				applicationTypeDetermined = JeusModuleType.WAR;
			else {
				if (logger.isLoggable(_359_LEVEL))
					logger.log(_359_LEVEL, _359);

				return JeusMessageBundles.getMessage(_359);
			}
		} else {
			applicationTypeDetermined = applicationTypeFromDescription;
		}

		// The type is written back so later steps such as validateApplication and processStaging
		// can rely on it being set.
		applicationDeploymentDescription.setApplicationType(applicationTypeDetermined);
		if (logger.isLoggable(_360_LEVEL))
			logger.log(_360_LEVEL, _360, deploymentInformation.getApplicationID(), applicationTypeDetermined);

		// A context path is only accepted for WAR applications.
		if (applicationDeploymentDescription.getContextPath() != null) {
			if (!applicationTypeDetermined.equals(JeusModuleType.WAR)) {
				if (logger.isLoggable(_361_LEVEL))
					logger.log(_361_LEVEL, _361, applicationTypeDetermined);

				return JeusMessageBundles.getMessage(_361, new Object[]{applicationTypeDetermined});
			}
		}

		// Staging requires a directory application, since staging compresses a directory.
		if (applicationDeploymentDescription.isStagingMode()) {
			File applicationFile = new File(deploymentInformation.getApplicationPath());
			assert (applicationFile.exists());

			if (!applicationFile.isDirectory()) {
				if (logger.isLoggable(_428_LEVEL))
					logger.log(_428_LEVEL, JeusMessageBundles.getMessage(_428, new Object[]{deploymentInformation
						.getApplicationID()}));

				return JeusMessageBundles.getMessage(_428, new Object[]{deploymentInformation.getApplicationID()});
			}
		}


		return null;
	}


	/**
	 * Same plan, type and context-path checks as checkDistributeOptions, without the
	 * option-equality and staging checks, since redeploy copies the stored options itself.
	 */
	private String checkRedeployOptions(ApplicationDeploymentDescription applicationDeploymentDescription, DeploymentInformation deploymentInformation) {
		String deploymentPlanName = applicationDeploymentDescription.getDeploymentPlanName();
		if (deploymentPlanName != null && !DeploymentPlanManagementService.getInstance().isDeploymentPlanInstalled(deploymentPlanName)) {
			if (logger.isLoggable(_202_LEVEL))
				logger.log(_202_LEVEL, _202, deploymentPlanName);

			return JeusMessageBundles.getMessage(_202, new Object[]{deploymentPlanName});
		}

		JeusModuleType applicationTypeFromDescription = applicationDeploymentDescription.getApplicationType();
		ModuleType applicationTypeFromArchive = null;
		JeusModuleType applicationTypeDetermined = null;


		if (applicationTypeFromDescription == null) {
			File applicationFile = new File(deploymentInformation.getApplicationPath());
			assert (applicationFile.exists());
			AbstractArchive archive = null;
			try {
				archive = ArchiveHelper.openArchive(deploymentInformation.getApplicationPath());
				applicationTypeFromArchive = ModuleTypeResolver.getModuleType(archive);
			} catch (IOException iOEXception) {
				if (logger.isLoggable(_357_LEVEL))
					logger.log(_357_LEVEL, _357, iOEXception);

				return JeusMessageBundles.getMessage(_357);
			} finally {
				try {
					if (archive != null)
						archive.close();
				} catch (IOException iOException) {
				}
			}

			if (ModuleType.EAR.equals(applicationTypeFromArchive))
				applicationTypeDetermined = JeusModuleType.EAR;
			else if (ModuleType.EJB.equals(applicationTypeFromArchive))
				applicationTypeDetermined = JeusModuleType.EJB;
			else if (ModuleType.CAR.equals(applicationTypeFromArchive))
				applicationTypeDetermined = JeusModuleType.CAR;
			else if(ModuleType.RAR.equals(applicationTypeFromArchive))
				applicationTypeDetermined = JeusModuleType.RAR;
			else if (ModuleType.WAR.equals(applicationTypeFromArchive))
				applicationTypeDetermined = JeusModuleType.WAR;
			else {
				if (logger.isLoggable(_359_LEVEL))
					logger.log(_359_LEVEL, _359);

				return JeusMessageBundles.getMessage(_359);
			}
		} else {
			applicationTypeDetermined = applicationTypeFromDescription;
		}

		applicationDeploymentDescription.setApplicationType(applicationTypeDetermined);
		if (logger.isLoggable(_360_LEVEL))
			logger.log(_360_LEVEL, _360, deploymentInformation.getApplicationID(), applicationTypeDetermined);

		if (applicationDeploymentDescription.getContextPath() != null) {
			if (!applicationTypeDetermined.equals(JeusModuleType.WAR)) {
				if (logger.isLoggable(_361_LEVEL))
					logger.log(_361_LEVEL, _361, applicationTypeDetermined);

				return JeusMessageBundles.getMessage(_361, new Object[]{applicationTypeDetermined});
			}
		}

		return null;
	}

    
    /**
     * -undeploy or ‘remove’ 명령어 수행 시 유저 option을 바탕으로 다양한 undeploy 명령 동작을 처리한다.
     */
    private String checkUndeployOptions(ApplicationDeploymentDescription appdd, DeploymentInformation appInfo) {
        // Only a plain undeploy, with none of the old, new or both-version flags, is checked here.
        // It asks every up target server about the application and refuses when a server reports
        // more than one entry or other versions, so a version flag must be chosen first.
        if ( !appdd.isFindingOldApplication() && !appdd.isFindingNewApplication() && !appdd.isUndeployOldAndNewApplication() ) {

            Set<String> servers = new HashSet<String>();
            // All-target applications are checked on every alive server whose service is up.
            if ( appInfo.isAllTargetDeploy() ) {
                List<String> aliveServers = ManagedServerManager.aliveServerNamesInDomain();
                for (String server : aliveServers) {
                    if ( ManagedServerManager.isServiceUp(server) == true ) {
                        servers.add(server);
                    }
                }
            } else {
                if (!appInfo.getServerTargets().isEmpty()) {
                    for (String serverTarget : appInfo.getServerTargets()) {
                        if (ManagedServerManager.isServiceUp(serverTarget) == true) {
                            servers.add(serverTarget);
                        }
                    }
                }

                if (!appInfo.getClusterTargets().isEmpty()) {
                    for (String clusterTarget : appInfo.getClusterTargets()) {
                        // For cluster targets only alive members whose service is up are asked.
                        Set<String> clusteredServers = ManagedServerManager.aliveServerNamesInCluster(clusterTarget);
                        for (String clusteredServerTarget : clusteredServers) {
                            if (ManagedServerManager.isServiceUp(clusteredServerTarget) == true) {
                                servers.add(clusteredServerTarget);
                            }
                        }
                    }
                }
            }

            for (String server : servers) {
                try {
                    ServerDeploymentServiceMBean tms = getServerDeploymentService(server);
                    Collection<DeployedApplicationInformation> applicationInformations = tms.getApplicationInformations(appdd);
                    if ( applicationInformations.size() > 1 ) {
                        return JeusMessageBundles.getMessage(JeusMessage_Deploy._40, new Object[]{appInfo.getApplicationID()});
                    } else {
                        for (DeployedApplicationInformation otherAppInfo : applicationInformations) {
                            if ((otherAppInfo.getOtherApplicationInformations()).isEmpty() == false) {
                                return JeusMessageBundles.getMessage(JeusMessage_Deploy._40, new Object[]{appInfo.getApplicationID()});
                            }
                        }
                    }
                } catch (JeusManagementException e) {
                    /* ignore exception */
                }
            }
        }

        return null;
    }

    /**
     * 애플리케이션 및 모듈 DD의 유효성을 검사한다.
     */
    private String validateApplication(ApplicationDeploymentDescription appdd, DeploymentInformation appInfo) {
        // Parses the standard and JEUS descriptors of the application, and for an EAR those of
        // each embedded module, so broken XML is found before anything is sent to servers. Returns
        // a message or null.
        String appPath = appInfo.getApplicationPath();

        // validate for appPath
        File appFile = new File(appPath);

        // if appFile is invalid
        if ((appFile.isDirectory() == true) && (appFile.listFiles() == null)) {
            if (logger.isLoggable(JeusMessage_Deploy._374_LEVEL)) {
                logger.log(JeusMessage_Deploy._374_LEVEL, JeusMessage_Deploy._374, appFile);
            }
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._374, new Object[]{appFile});
        }

        assert appFile.exists();

        AbstractArchive appArchive = null;
        try {
            try {
                appArchive = ArchiveHelper.openArchive(appPath);
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
                    logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, appdd.getApplicationId(), e);
                }
                return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, new Object[]{appdd.getApplicationId()});
            }

            JeusModuleType mt = appdd.getApplicationType();
            assert mt != null;

            // for application
            if (mt == JeusModuleType.EAR) {
                // A missing descriptor file is tolerated; any other failure, including XML binding
                // errors, refuses the application.
                try {
                    // for application DD
                    validateDDOfApplication(appArchive, JeusModuleType.getModuleType(mt));
                } catch (FileNotFoundException e) {
                    // it's allowed here
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
                        logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, appdd.getApplicationId(), t);
                    }
                    return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, new Object[]{appdd.getApplicationId()});
                }

                // application.xml is parsed only to learn module types; a parse failure here is
                // ignored and leaves appDD null, so module types come from the archives
                // themselves.
                ApplicationType appDD = null;
                InputStream dd = null;
                try {
                    dd = appArchive.getEntry("META-INF/application.xml");
                    if (dd != null) {
                        appDD = (ApplicationType) BindingHelper.getDescriptor(dd, new ApplicationDeploymentDescriptorFile(), null);
                    }
                } catch (Exception e) {
                    /* ignore exception */
                } finally {
                    if (dd != null) {
                        try {
                            dd.close();
                        } catch (IOException ignore) {
                        }
                    }
                }

                // for module DD
                Enumeration<String> archiveEntryNames = appArchive.entries();
                while (archiveEntryNames.hasMoreElements()) {
                    String archiveEntryName = archiveEntryNames.nextElement();
                    try {
                        validateDDOfModuleInEAR(appArchive, archiveEntryName, appDD);
                    } catch (FileNotFoundException e) {
                        // it's allowed here
                    } catch (Throwable t) {
                        if (logger.isLoggable(JeusMessage_Deploy._371_LEVEL)) {
                            logger.log(JeusMessage_Deploy._371_LEVEL, JeusMessage_Deploy._371, appdd.getApplicationId(), t);
                        }
                        return JeusMessageBundles.getMessage(JeusMessage_Deploy._371, new Object[]{appdd.getApplicationId()});
                    }
                }
            }
            // for module
            else {
                try {
                    // for module DD
                    validateDDOfApplication(appArchive, JeusModuleType.getModuleType(mt));
                } catch (FileNotFoundException e) {
                    // it's allowed here
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
                        logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, appdd.getApplicationId(), t);
                    }
                    return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, new Object[]{appdd.getApplicationId()});
                }
            }

            return null;
        } finally {
            if (appArchive != null)
                try {
                    appArchive.close();
                } catch (IOException ignore) {
                    // ignore
                }
        }
    }

    /**
     * Parses the standard and runtime descriptor pair for the given type, resolving the type from
     * the archive when null; an unknown type parses nothing. The parsed objects are discarded,
     * only a thrown exception matters.
     */
    private void validateDDOfApplication(AbstractArchive appArchive, ModuleType moduleType) throws IOException, JAXBException {
        if (moduleType == null) {
            moduleType = ModuleTypeResolver.getModuleType(appArchive);
        }

        if (moduleType != null) {
            if (moduleType == ModuleType.EAR) {
                new ApplicationDeploymentDescriptorFile().getDeploymentDescriptor(appArchive);
                new ApplicationRuntimeDDFile().getDeploymentDescriptor(appArchive);
            } else if (moduleType == ModuleType.EJB) {
                new EjbDeploymentDescriptorFile().getDeploymentDescriptor(appArchive);
                new  EjbRuntimeDDFile().getDeploymentDescriptor(appArchive);
            } else if (moduleType == ModuleType.CAR) {
                new AppClientDeploymentDescriptorFile().getDeploymentDescriptor(appArchive);
                new AppClientRuntimeDDFile().getDeploymentDescriptor(appArchive);
            } else if (moduleType == ModuleType.RAR) {
                new ConnectorDeploymentDescriptorFile().getDeploymentDescriptor(appArchive);
                new ConnectorRuntimeDDFile().getDeploymentDescriptor(appArchive);
            } else if (moduleType == ModuleType.WAR) {
                new WebDeploymentDescriptorFile().getDeploymentDescriptor(appArchive);
                new WebRuntimeDDFile(null).getDeploymentDescriptor(appArchive);
            }
        }
    }

    /**
     * An entry that is itself an archive is opened as an embedded module and validated like a
     * top-level module, using the type from application.xml when listed there. Any other entry is
     * matched by file name against eight descriptor names and parsed alone; for example
     * "web/WEB-INF/web.xml" is parsed as a web descriptor.
     */
    private void validateDDOfModuleInEAR(AbstractArchive appArchive, String moduleName, ApplicationType appDD) throws IOException, JAXBException {

            if (FileUtils.isArchive(moduleName)) {
                AbstractArchive appModuleArchive = appArchive.getEmbeddedArchive(moduleName);
                assert appModuleArchive != null;

                ModuleType type = getModuleTypeFromApplicationDD(moduleName, appDD);
                if (type == null) {
                    type = ModuleTypeResolver.getModuleType(appModuleArchive);
                }

                try {
                    if (type != null) {
                        if (type == ModuleType.EAR) {
                            new ApplicationDeploymentDescriptorFile().getDeploymentDescriptor(appModuleArchive);
                            new ApplicationRuntimeDDFile().getDeploymentDescriptor(appModuleArchive);
                        } else if (type == ModuleType.EJB) {
                            new EjbDeploymentDescriptorFile().getDeploymentDescriptor(appModuleArchive);
                            new  EjbRuntimeDDFile().getDeploymentDescriptor(appModuleArchive);
                        } else if (type == ModuleType.CAR) {
                            new AppClientDeploymentDescriptorFile().getDeploymentDescriptor(appModuleArchive);
                            new AppClientRuntimeDDFile().getDeploymentDescriptor(appModuleArchive);
                        } else if (type == ModuleType.RAR) {
                            new ConnectorDeploymentDescriptorFile().getDeploymentDescriptor(appModuleArchive);
                            new ConnectorRuntimeDDFile().getDeploymentDescriptor(appModuleArchive);
                        } else if (type == ModuleType.WAR) {
                            new WebDeploymentDescriptorFile().getDeploymentDescriptor(appModuleArchive);
                            new WebRuntimeDDFile(null).getDeploymentDescriptor(appModuleArchive);
                        }
                    }
                } finally {
                    // The embedded archive is closed in finally, even when parsing throws.
                    if (appModuleArchive != null) {
                        try {
                            appModuleArchive.close();
                        } catch (IOException ignore) {
                            // ignore
                        }
                    }
                }
            }
            // It's not archive. Then, it should be DDs of each module.
            else {
                InputStream deploymentDescriptor = null;
                try {
                    String ddName = FileUtils.getFileNameFromPath(moduleName);
                    if (ddName.equals("ejb-jar.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new EjbDeploymentDescriptorFile(), null);
                    } else if (ddName.equals("jeus-ejb-dd.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new EjbRuntimeDDFile(), null);
                    } else if (ddName.equals("web.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new WebDeploymentDescriptorFile(), null);
                    } else if (ddName.equals("jeus-web-dd.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new WebRuntimeDDFile(null), null);
                    } else if (ddName.equals("application-client.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new AppClientDeploymentDescriptorFile(), null);
                    } else if (ddName.equals("jeus-client-dd.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new AppClientRuntimeDDFile(), null);
                    } else if (ddName.equals("ra.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new ConnectorDeploymentDescriptorFile(), null);
                    } else if (ddName.equals("jeus-connector-dd.xml")) {
                        deploymentDescriptor = appArchive.getEntry(moduleName);
                        BindingHelper.getDescriptor(deploymentDescriptor, new ConnectorRuntimeDDFile(), null);
                    }
                } finally {
                    if(deploymentDescriptor != null) {
                        deploymentDescriptor.close();
                    }
                }
            }

    }

    /**
     * Looks the module path up in application.xml. Each module element is checked for its EJB,
     * web, connector or Java kind and its URI must equal the name exactly, so "./shop.war" does
     * not match "shop.war". The first match wins; no match or no descriptor gives null.
     */
    private ModuleType getModuleTypeFromApplicationDD(String moduleFileName, ApplicationType appDD) {
        if (moduleFileName == null || appDD == null) {
            return null;
        }

        List<jeus.xml.binding.j2ee.ModuleType> moduleTypeList = appDD.getModule();
        for (jeus.xml.binding.j2ee.ModuleType moduleType : moduleTypeList) {
            if (moduleType.getEjb() != null) {
                if (moduleType.getEjb().getValue().equals(moduleFileName)) {
                    return ModuleType.EJB;
                }
            } else if (moduleType.getWeb() != null) {
                if (moduleType.getWeb().getWebUri() != null) {
                    if (moduleType.getWeb().getWebUri().getValue().equals(moduleFileName)) {
                        return ModuleType.WAR;
                    }
                }
            } else if (moduleType.getConnector() != null) {
                if (moduleType.getConnector().getValue().equals(moduleFileName)) {
                    return ModuleType.RAR;
                }
            } else if (moduleType.getJava() != null) {
                if (moduleType.getJava().getValue().equals(moduleFileName)) {
                    return ModuleType.CAR;
                }
            }
        }

        return null;
    }

    /**
     * RunningState -> DISTRIBUTED, DEPLOYED, RUNNING
     */
    @Override
    public DeploymentResult startApplication(String applicationName, ApplicationDeploymentDescription applicationDDInfo) {
        // The returned result is looked up under the description's id, so the two must match.
        DeploymentResult deploymentResult = preStartApplication(applicationName);

        Map<String, DeploymentResult> resultMap =  startApplicationInternal(applicationDDInfo, deploymentResult);
        return resultMap.get(applicationDDInfo.getApplicationId());
    }

    /**
     *
     * @param applicationDDInfos - Description On How To Start
     * @param concurrentStart    - Start Concurrently
     */
    @Override
    public Map<String, DeploymentResult> startApplication(List<ApplicationDeploymentDescription> applicationDDInfos, boolean concurrentStart) {
        // Every application is checked first; failed checks stay in the result map and are removed
        // from the batch by startListApplicationInternal.
        Map<String, ApplicationDeploymentDescription> appDDInfoMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        Map<String, DeploymentResult> resultMap = new ConcurrentHashMap<String, DeploymentResult>();

        for (final ApplicationDeploymentDescription applicationDDInfo : applicationDDInfos) {
            String applicationName = applicationDDInfo.getApplicationId();
            DeploymentResult preRet = preStartApplication(applicationName);

            appDDInfoMap.put(applicationName, applicationDDInfo);
            resultMap.put(applicationName, preRet);
        }

        startListApplicationInternal(appDDInfoMap, resultMap, concurrentStart);

        return resultMap;
    }

    /**
     * Start 전 체크. Permission Check, Target Setup 부분 등.
     */
    private DeploymentResult preStartApplication(String applicationName) {
        // Checks that the application can start and prepares its target table. Allowed from
        // DISTRIBUTED, DEPLOYED and RUNNING; STARTING must be set back on every failure after the
        // compare-and-set.
        SecurityCommonService.checkPermissionWithRuntimeException(startAppPermission);
        DeploymentResult deploymentResult = new DeploymentResult();

        DeploymentInformation appInfo = getApplication(applicationName, false);
        if (appInfo == null) {
            return startFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._314, new Object[]{applicationName}));
        }

        DASApplicationStatus prevState = appInfo.getStatus().get();
        if (!appInfo.checkAndSetDASApplicationStatus(prevState, DASApplicationStatus.STARTING)) {
            return startFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._363, new Object[]{applicationName, prevState, DASApplicationStatus.STARTING, "start"}));
        }

        switch (prevState) {
            case DISTRIBUTED:
            case DEPLOYED:
            case RUNNING:
                break;
            default:
                appInfo.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, prevState);
                return startFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._316, new Object[]{applicationName, prevState, "start"}));
        }

        // Targets that are neither running nor failed are marked with an exception in advance, so
        // they count as failures later. Failed servers are still attempted.
        List<String> targets = getTargetServers(appInfo);
        deploymentResult.setupTargetTable(targets);

        List<String> tobeStartedServers = new ArrayList<String>();
        for (String target : targets) {
            try {
                ManagedServerState state = ManagedServerManager.getServerState(target);
                if (ManagedServerManager.isRunning(target) == false && state.isFailed() == false) {
                    deploymentResult.setTargetMessage(target, JeusMessageBundles.getMessage(JeusMessage_Deploy._305, new Object[]{state}));
                    deploymentResult.setTargetException(target, new Throwable(JeusMessageBundles.getMessage(JeusMessage_Deploy._305, new Object[]{state})));
                } else {
                    tobeStartedServers.add(target);
                }
            } catch (Exception e) {
            }
        }

        // all target is unreachable or not running or removed
        if (tobeStartedServers.isEmpty()) {
            appInfo.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, prevState);
            return startFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._315, new Object[]{DASApplicationStatus.RUNNING}));
        }
        deploymentResult.setPreviousState(prevState);
        // The full target list is stored, not only the eligible servers; the list drives which
        // servers get start tasks.
        deploymentResult.setTargetServers(targets);

        return deploymentResult;
    }

    /**
     * 단일 애플리케이션 Start. 실제 Start는 startListApplicationInternal에서 수행한다.
     */
    private Map<String, DeploymentResult> startApplicationInternal(ApplicationDeploymentDescription appDDInfo, DeploymentResult preRet) {
        // Wraps one application in single-entry maps for the batch path.
        Map<String, ApplicationDeploymentDescription> appDDInfoMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        Map<String, DeploymentResult> resultMap = new ConcurrentHashMap<String, DeploymentResult>();

        appDDInfoMap.put(appDDInfo.getApplicationId(), appDDInfo);
        resultMap.put(appDDInfo.getApplicationId(), preRet);

        return startListApplicationInternal(appDDInfoMap, resultMap, false);
    }

    /*
     * Start & Stop
     */
    private Map<String, DeploymentResult> startListApplicationInternal(
            Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap,
            Map<String, DeploymentResult> startResultMap, boolean concurrently) {
        // Starts the applications that passed preStartApplication and updates their statuses; a
        // start counts as successful when at least one target succeeded.
        List<String> tobeStartedServers = new ArrayList<>();
        for (Map.Entry<String, DeploymentResult> entry : startResultMap.entrySet()) {
            DeploymentResult startResult = entry.getValue();
            // applications that already failed with a message are not started
            if (!startResult.isSuccessful()) {
                // A failed check carries a message and is dropped; results without a message stay.
                // The server list of the last surviving result is kept.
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
        // When no application was dropped, one task per server carries the whole batch. Otherwise
        // each remaining application is started against its own target list, one application after
        // another.
        if (deploymentDescriptionMap.size() == startResultMap.size()) {
            CountDownLatch deploymentLatch = new CountDownLatch(tobeStartedServers.size());
            List<WorkItem> workList = new ArrayList<>();
            for (String targetServer : tobeStartedServers) {
                WorkItem work = deployThreadPool.schedule(
                        new DeployToServerTask(targetServer, "start", deploymentDescriptionMap,
                                SecurityCommonService.getCurrentSubject(), deploymentLatch, startResultMap, concurrently));
                workList.add(work);
            }

            try {
                deploymentLatch.await();
            } catch (InterruptedException e) {
                logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
                // An interrupted wait cancels the scheduled work items instead of waiting longer.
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
            // Servers whose table entry is NullThrowable are recorded as RUNNING, the
            // distribute-only flag is cleared and the application becomes RUNNING; with no
            // successful server it returns to its previous status.
            if (startResult.anyTargetSuccessful()) {
                // mark the application as running on every server that started it without error
                Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                for (Map.Entry<String, Throwable> targetExEntry : startResult.getTargetExceptionTable()
                        .entrySet()) {
                    String targetServer = targetExEntry.getKey();
                    if (targetExEntry.getValue() instanceof DeploymentResult.NullThrowable) {
                        applicationStateMap.put(targetServer, ApplicationState.RUNNING);
                    }
                }

                deploymentInformation.setOnlyDistribute(false);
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
        // Deploy without descriptor upgrade.
        return this.deploy(applicationId, deploymentDescription, false);
    }

    /**
     * Distributes and then starts one application, requiring deploy permission on top of the
     * permissions checked inside both steps. A failed distribute is returned as is. The distribute
     * messages per target are copied onto the start result, replacing start messages for the same
     * target, and the start result is returned.
     */
    @Override
    public DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription deploymentDescription,
            boolean upgrade) {

        SecurityCommonService.checkPermissionWithRuntimeException(deployPermission);

        DeploymentResult deploymentResult;

        deploymentResult = this.distribute(applicationId, deploymentDescription, upgrade);

        if (!deploymentResult.isSuccessful()) {
            // distribute fails.
            return deploymentResult;
        }

        DeploymentResult startResult;
        // With only a path given, preDistribute has written the derived id into the description,
        // so it is read back from there.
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

    /**
     * Distributes a batch, then starts only the applications that distributed successfully, each
     * from a fresh description holding just its id, so start uses the stored settings. The
     * distribute result map is returned with start outcomes merged in.
     */
    @Override
    public Map<String, DeploymentResult> deploy(List<ApplicationDeploymentDescription> deploymentDescriptions,
            boolean upgrade, boolean concurrently) {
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

        // When nothing distributed, every non-empty target message is wrapped in message _437 and
        // the batch ends.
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

        Map<String, DeploymentResult> startResultMap = startApplication(startDD, concurrently);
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
            // A started application is no longer distribute-only.
            deploymentInformation.setOnlyDistribute(false);
            for (Map.Entry<String, Throwable> exEntry : startTargetExTable.entrySet()) {
                String target = exEntry.getKey();
                Throwable startEx = exEntry.getValue();
                Throwable distributeEx = distributeTargetExTable.get(target);
                // A start exception replaces a target's entry only where distribute succeeded
                // there, so a distribute failure is never hidden.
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
                // Non-empty start messages are combined with the distribute message for the same
                // target as _437 text, a newline and _438 text, or stored as _438 alone.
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
        return deploymentResultMap;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeploymentResult redeploy(String applicationId, ApplicationDeploymentDescription newDeploymentDescription) {
		// Replaces a distributed or running application with a new version on its current targets
		// and rolls back on failure. Only the path, plan and distribute-only flag come from the
		// new description; every other option is copied from the stored one. The status is held at
		// DISTRIBUTING throughout and every exit sets it back or forward.
		SecurityCommonService.checkPermissionWithRuntimeException(redeployPermission);

		DeploymentResult deploymentResult = new DeploymentResult();

		String errorMessage;
		
		//check whether the application exists on the domain (DAS)
		DeploymentInformation deploymentInformation = getApplication(applicationId, false);
		if (deploymentInformation == null) {
			if (logger.isLoggable(_16_LEVEL)) {
				logger.log(_16_LEVEL, _16, applicationId);
			}

			return redeployFailed(
					deploymentResult,
					JeusMessageBundles.getMessage(_314, new Object[]{applicationId}),
					null, false);
		}

		//get previous status of the application before any redeployment operation on the application
		DASApplicationStatus previousState = deploymentInformation.getStatus().get();
		// From here on every exit must move DISTRIBUTING back to previousState or forward to
		// DISTRIBUTED or RUNNING.
		if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.DISTRIBUTING)) {
			return redeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(_363, new Object[]{applicationId, previousState, DASApplicationStatus.DISTRIBUTING, "redeploy"}),
					null, false);
		}
		
		//Check application status
		if (previousState != DASApplicationStatus.INSTALLED && previousState != DASApplicationStatus.DEPLOYED) {
			//check whether redeployment is workable or not
			if (!deploymentInformation.isInstalledBeforeRedeploying()) {
				errorMessage = checkRedeployPossible(deploymentInformation);
				if (errorMessage != null) {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
					return redeployFailed(deploymentResult, errorMessage, deploymentInformation, true);
				}
			}

			//check the application is installed or not and there is new application path or not
			//decide redeploy case
			int redeployCase = 0;
			// Cases: 1 and 2 follow an install that copied the new file, with a relative or
			// absolute path; 3 is a new outside path for an outside application; 4 redeploys the
			// current file in place.
			if (deploymentInformation.isInstalledBeforeRedeploying()) {
				if (!deploymentInformation.isAbsolutePath()) {
					/*
					 * case 1 : installed before redeploying, with a relative application path
					 */
					redeployCase = 1;
				} else {
					/*
					 * case 2 : installed before redeploying, with an absolute application path
					 */
					redeployCase = 2;
				}
			} else {
				/*
				 * case 3 : a new application path is given for an application that is
				 * not installed and has an absolute application path
				 */
				if (newDeploymentDescription.getApplicationPath() != null) {
					//if already installed case
					if (deploymentInformation.isInstalled()) {
						// A new path is refused for applications installed into the domain
						// directory and for repository applications.
						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
						return redeployFailed(
								deploymentResult,
								JeusMessageBundles.getMessage(_434, new Object[]{applicationId}),
								deploymentInformation, false);
					} else if (!deploymentInformation.isInstalled() && !deploymentInformation.isAbsolutePath()) {
						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
						return redeployFailed(
								deploymentResult,
								JeusMessageBundles.getMessage(_435, new Object[]{applicationId}),
								deploymentInformation, false);
					} else if (!deploymentInformation.isInstalled() && deploymentInformation.isAbsolutePath()) {
						redeployCase = 3;
					}
				} else {
					/*
					 * case 4 : not installed and no new application path given
					 */
					redeployCase = 4;
				}
			}

			//Prepare rollback information according to case number
			if (redeployCase == 3) {
				// Case 3 snapshots the current state for rollback; case 4 drops any old snapshot,
				// since it forces a normal redeploy that never reads one.
				deploymentInformation.prepareRollbackInformation();
			} else if (redeployCase == 4 && deploymentInformation.getRollbackInformation() != null) {
				deploymentInformation.setRollbackInformation(null);
			}

			//Check DeploymentOptions
			try {
				// Also fixes the application type on the new description.
				errorMessage = checkRedeployOptions(newDeploymentDescription, deploymentInformation);
				if (errorMessage != null) {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
					return redeployFailed(
							deploymentResult, errorMessage, deploymentInformation, false);
				}
			} catch (Throwable t) {
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
				return redeployFailed(
						deploymentResult, t.getMessage(), deploymentInformation, false);
			}

			//Check Application
			errorMessage = validateApplication(newDeploymentDescription, deploymentInformation);
			if (errorMessage != null) {
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
				return redeployFailed(
						deploymentResult, errorMessage, deploymentInformation, false);
			}

			//Assign new application options according to case
			if (redeployCase == 1 || redeployCase == 2) {
				String newApplicationPath = deploymentInformation.getApplicationPath();
				assert newApplicationPath != null;

				newDeploymentDescription.setDASApplicationPath(newApplicationPath);
			} else if (redeployCase == 3) {
				//apply new application configuration
				String newApplicationPath = newDeploymentDescription.getApplicationPath();
				assert newApplicationPath != null;

				deploymentInformation.setApplicationPath(newApplicationPath);
				deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(newApplicationPath));

				deploymentInformation.setInstalled(false);
				deploymentInformation.setAbsolutePath(true);

				ApplicationDeploymentDescription existingDeploymentDescription = deploymentInformation.getDeploymentDescription();
				assert existingDeploymentDescription != null;
				// A staged application is compressed again from the new directory and staging mode
				// is carried into the new description; otherwise servers read the new path
				// directly.
				if (existingDeploymentDescription.isStagingMode()) {

					errorMessage = processStaging(deploymentInformation, newDeploymentDescription);

					if (errorMessage != null) {
						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
						return redeployFailed(
								deploymentResult, errorMessage, deploymentInformation, false);
					}

					newDeploymentDescription.setStagingMode(true);
				} else {
					newDeploymentDescription.setDASApplicationPath(newApplicationPath);
					newDeploymentDescription.setStagingMode(false);
				}
			} else if (redeployCase == 4) {
				ApplicationDeploymentDescription existingDeploymentDescription = deploymentInformation.getDeploymentDescription();
				assert existingDeploymentDescription != null;

				if (existingDeploymentDescription.isStagingMode()) {

					errorMessage = processStaging(deploymentInformation, newDeploymentDescription);

					if (errorMessage != null) {
						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
						return redeployFailed(
								deploymentResult, errorMessage, deploymentInformation, false);
					}

					newDeploymentDescription.setStagingMode(true);
				} else {
					String existingApplicationPath = deploymentInformation.getApplicationPath();
					assert existingApplicationPath != null;

					newDeploymentDescription.setDASApplicationPath(existingApplicationPath);
					newDeploymentDescription.setStagingMode(false);
				}

				// Case 4 always redeploys normally, even when the application supports graceful
				// redeploy.
				newDeploymentDescription.setForceNormalRedeployment(true);
			}

			//In case of isSupportGracefulRedeploy, not yet support for shared ClassLoadingStrategy
			if (deploymentInformation.isSupportGracefulRedeploy() &&
					deploymentInformation.getDeploymentDescription().getClassLoading() == ClassLoading.SHARED) {

				if (logger.isLoggable(_372_LEVEL)) {
					logger.log(_372_LEVEL, _372, applicationId);
				}

				errorMessage = JeusMessageBundles.getMessage(_372, new Object[]{applicationId});
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
				return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
			}

			// Going from a graceful version to one without graceful support is refused, since the
			// redeploy would not be graceful.
			if (!newDeploymentDescription.isForceNormalRedeployment()) {
				//check whether graceful redeployment is possible
				assert deploymentInformation.getRollbackInformation() != null;
				if (deploymentInformation.getRollbackInformation().isOldSupportGracefulRedeploy() &&
						!deploymentInformation.isSupportGracefulRedeploy()) {

					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
					return redeployFailed(deploymentResult,
							JeusMessageBundles.getMessage(_34, new Object[]{applicationId}), deploymentInformation, false);
				}
			}

			//Save flag which will be changed in domain.xml after new internal data established well
			boolean editPathInXml = false, editPlanInXml = false;
			/*Detect changed content*/
			if (redeployCase == 1 || redeployCase == 2 || redeployCase == 3) {
				assert deploymentInformation.getRollbackInformation() != null;
				String oldApplicationPath = deploymentInformation.getRollbackInformation().getOldApplicationPath();
				String newApplicationPath = deploymentInformation.getApplicationPath();
				assert oldApplicationPath != null && newApplicationPath != null;

				if (!newApplicationPath.equals(oldApplicationPath))
					editPathInXml = true;

				ApplicationDeploymentDescription oldApplicationDeploymentDescription
						= deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription();
				assert oldApplicationDeploymentDescription != null;

				String oldDeploymentPlanName = oldApplicationDeploymentDescription.getDeploymentPlanName(),
						newDeploymentPlanName = newDeploymentDescription.getDeploymentPlanName();
				// Only a new, different plan name counts as a change; a missing new plan keeps the
				// old one below.
				if (newDeploymentPlanName != null && !newDeploymentPlanName.equals(oldDeploymentPlanName))
					editPlanInXml = true;
			}

			/*Override unchangeable(restricted) contents*/
			//ApplicationName
			ApplicationDeploymentDescription existingDeploymentDescription = deploymentInformation.getDeploymentDescription();
			newDeploymentDescription.setApplicationName(existingDeploymentDescription.getApplicationName());

			//ApplicationType
			newDeploymentDescription.setApplicationType(existingDeploymentDescription.getApplicationType());

			//Target
			newDeploymentDescription.setAllTarget(existingDeploymentDescription.isAllTarget());
			newDeploymentDescription.setServerNames(existingDeploymentDescription.getServerNames());
			newDeploymentDescription.setClusterNames(existingDeploymentDescription.getClusterNames());

			//SecurityDomain
			newDeploymentDescription.setSecurityDomainName(existingDeploymentDescription.getSecurityDomainName());

			//Advanced Options
			newDeploymentDescription.setClassLoading(existingDeploymentDescription.getClassLoading());
			newDeploymentDescription.setFastDeploy(existingDeploymentDescription.isFastDeploy());
			newDeploymentDescription.setKeepGenerated(existingDeploymentDescription.isKeepGenerated());
			newDeploymentDescription.setAutoRedeployInterval(existingDeploymentDescription.getAutoRedeployInterval());
			newDeploymentDescription.setShared(existingDeploymentDescription.isShared());

			newDeploymentDescription.setContextPath(existingDeploymentDescription.getContextPath());
			newDeploymentDescription.setVirtualHostName(existingDeploymentDescription.getVirtualHostName());

			//Keep the existing deployment plan when no new one is given
			if (newDeploymentDescription.getDeploymentPlanName() == null &&
					existingDeploymentDescription.getDeploymentPlanName() != null) {
				newDeploymentDescription.setDeploymentPlanName(existingDeploymentDescription.getDeploymentPlanName());
			}
			
			if (newDeploymentDescription.isDistributeOnlyOnRedeploy()) {
				newDeploymentDescription.setOnlyDistribute(true);
				deploymentInformation.setOnlyDistribute(true);
			}

			// The new description is stored before the remote work; redeployFailed rolls it back
			// when rollback information exists.
			deploymentInformation.setDeploymentDescription(newDeploymentDescription);

			// Only DISTRIBUTED and RUNNING get this far; DISTRIBUTED applications are
			// redistributed only, RUNNING ones are redeployed and started.
			switch (previousState) {
				case DISTRIBUTED:
					/*
					 * In case of DISTRIBUTED, the redeployed application is only distributed.
					 */
					newDeploymentDescription.setDistributeOnlyOnRedeploy(true);
					break;
				case RUNNING:
					/*In case of RUNNING -> Re-deploy application*/
					break;
				default:
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
					return redeployFailed(deploymentResult,
							JeusMessageBundles.getMessage(_316, new Object[]{applicationId, previousState, "redeploy"}), deploymentInformation, false);
			}

			//Extract target servers
			String message = null;
			List<String> targetServers = getTargetServers(deploymentInformation);

			//Have the threads redeploy the given application on the targets and synchronize them on a countdown latch
			deploymentResult.setupTargetTable(targetServers);
			CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());

			// Targets whose service is down are counted down here so the wait cannot hang; if the
			// count reaches zero at this point message _343 is kept for the result.
			for (String target : targetServers) {
				if (!ManagedServerManager.isServiceUp(target)) {
					deploymentLatch.countDown();
					if (deploymentLatch.getCount() == 0) {
						message = JeusMessageBundles.getMessage(_343);
					}
					continue;
				}

				deployThreadPool.schedule(new DeployToServerTask(target, "redeploy", newDeploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
			}

			//wait until all children complete operation
			try {
				deploymentLatch.await();
			} catch (InterruptedException e) {
				logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
			}

			// Success needs every target entry to be a success.
			if (deploymentResult.allTargetSuccessful()) {

				if (redeployCase == 1 || redeployCase == 2 || redeployCase == 3) {
					/*
					 * Edit JEUS-DD
					 * Replace new values in the domain configuration
					 */
                                        synchronized (this) {
                                            // The configuration is edited only when something
                                            // changed, persistence is on and the descriptor has
                                            // the entry; the block synchronizes on this like every
                                            // other configuration writer.
                                            if ((editPathInXml || editPlanInXml) && JeusAppProperties.PERSISTENT_DEPLOY && doesApplicationExist(applicationId)) {
                                                    if (acquireConfigurationLock()) {
                                                        try {
                                                            DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
                                                            DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
                                                            if (deployedApplicationsType != null) {
                                                                List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();
                                                                for (final DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                                                                    if (deployedApplicationType.getId().equals(applicationId)) {
                                                                        if (editPathInXml)//Replace with new Application Path
                                                                            deployedApplicationType.setPath(deploymentInformation.getApplicationPath());
                                                                        if (editPlanInXml)//Replace with New Deployment Plan
                                                                            deployedApplicationType.getOptions().setPlan(newDeploymentDescription.getDeploymentPlanName());
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            List<String> changeList = new ArrayList<String>();
                                                            if (editPathInXml) {
                                                                changeList.add(QueryFactory.getApplicationPath(applicationId));
                                                            }
                                                            if (editPlanInXml) {
                                                                changeList.add(QueryFactory.getDeploymentPlan(applicationId));
                                                            }

                                                            //Store domain JAXB token into XML
                                                            configurationManagerMBean.saveDomainType(domainType, changeList);

                                                            //store and replicate(ManagedServer) JeusDD
                                                            boolean result = this.updateToXML("redeploy application[" + applicationId + "]");
                                                            if(result){
                                                                if (logger.isLoggable(_10_LEVEL)) {
                                                                    logger.log(_10_LEVEL, _1, deploymentInformation.getApplicationPath());
                                                                }
                                                            }
                                                            else{
                                                                if(logger.isLoggable(_21_LEVEL)){
                                                                    logger.log(_21_LEVEL, _21);
                                                                }
                                                            }

                                                        } catch (ConfigurationException ie) {
                                                            if (logger.isLoggable(_55_LEVEL)) {
                                                                logger.log(_55_LEVEL, _55, ie);
                                                            }

                                                            message = "An exception occurred while writing XML. This application will be not deployed when the target servers restart.";
                                                        }
                                                    }
                                            }
                                        }
				}

				// The auto-redeploy task is replaced so it watches the new path with the new
				// settings.
				unsetAutoRedeployTask(deploymentInformation);
				setAutoRedeployTask(newDeploymentDescription, deploymentInformation.getApplicationPath(), deploymentInformation);

				//check if graceful redeployment was applied
				assert deploymentInformation.getRollbackInformation() != null;
				if (!newDeploymentDescription.isForceNormalRedeployment() &&
						deploymentInformation.getRollbackInformation().isOldSupportGracefulRedeploy() &&
						deploymentInformation.isSupportGracefulRedeploy()) {
					message = "Successfully completed graceful redeployment.";
				}

				// The plan registration moves from the old description to the new one.
				informDeploymentPlanNotApplied(existingDeploymentDescription);
				informDeploymentPlanApplied(newDeploymentDescription);

				if (newDeploymentDescription.isDistributeOnlyOnRedeploy()) {
                                        deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, DASApplicationStatus.DISTRIBUTED);
				} else {
                                        deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, DASApplicationStatus.RUNNING);
				}

				return redeploySucceeded(deploymentResult, message, deploymentInformation);
			} else {

				if (redeployCase == 1 || redeployCase == 2 || redeployCase == 3) {

					assert deploymentInformation.getRollbackInformation() != null;

					// When both versions support graceful redeploy the failure is returned without
					// file restore or server rollback here; redeployFailed still rolls back the
					// registry entry.
					if (deploymentInformation.getRollbackInformation().isOldSupportGracefulRedeploy() &&
							deploymentInformation.isSupportGracefulRedeploy()) {

						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
						return redeployFailed(deploymentResult,
								JeusMessageBundles.getMessage(_420, new Object[]{applicationId}), deploymentInformation, false);
					} else {
						// The backed-up old file is moved back first, so the restore steps below
						// send the old version.
						if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
							restoreBackedUpApplicationFile(deploymentInformation);
						}

						/*
						 * Undeploy newly deployed applications except targets previously undeployed after failed to deploy (distribute)
						 */
						List<String> targetServersSucceeded = getTargetsSucceeded(deploymentResult);
						undeployNewForRollbackSuccess(targetServersSucceeded, deploymentInformation.getDeploymentDescription());

						/*
						 * Deploy old applications except targets previously undeployed after failed to deploy (distribute)
						 */
						List<String> targetServersFailedBeforeUndeploying = getTargetsFailedBeforeUndeploying(deploymentResult);
						if (targetServersFailedBeforeUndeploying.size() == targetServers.size()) {
							deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
							return redeployFailed(deploymentResult, JeusMessageBundles.getMessage(_422, new Object[]{applicationId}), deploymentInformation, false);
						}

						for (String targetServerFailedBeforeUndeploying : targetServersFailedBeforeUndeploying) {
							targetServers.remove(targetServerFailedBeforeUndeploying);
						}

						// The old version is only redistributed when the application was
						// DISTRIBUTED, otherwise distributed and started.
						if (previousState == DASApplicationStatus.DISTRIBUTED) {
							distributeOldForRollbackSuccess(targetServers, deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription());
						} else {
							deployOldForRollbackSuccess(targetServers, deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription());
						}

						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
						return redeployFailed(deploymentResult, JeusMessageBundles.getMessage(_422, new Object[]{applicationId}), deploymentInformation, false);
					}
				} else {
					/*
					 * if fails to deploy to any target, undeploy the application
					 */
					undeployForRollbackFailure(targetServers, deploymentInformation);

					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, DASApplicationStatus.DEPLOYED);
					return redeployFailed(deploymentResult,
							JeusMessageBundles.getMessage(_423, new Object[]{applicationId}), deploymentInformation, false);
				}
			}
		} else {
			// INSTALLED and DEPLOYED applications cannot be redeployed; the status is set back and
			// the request refused.
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
			return redeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(_316, new Object[]{applicationId, previousState, "redeploy"}), deploymentInformation, false);
		}
	}

    // Returns an error message if a running target server holds more than one version of the application, otherwise null.
    private String checkRedeployPossible(DeploymentInformation deploymentInformation) {
        // Collects the target servers whose service is up, all alive domain servers for all-target
        // applications, and asks each for the application's versions. More than one entry, or an
        // entry listing other versions, returns message _505. On success any rollback information
        // is dropped, so callers prepare fresh information afterwards.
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

    /**
     * Moves the backup back over the application path, copying when rename fails, deletes the
     * backup's parent directory, which is backup/<id>, and clears the recorded backup path so it
     * is not restored twice.
     */
    private void restoreBackedUpApplicationFile(DeploymentInformation deploymentInformation) {
        assert deploymentInformation != null;
        assert deploymentInformation.getRollbackInformation() != null;
        assert deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null;
        assert deploymentInformation.getApplicationPath() != null;

        File backupApplicationFile = new File(deploymentInformation.getRollbackInformation().getBackupApplicationPath());
        File failedApplicationFile = new File(deploymentInformation.getApplicationPath());
        try {
            // A failed copy is logged with message _431 and the steps below still run.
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

    /**
     * Targets whose entry is NullThrowable, the marker for success.
     */
    private List<String> getTargetsSucceeded(DeploymentResult deploymentResult) {
        List<String> targetsSucceeded = new ArrayList<>();
        for (Entry<String, Throwable> entry : deploymentResult.getTargetExceptionTable().entrySet()) {
            if (entry.getValue() instanceof DeploymentResult.NullThrowable) {
                targetsSucceeded.add(entry.getKey());
            }
        }
        return targetsSucceeded;
    }

    /**
     * Targets whose entry is a JeusRedeploymentException; redeploy leaves them out when restoring
     * the old version.
     */
    private List<String> getTargetsFailedBeforeUndeploying(DeploymentResult deploymentResult) {
        List<String> targetsFiledBeforeUndeploying = new ArrayList<>();
        for (Entry<String, Throwable> entry : deploymentResult.getTargetExceptionTable().entrySet()) {
            if (entry.getValue() instanceof JeusRedeploymentException) {
                targetsFiledBeforeUndeploying.add(entry.getKey());
            }
        }
        return targetsFiledBeforeUndeploying;
    }

    /**
     * Undistributes from every listed server with throwaway results, then clears every recorded
     * server state and the persisted status, so the registry no longer counts any server.
     */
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

    /**
     * Undeploys the given description from every listed server and waits; outcomes are not
     * checked.
     */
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

    /**
     * Redistributes the old description on every listed server and waits; outcomes are not
     * checked.
     */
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

    /**
     * Two phases, distribute then start, each with its own latch, since a CountDownLatch cannot be
     * reset; every server finishes distribute before any start begins.
     */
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

    /**
     * Marks the redeploy failed. Unless existTwoVersion is true, the backup file is restored and
     * the registry entry rolled back to its snapshot. installedBeforeRedeploying is always
     * cleared, so the next redeploy is not treated as following an install.
     */
    private DeploymentResult redeployFailed(DeploymentResult deploymentResult, String message, DeploymentInformation deploymentInformation,
                                            boolean existTwoVersion) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);
        if (!existTwoVersion && deploymentInformation != null && deploymentInformation.getRollbackInformation() != null) {
            if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
                restoreBackedUpApplicationFile(deploymentInformation);
            }
            deploymentInformation.rollback();
            deploymentInformation.setRollbackInformation(null);
        }
        if (deploymentInformation != null) {
            deploymentInformation.setInstalledBeforeRedeploying(false);
        }

        return deploymentResult;
    }

    /**
     * Rollback information is kept only when both old and new versions support graceful redeploy;
     * undeploy case 2 uses it to go back to the old version. In every other combination it is
     * dropped.
     */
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
        // The returned result is looked up under the description's id.
        DeploymentResult deploymentResult = preStopApplication(applicationId);
        Map<String, DeploymentResult> deploymentResultMap = stopApplicationInternal(deploymentDescription, deploymentResult);
        return deploymentResultMap.get(deploymentDescription.getApplicationId());
    }

    @Override
    public Map<String, DeploymentResult> stopApplication(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean concurrently) {
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();
        Map<String, DeploymentResult> skippedResultMap = new ConcurrentHashMap<>();
        for (ApplicationDeploymentDescription deploymentDescription : deploymentDescriptions) {
            String applicationId = deploymentDescription.getApplicationId();
            DeploymentResult deploymentResult = preStopApplication(applicationId);
            if (deploymentResult.getMessage() != null && !deploymentResult.getMessage().isEmpty()) {
                skippedResultMap.put(applicationId, deploymentResult);
                continue;
            }
            deploymentDescriptionMap.put(applicationId, deploymentDescription);
            deploymentResultMap.put(applicationId, deploymentResult);
        }
        stopListApplicationInternal(deploymentDescriptionMap, deploymentResultMap, concurrently);
        deploymentResultMap.putAll(skippedResultMap);
        return deploymentResultMap;
    }

    /**
     * Checks that the application can stop. Only DEPLOYED and RUNNING are allowed, and every other
     * exit sets STOPPING back.
     */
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


        DASApplicationStatus previousState = deploymentInformation.getStatus().get();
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
                    // Servers whose service is up or that are in FAILED state are counted as
                    // stoppable.
                    if (ManagedServerManager.isServiceUp(serverName) || serverState.isFailed()) {
                        tobeStoppedServers.add(serverName);
                    }
                }
                // With no stoppable server the application just becomes DISTRIBUTED and the stop
                // succeeds with a message; DEPLOYED and RUNNING get different messages.
                if (tobeStoppedServers.isEmpty() && previousState == DASApplicationStatus.DEPLOYED) {

                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, DASApplicationStatus.DISTRIBUTED);
                    return stopSucceeded(deploymentResult, "The target servers are not alive or have not yet had this application deployed, so the application won't start at the next restart.");
                } else if (tobeStoppedServers.isEmpty()) {

                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, DASApplicationStatus.DISTRIBUTED);
                    return stopSucceeded(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._315, new Object[]{"STOPPED"}));
                }

                deploymentResult.setPreviousState(previousState);
                // The full target list is stored; stopListApplicationInternal schedules a stop
                // task on each of those servers.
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

    /**
     * Wraps one application in single-entry maps for the batch path.
     */
    private Map<String, DeploymentResult> stopApplicationInternal(ApplicationDeploymentDescription deploymentDescription, DeploymentResult deploymentResult) {
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();
        deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
        deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
        return stopListApplicationInternal(deploymentDescriptionMap, deploymentResultMap, false);
    }

    /**
     * Stops the surviving applications with one task per server carrying the whole batch; the
     * server list of the last surviving result is used. A stop counts as successful when at least
     * one target succeeded.
     */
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
            // An interrupted wait cancels the scheduled work items.
            for (WorkItem work : workList) {
                work.cancel();
            }
        }

        for (Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
            String applicationId = entry.getKey();
            DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
            DeploymentInformation deploymentInformation = applications.get(applicationId);

            // Servers that stopped it are recorded as DISTRIBUTED, the application becomes
            // distribute-only and DISTRIBUTED; with no successful server it returns to its
            // previous status.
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
        // Checks undeploy permission and runs the same path as undeploy.
        SecurityCommonService.checkPermissionWithRuntimeException(undeployPermission);
        return undeploy(applicationId, deploymentDescription);
    }

    @Override
    public DeploymentResult undeploy(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        // The returned result is looked up under the description's id.
        DeploymentResult deploymentResult = preUndeploy(applicationId, deploymentDescription);
        Map<String, DeploymentResult> deploymentResultMap = undeployInternal(deploymentDescription, deploymentResult);
        return deploymentResultMap.get(deploymentDescription.getApplicationId());
    }

    @Override
    public Map<String, DeploymentResult> undeploy(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean concurrently) {
        // Every application is checked first; failures stay in the result map and are dropped from
        // the batch by undeployListInternal.
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();

        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();

        for (ApplicationDeploymentDescription deploymentDescription : deploymentDescriptions) {
            DeploymentResult deploymentResult = preUndeploy(deploymentDescription.getApplicationId(), deploymentDescription);
            deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
            deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
        }
        return undeployListInternal(deploymentDescriptionMap, deploymentResultMap, concurrently);
    }

	/**
	 * Checks that the application can be undeployed and records which undeploy case applies. Cases
	 * follow the description's flags: 1 old version, 2 new version, 3 both, 4 none. Allowed from
	 * DISTRIBUTED, DEPLOYED and RUNNING; UNDISTRIBUTING is set back on every failure.
	 */
	public DeploymentResult preUndeploy(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
		SecurityCommonService.checkPermissionWithRuntimeException(undeployPermission);
		DeploymentResult deploymentResult = new DeploymentResult();
		String errorMessage = null;

		/*
		 * Check preUndeploy validity.
		 * 
		 * 1. Check that an application exists with the specified applicationID.
		 * 2. Check that application is in a state in which an undeploy may be issued.
		 */

		DeploymentInformation deploymentInformation = getApplication(applicationId, false);
		/*
		 * 1. Check that an application exists with the specified applicationID.
		 */
		if (deploymentInformation == null) {
			if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL)) {
				logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);
			}
			return undeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._314, new Object[]{applicationId}));
		}

		/*
		 * 2. Check that application is in a state in which an undeploy may be issued.
		 */
		DASApplicationStatus previousState = deploymentInformation.getStatus().get();
		if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.UNDISTRIBUTING)) {
			return undeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._363, new Object[]{applicationId, previousState,
							DASApplicationStatus.UNDISTRIBUTING, "undeploy"}));
		}

		int undeployCase = 0;
		if (deploymentDescription.isFindingOldApplication()) {
			undeployCase = 1;
		} else if (deploymentDescription.isFindingNewApplication()) {
			undeployCase = 2;
		} else if (deploymentDescription.isUndeployOldAndNewApplication()) {
			undeployCase = 3;
		} else {
			undeployCase = 4;
		}

		// Only case 4 is checked further; checkUndeployOptions returns null when a version flag is
		// set.
		errorMessage = checkUndeployOptions(deploymentDescription, deploymentInformation);
		if (errorMessage != null) {
			// restore the previous state
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			return undeployFailed(deploymentResult, errorMessage);
		}

		/*
		 * Undeploy precondition checks succeeded. Return success message.
		 */
		switch (previousState) {
			case DISTRIBUTED :
			case DEPLOYED :
			case RUNNING :

				/* The application is in an acceptable state to issue an undeploy. */
				List<String> targetServers = getTargetServers(deploymentInformation);
				// The case travels in the result because undeployListInternal handles each case
				// differently.
				deploymentResult.setupTargetTable(targetServers);
				deploymentResult.setPreviousState(previousState);
				deploymentResult.setTargetServers(targetServers);
				deploymentResult.setUndeployCase(undeployCase);
				return deploymentResult;
			default :
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
						previousState);
				return undeployFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._316,
						new Object[]{applicationId, previousState, "undeploy"}));
		}
	}

	/**
	 * Wraps one application in single-entry maps for the batch path.
	 */
	private Map<String, DeploymentResult> undeployInternal(ApplicationDeploymentDescription deploymentDescription,
			DeploymentResult deploymentResult) {
		Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();
		Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();
		deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
		deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
		return undeployListInternal(deploymentDescriptionMap, deploymentResultMap, false);
	}

	/**
	 * Undeploys the surviving applications with one task per up server, then cleans up per case: 1
	 * keeps the application RUNNING, 2 goes back to the old version's path and plan, 3 and 4
	 * remove it from every target and return it to INSTALLED. Failures restore the previous
	 * status.
	 */
	private Map<String, DeploymentResult> undeployListInternal(
			Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap,
			Map<String, DeploymentResult> deploymentResultMap, boolean concurrently) {

		List<String> targetServers = new ArrayList<>();

		for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
			DeploymentResult deploymentResult = entry.getValue();
			// As in distribute, fresh results have no message and stay; the server list of the
			// last surviving result is used.
			if (deploymentResult.isSuccessful() || deploymentResult.getMessage() == null
					|| deploymentResult.getMessage().isEmpty()) {
				targetServers = deploymentResult.getTargetServers();
			} else {
				deploymentDescriptionMap.remove(entry.getKey());
			}
		}

		if (deploymentDescriptionMap.isEmpty()) {
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
				String applicationId = entry.getKey();

				DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
				DeploymentInformation deploymentInformation = applications.get(applicationId);
				DASApplicationStatus previousState = deploymentResult.getPreviousState();
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
						previousState);
				undeployFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._427, new Object[]{applicationId}));
			}
			return deploymentResultMap;
		}

		/*
		 * Run the undeploy on every target server that is up.
		 */
		CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());
		// Down servers get no task; their latch count is taken here so the wait ends.
		for (String targetName : targetServers) {
			if (ManagedServerManager.isServiceUp(targetName)) {
				deployThreadPool.schedule(new DeployToServerTask(targetName, "undeploy", deploymentDescriptionMap,
						SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResultMap, concurrently));
			} else {
				deploymentLatch.countDown();
			}
		}

		/*
		 * Wait until every target server has finished.
		 */
		try {
			deploymentLatch.await();
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
		}

		List<String> succeededApplicationList = new ArrayList<String>();
		List<String> changeList = new ArrayList<String>();
		boolean tryLock = false;
		// Configuration changes in this call are written only when persistence is on and the lock
		// is obtained.
		if (JeusAppProperties.PERSISTENT_DEPLOY && acquireConfigurationLock()) {
			tryLock = true;
		}

		boolean removeApp = false;
		for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
			String applicationId = entry.getKey();

			DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
			DeploymentInformation deploymentInformation = applications.get(applicationId);
			DASApplicationStatus previousState = deploymentResult.getPreviousState();
			int undeployCase = deploymentResult.getUndeployCase();

			if (deploymentResult.allTargetSuccessful()) {
				// Removing the old version leaves the application RUNNING; its rollback
				// information is dropped by undeploySucceeded.
				if (undeployCase == 1) {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
							DASApplicationStatus.RUNNING);
					undeploySucceeded(applicationId, deploymentResult, deploymentInformation, undeployCase);
				} else if (undeployCase == 2) {
					// Removing the new version relies on the rollback information
					// redeploySucceeded kept for graceful redeploys.
					assert deploymentInformation.getRollbackInformation() != null;
					assert deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription() != null;

					String oldApplicationPath = deploymentInformation.getRollbackInformation()
							.getOldApplicationPath();
					String oldDeploymentPlan = deploymentInformation.getRollbackInformation()
							.getOldApplicationDeploymentDescription().getDeploymentPlanName();
					String newDeploymentPlan = deploymentInformation.getDeploymentDescription()
							.getDeploymentPlanName();
					boolean shouldRollbackDeploymentPlan = false;

					// The plan is written back when exactly one side is null or the names differ.
					// For old "p1" and new "p2" it is written; for both null or both "p1" it is
					// not.
					if (oldDeploymentPlan == null && newDeploymentPlan == null) {
						shouldRollbackDeploymentPlan = false;
					} else if (oldDeploymentPlan == null && newDeploymentPlan != null) {
						shouldRollbackDeploymentPlan = true;
					} else if (oldDeploymentPlan != null && newDeploymentPlan == null) {
						shouldRollbackDeploymentPlan = true;
					} else if (!oldDeploymentPlan.equals(newDeploymentPlan)) {
						shouldRollbackDeploymentPlan = true;
					} else {
						shouldRollbackDeploymentPlan = false;
					}

					if (tryLock) {
						try {
							updateApplicationToXML(deploymentInformation, changeList, oldApplicationPath,
									oldDeploymentPlan, shouldRollbackDeploymentPlan);
							succeededApplicationList.add(applicationId);
						} catch (ConfigurationException e) {
							if (logger.isLoggable(JeusMessage_Deploy._55_LEVEL)) {
								logger.log(JeusMessage_Deploy._55_LEVEL, JeusMessage_Deploy._55, e);
							}
							deploymentResult.setMessage("An exception occurred while writing XML. This application will be not deployed when the target servers restart.");
						}
					}

					informDeploymentPlanNotApplied(deploymentInformation.getDeploymentDescription());
					informDeploymentPlanApplied(deploymentInformation.getRollbackInformation()
							.getOldApplicationDeploymentDescription());

					// The auto-redeploy task is rescheduled for the old path and settings.
					unsetAutoRedeployTask(deploymentInformation);
					setAutoRedeployTask(
							deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription(),
							deploymentInformation.getRollbackInformation().getOldApplicationPath(),
							deploymentInformation);

					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
							DASApplicationStatus.RUNNING);
					undeploySucceeded(applicationId, deploymentResult, deploymentInformation, undeployCase);
				}
				else if (undeployCase == 3 || undeployCase == 4) {

					// Targets and flags are cleared first, so getTargetServers returns nothing for
					// this application afterwards.
					deploymentInformation.getServerTargets().clear();
					deploymentInformation.getClusterTargets().clear();
					deploymentInformation.setAllTargetDeploy(false);
					deploymentInformation.setOnlyDistribute(false);

					if (appStatusInfo != null) {
						appStatusInfo.removeApplication(applicationId);
					}

					// The same four observers registered on first distribute are removed.
					ConfigurationManagerAgentService
							.removeDomainListener(new ApplicationPathTypeObserver(applicationId));
					ConfigurationManagerAgentService
							.removeDomainListener(new DeploymentPlanTypeObserver(applicationId));

					Observer serverTargetObserver = ObserverFactory.getObserver(
							new ApplicationServerTargetTypeModifyHandler(applicationId));
					ConfigurationManagerAgentService.removeDomainListener(serverTargetObserver);

					Observer clusterTargetObserver = ObserverFactory.getObserver(
							new ApplicationClusterTargetTypeModifyHandler(applicationId));
					ConfigurationManagerAgentService.removeDomainListener(clusterTargetObserver);

					if (tryLock) {
						try {
							removeApplicationFromXml(applicationId, changeList);
							succeededApplicationList.add(applicationId);
							removeApp = true;
						} catch (Exception e) {
							// could not save to XML
							if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
								logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, e);
							}
						}
					}

					// A staged application's staging/<id> directory, holding the archive and the
					// marker, is deleted; a failure leaves it.
					if (deploymentInformation.getDeploymentDescription().isStagingMode()) {
						String stagingAppDirPath = JeusEnvironment.currentDomain().getStagingDirectoryPath()
								+ File.separator + applicationId;
						// Remove application from staging directory
						new File(stagingAppDirPath);
						try {
							FileUtils.deleteDirectoryRecursively(stagingAppDirPath);
						} catch (IOException e) {
							// ignored: the staging directory stays if it cannot be deleted
						}
					}

					unsetAutoRedeployTask(deploymentInformation);
					informDeploymentPlanNotApplied(deploymentInformation.getDeploymentDescription());
					// The plan name is cleared so a later distribute starts without it.
					deploymentInformation.getDeploymentDescription().setDeploymentPlanName(null);

					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
							DASApplicationStatus.INSTALLED);
					undeploySucceeded(applicationId, deploymentResult, deploymentInformation, undeployCase);
				}
			} else {
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
						previousState);
				undeployFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._427, new Object[]{applicationId}));
			}
		}

		// One activation covers the whole batch; the log message depends on whether any descriptor
		// entry was removed.
		if (tryLock) {
			boolean result = updateToXML("undeploy application " + succeededApplicationList);
			if (removeApp) {
				if (result) {
					if (logger.isLoggable(JeusMessage_Deploy._61_LEVEL)) {
						logger.log(JeusMessage_Deploy._61_LEVEL, JeusMessage_Deploy._61, succeededApplicationList);
					}
				} else {
					if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
						logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57);
					}
				}

			} else {
				if (result) {
					if (logger.isLoggable(JeusMessage_Deploy._10_LEVEL)) {
						logger.log(JeusMessage_Deploy._10_LEVEL, JeusMessage_Deploy._10, "old applicatin path");
					}
				} else {
					if (logger.isLoggable(JeusMessage_Deploy._21_LEVEL)) {
						logger.log(JeusMessage_Deploy._21_LEVEL, JeusMessage_Deploy._21);
					}
				}
			}
		}

		return deploymentResultMap;
	}

	/**
	 * Puts the old path and plan back into every descriptor entry with this id and saves the
	 * editing copy; the path query is always listed as changed, the plan query only when the plan
	 * differs. Nothing happens when the descriptor has no entry.
	 */
	private void updateApplicationToXML(DeploymentInformation deploymentInformation, List<String> changeList,
			String oldApplicationPath, String oldDeploymentPlan, boolean shouldRollbackDeploymentPlan) {
		String applicationId = deploymentInformation.getApplicationID();
		if (doesApplicationExist(applicationId)) {
			DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
			DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
			if (deployedApplicationsType != null) {
				List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType
						.getDeployedApplication();
				for (Iterator iterator = deployedApplicationTypeList.iterator(); iterator.hasNext();) {
					DeployedApplicationType deployedApplicationType = (DeployedApplicationType) iterator.next();
					if (deployedApplicationType.getId().equals(applicationId)) {
						deployedApplicationType.setPath(oldApplicationPath);
						assert deployedApplicationType.isSetOptions();
						deployedApplicationType.getOptions().setPlan(oldDeploymentPlan);
					}
				}
			}
			changeList.add(QueryFactory.getApplicationPath(applicationId));
			if (shouldRollbackDeploymentPlan) {
				changeList.add(QueryFactory.getDeploymentPlan(applicationId));
			}
			configurationManagerMBean.saveDomainType(domainType, changeList);
		}
	}

	/**
	 * Marks the given result as failed with the given message.
	 * 
	 * @param deploymentResult result to update
	 * @param message failure message
	 * @return the updated result
	 */
	private DeploymentResult undeployFailed(DeploymentResult deploymentResult, String message) {
		assert deploymentResult != null;
		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);
		return deploymentResult;
	}

	/**
	 * Case 1 drops rollback information; case 2 restores the backup file and rolls the entry back
	 * to the old version; cases 3 and 4 remove absolute-path applications from the registry.
	 */
	private DeploymentResult undeploySucceeded(String applicationID, DeploymentResult deploymentResult,
			DeploymentInformation deploymentInformation, int undeployCase) {
		assert deploymentResult != null;
		deploymentResult.setSuccessful(true);
		assert deploymentInformation != null;
		if (undeployCase == 1) {
			deploymentInformation.setRollbackInformation(null);
		}
		if (undeployCase == 2 && deploymentInformation.getRollbackInformation() != null) {
			if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
				restoreBackedUpApplicationFile(deploymentInformation);
			}
			deploymentInformation.rollback();
			deploymentInformation.setRollbackInformation(null);
		}
		if ((undeployCase == 3 || undeployCase == 4) && deploymentInformation.isAbsolutePath()
				&& applicationID != null) {
			applications.remove(applicationID);
		}

		return deploymentResult;
	}

    /*
     * Adds new server and cluster targets to an already deployed application, distributes and
     * starts it on those targets, and records the change in the domain configuration.
     */
    @Override
    public DeploymentResult addApplicationTarget(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        // Adds servers or clusters to an application's targets, distributes it there and, when it
        // is deployed, starts it; on success records the targets and writes them to the
        // configuration, on failure undeploys from the servers that accepted it. The status is not
        // changed by this method.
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
        // Each named server must be known, up and not a cluster member, otherwise the whole
        // request fails; servers already targeted are noted and skipped.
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
            if (ManagedServerManager.getClusterName(targetServer) != null) {
                return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._306, new Object[]{targetServer, ManagedServerManager.getClusterName(targetServer)}));
            }

            if (originalTargetServers.contains(targetServer)) {
                tempServerList.add(targetServer);
            } else if (!targetServerList.contains(targetServer)) {
                targetServerList.add(targetServer);
            }

        }

        List<String> tempClusterList = new ArrayList<String>();
        for (String targetCluster : tobeDeployedTargetClusters) {
            Set<String> clusterMembers = ManagedServerManager.aliveServerNamesInCluster(targetCluster);

            // A cluster with no live member is refused, with _308 when it has no members at all
            // and _310 otherwise.
            if (clusterMembers == null || clusterMembers.isEmpty()) {
                if (ManagedServerManager.allServerNamesInCluster(targetCluster).isEmpty()) {
                    return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._308, new Object[]{targetCluster}));
                } else {
                    return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._310, new Object[]{targetCluster}));
                }
            } else {
                // Clusters already targeted are skipped; for a new cluster its live members whose
                // service is up are added.
                if (originalTargetClusters.contains(targetCluster)) {
                    tempClusterList.add(targetCluster);
                } else {
                    for (String clusterMember : clusterMembers) {
                        if (!targetServerList.contains(clusterMember) && ManagedServerManager.isServiceUp(clusterMember)) {
                            targetServerList.add(clusterMember);
                        }
                    }
                }
            }
        }

        // At least one new server is required; a request naming only existing targets is refused
        // with _429.
        if (targetServerList.isEmpty()) {
            return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._429));
        }

        // Already-targeted names are removed from the description's own sets, so the sets then
        // hold only new targets.
        for (String targetServer : tempServerList) {
            tobeDeployedTargetServers.remove(targetServer);
        }

        for (String targetCluster : tempClusterList) {
            tobeDeployedTargetClusters.remove(targetCluster);
        }

        deploymentResult.setupTargetTable(targetServerList);
        CountDownLatch deploymentLatch = new CountDownLatch(targetServerList.size());

        AtomicReference<DASApplicationStatus> status = deploymentInformation.getStatus();
        // DISTRIBUTED applications are only distributed to the new servers; DEPLOYED, RUNNING and
        // STARTING ones are distributed and then started. Other statuses are refused.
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

                if (deploymentResult.allTargetSuccessful()) {
                    Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                    for (String targetServer : targetServerList) {
                        applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);
                    }

                    // the distribute latch is already used up, so the start phase needs its own
                    deploymentLatch = new CountDownLatch(targetServerList.size());
                    for (String targetServer : targetServerList) {
                        // Only running servers get a start task; others are logged and counted
                        // down so the second wait ends.
                        if (ManagedServerManager.isRunning(targetServer)) {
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

        // Every new server is recorded as RUNNING, the pruned sets are handed to the target
        // setters, and under the configuration lock new target elements, each with the virtual
        // host when one was given, are added to the descriptor entry.
        if (deploymentResult.allTargetSuccessful()) {
            synchronized (this) {
                Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                for (String targetServer : targetServerList) {
                    applicationStateMap.put(targetServer, ApplicationState.RUNNING);
                }
                deploymentInformation.setServerTargets(tobeDeployedTargetServers);
                deploymentInformation.setClusterTarget(tobeDeployedTargetClusters);

                if (JeusAppProperties.PERSISTENT_DEPLOY && doesApplicationExist(applicationId) && acquireConfigurationLock()) {
                    try {
                        DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
                        List<String> changeList = new ArrayList<String>();

                        DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
                        List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();
                        for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                            if (deployedApplicationType.getId().equals(applicationId)) {
                                ApplicationTargetsType targetsType = deployedApplicationType.getTargets();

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

                                    if (virtualHostName != null) {
                                        VirtualHostTargetType virtualHostTargetType = objectFactory.createVirtualHostTargetType();
                                        virtualHostTargetType.setName(virtualHostName);
                                        serverTargetType.setVirtualHost(virtualHostTargetType);
                                    }
                                    serverTargetList.add(serverTargetType);
                                }

                                List<ServerTargetType> clusterTargetList = targetsType.getCluster();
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

                                break;
                            }
                        }

                        // The change list names server and cluster target queries only for the
                        // kinds that actually changed.
                        configurationManagerMBean.saveDomainType(domainType, changeList);
                        boolean result = updateToXML("add [" + applicationId + "] to server " + tobeDeployedTargetServers + ", " + tobeDeployedTargetClusters);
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
                        deploymentResult.setMessage("An exception occurred while writing XML. This application will be not deployed when the target servers restart.");
                    }
                }
            }

            return addApplicationTargetSucceeded(deploymentResult);
        }

        // On failure the new servers' states are cleared and the application is undeployed from
        // those whose entry is NullThrowable.
        Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
        for (String targetServer : targetServerList) {
            applicationStateMap.remove(targetServer);
        }

        Map<String, Throwable> targetExceptionTable = deploymentResult.getTargetExceptionTable();
        for (Map.Entry<String, Throwable> entry : targetExceptionTable.entrySet()) {
            if (entry.getValue() instanceof DeploymentResult.NullThrowable) {
                continue;
            }
            targetServerList.remove(entry.getKey());
        }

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

        return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._430));
    }

    private DeploymentResult addApplicationTargetFailed(DeploymentResult deploymentResult, String message) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);
        return deploymentResult;
    }

    private DeploymentResult addApplicationTargetSucceeded(DeploymentResult deploymentResult) {
        assert deploymentResult != null;
        deploymentResult.setSuccessful(true);
        return deploymentResult;
    }

    @Override
    public DeploymentResult removeApplicationTarget(String applicationId,
            ApplicationDeploymentDescription deploymentDescription) {
        // Removes servers or clusters from an application's targets by undeploying it there, then
        // updates the registry and configuration. When no target remains the application returns
        // to INSTALLED and loses its observers.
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
            if (ManagedServerManager.getClusterName(targetServer) != null) {
                return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                        .getMessage(JeusMessage_Deploy._321,
                                new Object[] { targetServer, ManagedServerManager.getClusterName(targetServer) }));
            }
            if (!originalTargetServers.contains(targetServer)) {
                return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                        .getMessage(JeusMessage_Deploy._323,
                                new Object[] { tobeUndeployedTargetServers }));
            }
            if (!targetServerList.contains(targetServer)) {
                targetServerList.add(targetServer);
            }
        }

        // A named cluster must have members and be currently targeted; all its members are
        // undeployed, alive or not.
        for (String targetCluster : tobeUndeployedTargetClusters) {
            List<String> clusterMembers = ManagedServerManager.allServerNamesInCluster(targetCluster);
            if (clusterMembers == null || clusterMembers.isEmpty()) {
                return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                        .getMessage(JeusMessage_Deploy._308, new Object[] { targetCluster }));
            }

            if (!originalTargetClusters.contains(targetCluster)) {
                return removeApplicationTargetFailed(deploymentResult, JeusMessageBundles
                        .getMessage(JeusMessage_Deploy._323,
                                new Object[] { tobeUndeployedTargetClusters }));
            }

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

        deploymentResult.setupTargetTable(targetServerList);

        CountDownLatch deploymentLatch = new CountDownLatch(targetServerList.size());
        AtomicReference<DASApplicationStatus> status = deploymentInformation.getStatus();
        // Transitional STARTING and DISTRIBUTING are accepted here too; other statuses fall
        // through to the failure at the end.
        switch (status.get()) {
            case DISTRIBUTED:
            case DEPLOYED:
            case RUNNING:
            case STARTING:
            case DISTRIBUTING:

                for (String targetServer : targetServerList) {
                    // Down servers are counted down instead of called; when that brings the count
                    // to zero the result is marked successful.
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
                    deploymentLatch.await();
                }
                catch (InterruptedException e) {
                    logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
                }

                // Success needs every target entry to be a success; otherwise the switch is left
                // and the request fails with _316.
                if (deploymentResult.allTargetSuccessful()) {
                    Map<String, ApplicationState> applicationStateMap = deploymentInformation
                            .getAppStateInServers();
                    for (String targetServer : targetServerList) {
                        applicationStateMap.remove(targetServer);
                    }

                    deploymentInformation.getServerTargets().removeAll(tobeUndeployedTargetServers);
                    deploymentInformation.getClusterTargets().removeAll(tobeUndeployedTargetClusters);

                    synchronized (this) {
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

                                        // When no target remains the whole deployed-application
                                        // list is named as changed, otherwise only the kinds
                                        // removed.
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

                                        // A descriptor entry with no server or cluster target left
                                        // is removed, and the container is removed when no entry
                                        // remains.
                                        if (serverTargetList.isEmpty() && clusterTargetList.isEmpty()) {
                                            deployedApplicationTypeList.remove(deployedApplicationType);
                                        }

                                        break;
                                    }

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


                    // For an application not deployed to all targets, losing its last target
                    // removes its four observers, sets INSTALLED, clears distribute-only, drops
                    // absolute-path entries and the persisted status.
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

    private DeploymentResult removeApplicationTargetFailed(DeploymentResult deploymentResult,
            String message) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);

        return deploymentResult;
    }

    private DeploymentResult removeApplicationTargetSucceeded(DeploymentResult deploymentResult) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(true);

        return deploymentResult;
    }

    @Override
    public void prepareUninstall(String applicationId) {
        // Checks uninstall permission and logs when the id is unknown; it changes no state.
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
        // A single uninstall goes through the list version and returns its one result.
        List<String> applicationIdList = new ArrayList<>();
        applicationIdList.add(applicationId);

        Map<String, DeploymentResult> deploymentResultMap = uninstall(applicationIdList);

        return deploymentResultMap.get(applicationId);
    }

    /**
     * For each id: refreshes the entry, compare-and-sets UNINSTALLING, and for an application
     * installed into the domain directory deletes app/<id> and upload/<id>, marks it UNINSTALLED
     * and removes it from the registry. An IOException restores the old status. Applications
     * outside the domain directory are not deleted and their result is marked failed.
     */
    public Map<String, DeploymentResult> uninstall(List<String> applicationIdList) {
        SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);
        if (logger.isLoggable(JeusMessage_Deploy._339_LEVEL)) {
            logger.log(JeusMessage_Deploy._339_LEVEL, JeusMessage_Deploy._339,
                    applicationIdList);
        }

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
            if (!deploymentInformation
                    .checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.UNINSTALLING)) {
                deploymentResultMap
                        .put(applicationId, uninstallFailed(deploymentResult, JeusMessageBundles
                                .getMessage(JeusMessage_Deploy._363,
                                        new Object[] { applicationId, previousState
                                                , DASApplicationStatus.UNINSTALLING, "uninstall" })));

                continue;
            }

            // The result is stored before the file work, so the not-installed branch below only
            // has to update the same object.
            deploymentResultMap.put(applicationId, deploymentResult);
            if (deploymentInformation.isInstalled()) {

                String appRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
                String filePath = appRepositoryPath + File.separator + applicationId;
                String uploadedPath = JeusEnvironment.currentDomain().getUploadDirPath() + File.separator
                        + applicationId;
                try {
                    File appFile = new File(filePath);
                    File uploadedFile = new File(uploadedPath);
                    // Both directories are deleted recursively when present; the upload directory
                    // holds the uploaded copy for this id.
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

    private DeploymentResult uninstallFailed(DeploymentResult deploymentResult, String message) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);

        return deploymentResult;
    }

    /**
     * Marks success and, when asked and the id is set, removes the entry from the registry.
     */
    private DeploymentResult uninstallSucceeded(DeploymentResult deploymentResult, String message,
            String applicationID, boolean clearApplicationInfo) {

        assert deploymentResult != null;

        deploymentResult.setSuccessful(true);
        deploymentResult.setMessage(message);

        if (applicationID != null && clearApplicationInfo) {
            applications.remove(applicationID);
        }

        return deploymentResult;
    }

    /**
     * Uninstall all applications within current domain.
     * This method uninstalls all installed applications in this domain.
     *
     * @return DeploymentResult
     */
    @Override
    public DeploymentResult uninstallAllApplications() {
        // Uninstalls every application that is INSTALLED and installed into the domain directory.
        // Others get a per-application message and exception in the result, keyed by id, while the
        // overall result stays successful. The local collection shadows the field, hence
        // this.applications for removal.
        SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);

        DeploymentResult deploymentResult = new DeploymentResult();
        deploymentResult.setSuccessful(true);

        if (logger.isLoggable(JeusMessage_Deploy._339_LEVEL)) {
            logger.log(JeusMessage_Deploy._339_LEVEL, JeusMessage_Deploy._339, "all applications");
        }

        // getApplications refreshes and prunes first, so statuses here are current.
        Collection<DeploymentInformation> applications = getApplications();
        for (DeploymentInformation deploymentInformation : applications) {

            String applicationId = deploymentInformation.getApplicationID();
            DASApplicationStatus status = deploymentInformation.getStatus().get();

            if (status != DASApplicationStatus.INSTALLED) {
                deploymentResult.setTargetMessage(applicationId,
                        JeusMessageBundles.getMessage(JeusMessage_Deploy._327, new Object[]{status}));
                deploymentResult.setTargetException(applicationId,
                        new Exception(JeusMessageBundles.getMessage(JeusMessage_Deploy._327, new Object[]{status})));
                continue;
            }

            if (deploymentInformation.isInstalled()) {
                String appRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
                String filePath = appRepositoryPath + File.separator + applicationId;
                String uploadedPath = JeusEnvironment.currentDomain().getUploadDirPath() + File.separator + applicationId;
                try {
                    File appFile = new File(filePath);
                    File uploadedFile = new File(uploadedPath);

                    if (appFile.exists()) {
                        FileUtils.deleteDirectoryRecursively(filePath);
                    }

                    if (uploadedFile.exists()) {
                        FileUtils.deleteDirectoryRecursively(uploadedPath);
                    }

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
        // Records the states one server reports for its applications and returns the same
        // descriptions annotated for that server. Applications unknown here or only INSTALLED are
        // flagged undeployed; unknown ones are returned without further change.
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
            if (deploymentInformation == null) {
                applicationListInDAS.add(applicationDeploymentDescription);
                continue;
            }
            ApplicationState applicationStateInServer = applicationDeploymentDescription.getApplicationState();
            Map<String, ApplicationState> appStateInServersMap = deploymentInformation.getAppStateInServers();

            // app state in server != INSTALLED : only installed app state will not be sent
            if (!(applicationStateInServer == null || applicationStateInServer == ApplicationState.INSTALLED)) {
                // A missing state is stored as INSTALLED; getApplication does not count INSTALLED
                // servers.
                appStateInServersMap.put(serverName, applicationStateInServer);
            } else {
                appStateInServersMap.put(serverName, ApplicationState.INSTALLED);
            }

            if (logger.isLoggable(JeusMessage_Deploy._373_LEVEL)) {
                logger.log(JeusMessage_Deploy._373_LEVEL, JeusMessage_Deploy._373, applicationId, serverName,
                        applicationStateInServer, appStateInServersMap.get(serverName));
            }

            // The server receives the registry's distribute-only flag for each application.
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
        // Handles a server's resynchronisation: updates states for its reported and failed
        // applications, then, for a cluster member, adds every registry application that targets
        // its cluster but was in neither list, so the server deploys it.
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        List<ApplicationDeploymentDescription> applicationListInDAS = updateApplicationStateInServer(serverName, applicationList);
        // The annotated failed entries are appended to the caller's applicationList, not to the
        // returned list, so the contains test below also sees them.
        applicationList.addAll(updateApplicationStateInServer(serverName, failedApplicationList));

        String clusterName = ManagedServerManager.getClusterName(serverName);
        for (DeploymentInformation deploymentInformation : applications.values()) {
            String applicationId = deploymentInformation.getApplicationID();

            ApplicationDeploymentDescription applicationDeploymentDescription = deploymentInformation.getDeploymentDescription();
            // Applications without a stored description get an id-only one, so they can be
            // compared and returned.
            if (applicationDeploymentDescription == null) {
                applicationDeploymentDescription = new ApplicationDeploymentDescription();
                applicationDeploymentDescription.setApplicationId(applicationId);
            }

            if (clusterName != null) {
                Set<String> clusterTargets = applicationDeploymentDescription.getClusterNames();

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
        // Drops one server's recorded state from every application; used when that server leaves
        // the domain group.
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
        // All-target applications resolve to the alive servers of the domain. Otherwise the listed
        // servers, alive or not, come first, followed by the alive members of each target cluster.
        // For servers {s1} and cluster c1 with alive members s2 and s3 the result holds s1, s2 and
        // s3.
        List<String> targetServers = new ArrayList<>();

        if (deploymentInformation.isAllTargetDeploy()) {
            targetServers.addAll(ManagedServerManager.aliveServerNamesInDomain());
        }
        else {
            Set<String> serverTargets = deploymentInformation.getServerTargets();
            Set<String> clusterTargets = deploymentInformation.getClusterTargets();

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
        // Schedules an AutoRedeployTask only for a positive interval, with the first run after one
        // interval and the same fixed delay afterwards. The task records its baseline modification
        // time before it is scheduled. A failure is logged and no task is stored.
        long autoRedeployInterval = deploymentDescription.getAutoRedeployInterval();

        if (autoRedeployInterval > 0) {
            try {
                AutoRedeployTask autoRedeployTask = new AutoRedeployTask(deploymentDescription.getApplicationId(), applicationPath, deploymentDescription.getApplicationType());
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
        // Cancels and forgets the task; does nothing when none is stored.
        AutoRedeployTask autoRedeployTask = deploymentInformation.getAutoRedeployTask();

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
        // tryLock reports an unavailable lock with ConfigurationException, which becomes false so
        // callers skip configuration writes.
        try {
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

        // Adds a descriptor entry for the application to the editing copy and saves it; nothing
        // happens when the entry already exists. The entry gets id, path, type, targets with an
        // optional virtual host per target, and options. Saving does not activate; updateToXML
        // does that once per batch.
        if (!doesApplicationExist(deploymentInformation.getApplicationID())) {
            ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();

            DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

            DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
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
            // ApplicationTypeType.valueOf requires the JeusModuleType name to exist there too,
            // otherwise it throws IllegalArgumentException.
            deployedAppType.setType(ApplicationTypeType.valueOf(appType));

            ApplicationTargetsType targetsType = objectFactory.createApplicationTargetsType();

            Set<String> serverTargets = deploymentInformation.getServerTargets();
            Set<String> clusterTargets = deploymentInformation.getClusterTargets();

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
            // Security domain and auto-redeploy interval are written only when set; the other
            // options are always written.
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

        // Removes the first descriptor entry with this id from the editing copy, and the container
        // when it becomes empty, then saves. Iteration stops right after the removal, so the loop
        // never continues over the changed list.
        if (doesApplicationExist(applicationId)) {
            DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
            DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
            List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();

            List<DeployedApplicationType> tempList = Collections.unmodifiableList(deployedApplicationTypeList);
            for(DeployedApplicationType deployedApplicationType : tempList) {
                if(deployedApplicationType.getId().equals(applicationId)) {
                    deployedApplicationTypeList.remove(deployedApplicationType);
                    break;
                }
            }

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
        // Reads the descriptor held by JEUSConfigurationRoot, not the editing copy.
        JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();

        return domainDesc.doesApplicationExist(applicationName);
    }

    /**
     * Activates the editing domain configuration.
     * @param description descrition
     * @return true if succeeds; false otherwise
     */
    private synchronized boolean updateToXML(String description) {
        // Activates the editing copy with the given description. A result without a domain change
        // counts as success; child change results are logged at FINE. A ConfigurationException is
        // logged and returns false.
        try {
            DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

            if (description != null && !description.isEmpty()) domainType.setDescription(description);

            Map<ConfigurationType, ConfigurationChange> changeConfigResultMap = configurationManagerMBean.activate();

            // check result
            ConfigurationChange configurationChange = changeConfigResultMap.get(ConfigurationType.DOMAIN_TYPE);
            if (configurationChange == null)
                return true;

            List<ConfigurationChange> childChanges = configurationChange.getChildChanges();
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
        // The current server is served by its local ServerDeploymentService. Other servers are
        // reached through a JMX proxy whose object name is queried with four key properties, so
        // every call becomes a remote call and lookup failures surface as JeusManagementException.
        if (serverName.equals(JeusEnvironment.getCurrentServerName())) {
            return ServerDeploymentService.getInstance();
        } else {
            Hashtable<String, String> table = new Hashtable<String, String>();
            table.put("j2eeType", "JeusService");
            table.put("jeusType", "ServerDeploymentService");
            table.put("J2EEServer", serverName);
            table.put("JMXManager", serverName);

            MBeanServerConnection serverConnection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(serverName);
            ObjectName objectName = JMXUtility.queryObjectNameWithTable(serverConnection, table);

            return MBeanServerInvocationHandler.newProxyInstance(serverConnection, objectName, ServerDeploymentServiceMBean.class, false);
        }
    }

    /**
     * Check if this application repository is already added.
     * @param applicationRepositoryPath String
     * @return the path of application repository if exists; null otherwise
     */
    public String hasThisApplicationRepository(String applicationRepositoryPath) {
        // Compares with File.equals, which compares abstract pathnames, so "/a/b" matches "/a/b"
        // but not "/a/./b". Returns the stored form of the matching path.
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
    
    /**
     * Adds applications that are in the application repository directory.<br>
     * @param appRepositoryPath application repository directory path
     */
    public void addApplicationsOfRepository(String appRepositoryPath) {
        
        /*
         * If added application repository path is already existed, it returns. (2 or more)
         */
        String registeredPath = hasThisApplicationRepository(appRepositoryPath);
        // A repository registered already is ignored. Otherwise the path is registered when it is
        // an absolute existing directory, after its entries are checked for ids already in use; no
        // application is added here, they appear on the next repository scan.
        if (registeredPath != null) {            
            return;
        }
        File appRepository = new File(appRepositoryPath);
        appRepositoryPath = appRepository.getAbsolutePath();

        if (!appRepository.exists()) {
            return;
        }
        
        // isAbsolute is checked on the path as given; getAbsolutePath above only changes the
        // stored string.
        if (!appRepository.isAbsolute() || !appRepository.isDirectory()) {
            return;
        }
        
        List<String> addedApplications = new ArrayList<String>();
        File[] appFiles = appRepository.listFiles(this);        
        
        if (appFiles != null) {
            for (File appFile : appFiles) {
                
                String applicationId = appFile.getName();
                DeploymentInformation deploymentInformation = applications.get(applicationId);
                
                // An application with the same id from a different repository is already registered.
                if (deploymentInformation == null) {                
                    addedApplications.add(applicationId);
                } else {
                    if (logger.isLoggable(JeusMessage_Deploy._5_LEVEL)) {
                        logger.log(JeusMessage_Deploy._5_LEVEL, JeusMessage_Deploy._5, applicationId,
                                deploymentInformation.getApplicationPath(), appFile.getAbsolutePath());
                    }
                }
            }
        }
        
        // _62 is logged when listing fails or when every entry conflicts with a registered id; an
        // empty directory logs nothing.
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
        
        // Works on the stored form of the repository path; an unregistered path is ignored.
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
            
            // Applications whose file sits directly in the repository are removed when only
            // INSTALLED; deployed ones stay and become absolute-path applications, so undeploy or
            // target removal later drops them.
            if (appRepositoryFile.equals(applicationFile.getParentFile())) {

                DASApplicationStatus status = deploymentInformation.getStatus().get();

                if (status == DASApplicationStatus.INSTALLED) {                    
                    toBeRemoved.add(deploymentInformation.getApplicationID());
                } else {
                    if (logger.isLoggable(JeusMessage_Deploy._124_LEVEL)) {
                        logger.log(JeusMessage_Deploy._124_LEVEL, JeusMessage_Deploy._124,
                                deploymentInformation.getApplicationID(), status, appRepositoryPath);                        
                    }
                    deploymentInformation.setAbsolutePath(true);
                }
            }
        }
        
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
        // Removes one server or cluster name from an application's targets, only when the
        // description listed it. With no target left and no all-target deploy, the application
        // returns to INSTALLED and absolute-path entries and the persisted status are removed.
        DeploymentInformation deploymentInformation = applications.get(applicationId);

        if (isClustered) {
            Set<String> clusterNames = deploymentInformation.getDeploymentDescription().getClusterNames();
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

        if (!deploymentInformation.isAllTargetDeploy() &&
                serverTargets.isEmpty() && clusterTargets.isEmpty()) {
            deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
            deploymentInformation.setOnlyDistribute(false);
            // An application whose repository has been removed is dropped from the list.
            if (deploymentInformation.isAbsolutePath()) {
                applications.remove(applicationId);
            }
            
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
        
        /**
         * Application whose cluster members this task checks on each run.
         */
        private String applicationId;
        
        /**
         * Five retries: retryCount starts at 1 and rises after each attempt, so runs with counts 1
         * to 5 try to deploy and the run that sees 6 gives up and cancels.
         */
        private static final int MAX_RETRY_COUNT = 5;
        
        int retryCount = 1;
        
        MonitoringApplicationToClusterTarget(String applicationId) {
            this.applicationId = applicationId;
        }

        public void run() {

            // Each run logs in as the code subject, so the permission checks inside deploy pass,
            // and logs out in finally.
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            
            try {
                if (retryCount <= MAX_RETRY_COUNT) {

                    if (logger.isLoggable(JeusMessage_Deploy._63_LEVEL)) {
                        logger.log(JeusMessage_Deploy._63_LEVEL, JeusMessage_Deploy._63, applicationId);
                    }

                    DeploymentInformation deploymentInformation = applications.get(applicationId);

                    // When the retry flag was cleared elsewhere the task clears it again and
                    // cancels itself.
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

                                                deploymentInformation.setRetry(false);
                                                cancel();
                                            }
                                        }
                                    } catch (JeusManagementException e) {
                                        logger.log(Level.FINE, "exception occurred", e);
                                    }
                                }
                            }
                        }
                    } else {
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
        // Starts at most one retry task per application: unknown ids and applications already
        // retrying return at once. The task first runs after 300000 and then with the same fixed
        // delay.
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        MonitoringApplicationToClusterTarget retryTask;

        DeploymentInformation deploymentInformation = applications.get(applicationId);

        if (deploymentInformation == null) {
            return;
        }

        if (deploymentInformation.isRetry()) {
            return;
        }

        deploymentInformation.setRetry(true);

        /*
         * It is needed to check every servers on the cluster constantly.
         */
        retryTask = new MonitoringApplicationToClusterTarget(applicationId);
        
        timer.scheduleWithFixedDelay(retryTask, 300000, 300000);
    }

    /**
     * Get application which can be downloaded.
     */
    @Override
    public List<ApplicationDeploymentDescription> getDownloadableApplication(Map<String, ApplicationFileInfo> appFileInfoMapInServer) {

        // Returns the descriptions of applications whose file on the DAS differs from the server's
        // copy in modification time or size. Applications unknown here or only INSTALLED are
        // skipped. The DAS application path is compared, which is the staging archive for staged
        // applications; a missing file reads as time 0 and length 0.
        List<ApplicationDeploymentDescription> applicationDeploymentDescriptionList =
                new ArrayList<ApplicationDeploymentDescription>();

        for(String applicationId : appFileInfoMapInServer.keySet()) {
            ApplicationFileInfo applicationFileInfo = appFileInfoMapInServer.get(applicationId);
            DeploymentInformation appInfo = applications.get(applicationId);

            if (appInfo == null) {
                // Maybe application will be removed from server.
                continue;
            }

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

            throw new JeusDeploymentException(JeusMessageBundles.getMessage(
                    JeusMessage_Deploy._314, new Object[]{applicationId}));
        }

        return deploymentInformation.getTargetModuleIDs();
    }
    
    @Override
    public Collection<TargetModuleID> getAvailableModules(JeusModuleType moduleType, Target[] targetList) throws Exception {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
        List<TargetModuleID> availableModules = new ArrayList<TargetModuleID>();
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

                availableModules.addAll(targetModuleIDs);
                deploymentResult.setSuccessful(true);
                deploymentResult.setTargetModuleIDList(availableModules);
            } catch (Throwable t) {

                if (logger.isLoggable(JeusMessage_Deploy._92_LEVEL)) {
                    logger.log(JeusMessage_Deploy._92_LEVEL, JeusMessage_Deploy._92, targetServer, t);
                }

                deploymentResult.setSuccessful(false);
                deploymentResult.setTargetMessage(targetServer, t.getMessage());
                deploymentResult.setTargetException(targetServer, t);
            }
        }

        if (deploymentResult.isSuccessful() || !availableModules.isEmpty()) {
            return availableModules;
        }

        return Collections.emptyList();
    }

    @Override
    public Collection<TargetModuleID> getNonRunningModules(JeusModuleType moduleType, Target[] targetList) throws Exception {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
        List<TargetModuleID> modules = new ArrayList<TargetModuleID>();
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

                modules.addAll(targetModuleIDs);
                deploymentResult.setSuccessful(true);
                deploymentResult.setTargetModuleIDList(modules);
            } catch (Throwable t) {

                if (logger.isLoggable(JeusMessage_Deploy._93_LEVEL)) {
                    logger.log(JeusMessage_Deploy._93_LEVEL, JeusMessage_Deploy._93, targetServer, t);
                }

                deploymentResult.setSuccessful(false);
                deploymentResult.setTargetMessage(targetServer, t.getMessage());
                deploymentResult.setTargetException(targetServer, t);
            }
        }

        if (deploymentResult.isSuccessful() || !modules.isEmpty()) {

            return modules;

        }

        return Collections.emptyList();
    }

    @Override
    public Collection<TargetModuleID> getRunningModules(JeusModuleType moduleType, Target[] targetList) throws Exception {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
        List<TargetModuleID> modules = new ArrayList<TargetModuleID>();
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

                modules.addAll(targetModuleIDs);
                deploymentResult.setSuccessful(true);
                deploymentResult.setTargetModuleIDList(modules);
            } catch (Throwable t) {

                if (logger.isLoggable(JeusMessage_Deploy._94_LEVEL)) {
                    logger.log(JeusMessage_Deploy._94_LEVEL, JeusMessage_Deploy._94, targetServer, t);
                }

                deploymentResult.setSuccessful(false);
                deploymentResult.setTargetMessage(targetServer, t.getMessage());
                deploymentResult.setTargetException(targetServer, t);
            }
        }

        if (deploymentResult.isSuccessful() || !modules.isEmpty()) {

            return modules;

        }
        
        return Collections.emptyList();
    }
    
    /**
     * Creates the pool named "Application-DasToServer" once; it is called only from the private
     * constructor of the eagerly created singleton.
     */
    private void initializeThreadPoolForApplications() {
        if (deployThreadPool == null) {
            deployThreadPool = ManagedThreadPoolFactory.createManagedThreadPool("Application-DasToServer");
        }
    }
}
