package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

import javax.enterprise.deploy.shared.ModuleType;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.xmlrule.InvalidRuleException;
import jeus.xml.util.JeusDDVersionEndurer;

/**
 * Provides various kind of operations to manage the applications.
 *
 */
public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean,
		JeusLifeCycleService, FilenameFilter {
	private ResourcePermission appInfoPermission;
	private ResourcePermission installPermission;
	private ResourcePermission redeployPermission;
	private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();
	private final List<String> applicationRepositoryList = new ArrayList<String>();

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	/**
	 * Registers every application found in the absolute, existing repository directories that is
	 * not yet known, as INSTALLED with installed and absolutePath false. The returned map holds
	 * only entries whose path matches the scanned file.
	 */
	private Map<String, DeploymentInformation> getApplicationsInAppRepositories() {
		Map<String, DeploymentInformation> applicationsInAppRepository = new ConcurrentHashMap<String, DeploymentInformation>();
		for (String applicationRepository : applicationRepositoryList) {
			File appRepo = new File(applicationRepository);

			if (!appRepo.isAbsolute())
				continue;
			if (!appRepo.isDirectory())
				continue;

			File[] installAppList = appRepo.listFiles(this);

			for (File app : installAppList) {
				String appId = app.getName();
				DeploymentInformation deploymentInformation = (DeploymentInformation) applications.get(appId);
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
					// putIfAbsent leaves an entry registered concurrently under the same id in
					// place.
					applications.putIfAbsent(appId, deploymentInformation);
				} else {
					// Same id under a different path: the known entry is kept and logged, and it
					// is left out of the result.
					if (!app.getAbsolutePath().equals(deploymentInformation.getApplicationPath())) {
						if (logger.isLoggable(JeusMessage_Deploy._5_LEVEL))
							logger.log(JeusMessage_Deploy._5_LEVEL, JeusMessage_Deploy._5, appId,
									deploymentInformation.getApplicationPath(), app.getAbsolutePath());
					} else {
						applicationsInAppRepository.put(appId, deploymentInformation);
					}
				}
			}
		}

		return Collections.unmodifiableMap(applicationsInAppRepository);
	}

	@Override
	public boolean accept(File dir, String name) {
		// Accepts directories and .war, .rar, .jar and .ear files; also used for the module scan
		// inside an EAR.
		return new File(dir, name).isDirectory() || name.endsWith(".war") || name.endsWith(".rar")
				|| name.endsWith(".jar") || name.endsWith(".ear");
	}

	/**
	 * Without the appInfo permission, the install or redeploy permission chosen by install is
	 * accepted instead; if that also fails, the original appInfo denial is thrown.
	 */
	@Override
	public DeploymentInformation getApplicationInfo(String applicationId, boolean install) {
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

		return (DeploymentInformation) applications.get(applicationId);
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
		return getApplication(applicationId, detailOption, false);
	}

	/**
	 * appRepoInitialized set skips the repository rescan, so getApplications can scan once for all
	 * applications. Returns null for entries that should be dropped; the status may be rewritten
	 * from the per-server states.
	 */
	private DeploymentInformation getApplication(String appId, boolean detailOption, boolean appRepoInitialized) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		if (!appRepoInitialized)
			getApplicationsInAppRepositories();

		DeploymentInformation deploymentInformation = (DeploymentInformation) applications.get(appId);

		if (deploymentInformation == null)
			return null;

		// Reset on every call so an earlier detailed query's server set is never returned.
		deploymentInformation.setRunningServers(new HashSet<String>());

		// Captured before any status change below, so every decision in this call compares against
		// the status seen on entry.
		DASApplicationStatus previousStatus = (DASApplicationStatus) deploymentInformation.getStatus().get();

		if (!deploymentInformation.isInstalled()) {
			String applicationPath = deploymentInformation.getApplicationPath();
			// A not-installed entry without a path cannot be located and is reported as unknown.
			if (applicationPath == null || applicationPath.isEmpty()) {
				return null;
			} else {
				File appFile = new File(applicationPath);
				if (!appFile.exists()) {
					// A missing file drops an entry that was only installed; any other status is
					// kept and only logged.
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

		// Only-distribute forces DISTRIBUTED; without detail the per-server scan is skipped.
		if (deploymentInformation.isOnlyDistribute()) {
			deploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
			if (detailOption == false)
				return deploymentInformation;
		}

		// Server states are consulted only for these statuses; INSTALLED is returned as is.
		if (previousStatus == DASApplicationStatus.DEPLOYED || previousStatus == DASApplicationStatus.DISTRIBUTED
				|| previousStatus == DASApplicationStatus.RUNNING) {
			List<String> targetServers = getTargetServers(deploymentInformation);
			Map<String, ApplicationState> appStateInServerMap = deploymentInformation.getAppStateInServers();

			Set<String> runningservers = new HashSet<String>();
			for (String targetServer : targetServers) {
				if (!ManagedServerManager.isServiceUp(targetServer))
					continue;

				// Only-distribute applications count every target whose service is up, regardless
				// of recorded state.
				if (deploymentInformation.isOnlyDistribute()) {
					runningservers.add(targetServer);
					continue;
				}

				ApplicationState appStateInServer = appStateInServerMap.get(targetServer);
				// No recorded state, or INSTALLED, means the application is not active on that
				// server.
				if (appStateInServer == null || appStateInServer == ApplicationState.INSTALLED) {
					continue;
				} else if (appStateInServer == ApplicationState.RUNNING) {
					if (!ManagedServerManager.isRunning(targetServer))
						continue;

					deploymentInformation.setStatus(DASApplicationStatus.RUNNING);
					runningservers.add(targetServer);

					// Without detail, one running server is enough to report RUNNING, so the
					// remaining servers are not checked.
					if (detailOption == false)
						break;
				} else if (appStateInServer == ApplicationState.DISTRIBUTED) {
					// Distributed counts on servers that are running or in standby.
					if (!ManagedServerManager.isRunning(targetServer) && !ManagedServerManager.getServerState(targetServer).isStandby()) {
						continue;
					}

					// A DISTRIBUTED server downgrades RUNNING only if no server has been counted
					// yet; a later RUNNING server sets RUNNING again.
					if (runningservers.isEmpty()) {
						if (previousStatus == DASApplicationStatus.RUNNING) {
							deploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
						}
					}
					runningservers.add(targetServer);
				}
			}

			// With no counted server a RUNNING application falls back to DEPLOYED; DEPLOYED and
			// DISTRIBUTED are left unchanged.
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
		// Removal happens after the loop, once every id has been evaluated by getApplication.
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

	/**
	 * Only the first server name of the set is queried. With no names, the first target server of
	 * the given application is used; with neither, the result is empty.
	 */
	@Override
	public Collection<DeployedApplicationInformation> getDetailedApplicationInformation(ApplicationDeploymentDescription options) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		ServerDeploymentServiceMBean serverDeploymentServiceMBean = null;
		DeploymentInformation deploymentInformation = null;
		String applicationId = options.getApplicationId();

		if (applicationId != null && !applicationId.isEmpty()) {
			deploymentInformation = getApplication(applicationId, true);

			if (deploymentInformation == null) {
				return Collections.emptyList();
			}

			DASApplicationStatus status = (DASApplicationStatus) deploymentInformation.getStatus().get();

			// Applications not distributed or running on any server have nothing to report.
			if ((status == DASApplicationStatus.INSTALLED) || (status == DASApplicationStatus.DEPLOYED)) {
				return Collections.emptyList();
			}
		}

		Set<String> set = options.getServerNames();

		Iterator<String> iterator = set.iterator();
		String serverName = iterator.hasNext() ? iterator.next() : null;

		if (options.getServerNames().isEmpty()) {
			if (applicationId == null) {
				return Collections.emptyList();
			}

			List<String> targetServers = getTargetServers(deploymentInformation);
			serverName = (String) targetServers.get(0);
		}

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

			deploymentInformation = (DeploymentInformation) applications.get(
					deployedAppInfo.getDeploymentDescription().getApplicationId());

			if (deploymentInformation != null) {
				Map<String, ApplicationState> appStateInServersMap = deploymentInformation.getAppStateInServers();

				ApplicationState appStateInServer = deployedAppInfo.getApplicationState();

				if ((appStateInServer != ApplicationState.DISTRIBUTED) && (appStateInServer != ApplicationState.RUNNING))
					continue;

				// Only DISTRIBUTED and RUNNING states are recorded for the queried server; other
				// states leave the previous entry untouched.
				appStateInServersMap.put(serverName, appStateInServer);
			}
		}

		return deployedAppInfoInServer;
	}

	/**
	 * Returns null on success, otherwise a localized message. Descriptors are rewritten in place,
	 * so a packed archive is first extracted and rebuilt at the end, while a directory is first
	 * copied aside as "<name>.original".
	 */
	private String upgradeApplicationDD(String appId, String appPath) throws IOException {
		AbstractArchive appArchive = null;
		try {
			appArchive = ArchiveHelper.openArchive(appPath);

			File appFile = new File(appPath);
			String appParent = appFile.getParent();
			FileArchive tempArchive = FileArchiveFactory.createArchiveStatic(appParent);

			if (appArchive instanceof InputJarArchive) {
				InputJarArchive inputJarArchive = (InputJarArchive) appArchive;
				// A packed archive is extracted to a sibling "src" directory, for example
				// /repo/app.ear to /repo/src, and all later paths point there.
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
				type = ModuleTypeResolver.getModuleType(appArchive);
			} catch (IOException ioe) {
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._178);
			}

			if (type == null) {
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._179);
			}

			if (type == ModuleType.EAR) {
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
				File[] files = rootFile.listFiles(this);

				for (File file : files) {
					String fileName = file.getName();

					// Skips the EAR descriptor directory and library directory; every other
					// directory or archive is treated as a possible module.
					if (fileName.equals("META-INF") || fileName.equals("lib")) {
						continue;
					}

					AbstractArchive moduleArchive = ArchiveHelper.openArchive(file.getAbsolutePath());
					ModuleType typeInEar = ModuleTypeResolver.getModuleType(moduleArchive);

					if (typeInEar != null) {
						String modulePath = appPath + File.separator + fileName;

						if (moduleArchive instanceof InputJarArchive) {
							FileArchive appRootArchive = (FileArchive) ArchiveHelper.openArchive(appPath);

							// The extraction directory is the file name up to its first dot, for
							// example "web.war" becomes "web" and "my.web.war" becomes "my".
							modulePath = appPath + File.separator + fileName.substring(0, fileName.indexOf("."));

							((InputJarArchive) moduleArchive).extractArchive(appRootArchive,
									fileName.substring(0, fileName.indexOf(".")));
							((AbstractArchive) moduleArchive).close();

							moduleArchive = ArchiveHelper.openArchive(modulePath);
						}

						// Module descriptors are updated with an empty properties path, unlike
						// top-level descriptors.
						if (typeInEar == ModuleType.WAR) {
							if (moduleArchive.contains("WEB-INF/jeus-web-dd.xml")) {
								try {
									JeusDDVersionEndurer.updateJeusDD(
											modulePath + File.separator + "WEB-INF/jeus-web-dd.xml",
											modulePath + File.separator + "WEB-INF/jeus-web-dd.xml", "");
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

						} else if (typeInEar == ModuleType.EJB) {
							if (moduleArchive.contains("META-INF/jeus-ejb-dd.xml")) {
								try {
									JeusDDVersionEndurer.updateJeusDD(
											modulePath + File.separator + "META-INF/jeus-ejb-dd.xml",
											modulePath + File.separator + "META-INF/jeus-ejb-dd.xml", "");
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

						moduleArchive.close();

						// A module that came packed is repacked under its original name and its
						// extracted directory deleted.
						if (!file.isDirectory()) {
							FileArchive fileArchive = (FileArchive) ArchiveHelper.openArchive(modulePath);
							fileArchive.jarArchive(ArchiveHelper.openArchive(file.getParent()), file.getName());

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
			// An existing .bak file is replaced so the rename below can succeed.
			File bakFile = new File(appFile.getAbsolutePath() + ".bak");

			if (bakFile.exists()) {
				bakFile.delete();
			}
			try {
				if (!appFile.isDirectory()) {
					// The original archive is kept as .bak, then rebuilt from the updated "src"
					// directory under its original name.
					appFile.renameTo(bakFile);

					FileArchive fileArchive = (FileArchive) ArchiveHelper.openArchive(appPath);
					fileArchive.jarArchive(ArchiveHelper.openArchive(appParent), appFile.getName());
					fileArchive.close();
				}
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "exception occurred", e);
				// On failure the partly written archive is removed and the .bak restored, by copy
				// if rename fails.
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
		SecurityCommonService.checkPermissionWithRuntimeException(installPermission);
		DeploymentInformation deploymentInformation = (DeploymentInformation) applications.get(applicationId);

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

}
