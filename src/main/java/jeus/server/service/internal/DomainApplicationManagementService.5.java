package jeus.server.service.internal;

import static jeus.util.message.JeusMessage_Deploy.*;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.enterprise.deploy.shared.ModuleType;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.server.JeusEnvironment;
import jeus.server.admin.ManagedServerManager;
import jeus.server.exceptions.DeploymentPlanManagementException;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.file.ZipUtility;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

/**
 * Keeps the applications managed by the domain in a concurrent map keyed by application ID, and
 * checks and stages them before distribution.
 */
public class DomainApplicationManagementService extends JEUSService
	implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {
	
	///////////////// FIELDS //////////////////////
	/**
	 * Applications managed by the domain, keyed by application ID.
	 */
	private final ConcurrentMap<String,DeploymentInformation> applications = new ConcurrentHashMap<String,DeploymentInformation>();



	DeploymentPlanManagementService deploymentPlanManagementService = DeploymentPlanManagementService.getInstance();
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	///////////////// METHODS /////////////////////

	private void informDeploymentPlanApplied(ApplicationDeploymentDescription applicationDeploymentDescription) {
		// A plan is recorded only when the request names one. A failure to record it is logged and
		// not rethrown, so the deployment itself is not failed by it.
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
		// Mirrors the applied case, and the failure is likewise only logged.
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
	 * Fills targetServers with the servers to distribute to and adds every domain server and
	 * cluster to the given sets when allTarget is set, so all three collections are changed in
	 * place. Per-target problems go to deploymentResult. Returns null when nothing failed,
	 * otherwise the message of the last failing target, since each later error overwrites
	 * errorMessage.
	 */
	private String determineTargets(
			boolean allTarget,
			Set<String> tobeDistributedServerList,
			Set<String> tobeDistributedClusterList,
			List<String> targetServers,
			DeploymentResult deploymentResult) {
		if (allTarget) {
			tobeDistributedServerList.addAll(ManagedServerManager.allServerNamesInDomain());
			tobeDistributedClusterList.addAll(ManagedServerManager.allClusterNamesInDomain());
		}

		String errorMessage = null;

		// Clusters are resolved before standalone servers so that targetServers already holds
		// every cluster member when the server loop runs. An explicitly named server covered by
		// its cluster is then skipped at the contains check instead of failing the "part of the
		// cluster" check.
		if (!tobeDistributedClusterList.isEmpty()) {
			for (String clusterName : tobeDistributedClusterList) {
				Set<String> aliveClusterMembers = ManagedServerManager.aliveServerNamesInCluster(clusterName);
				if (aliveClusterMembers == null) {
					deploymentResult.setTargetMessage(clusterName, "The cluster does not exist in this domain.");
					errorMessage = JeusMessageBundles.getMessage(_308, new Object[]{clusterName});
					// A missing cluster has no members to inspect, so it is skipped. The empty
					// case below is not skipped, and it ends up with an empty target list.
					continue;

				} else if (aliveClusterMembers.isEmpty()) {
					deploymentResult.setTargetMessage(clusterName, "No cluster members are alive.");
					errorMessage = JeusMessageBundles.getMessage(_310, new Object[]{clusterName});
				}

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
				// The alive set is copied so members can be removed from the copy while iterating
				// the original.
				allTargetServersInCluster.addAll(aliveClusterMembers);
				// Only members whose service is up and that no earlier cluster has already added
				// are targeted; any other member is dropped from allTargetServersInCluster. So a
				// cluster whose alive members were all claimed before is still reported below as
				// having no alive members.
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

						// The message names the whole requested server list, not just this server.
						errorMessage = JeusMessageBundles.getMessage(_304, new Object[]{tobeDistributedServerList});
					} else {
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
		// Returns null on success and an error message on failure.
		String applicationId = deploymentInformation.getApplicationID();
		String applicationPath = deploymentInformation.getApplicationPath();

		File applicationFile = new File(applicationPath);
		if (!applicationFile.isDirectory())
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._428, new Object[]{applicationId});

		// For example, with application ID app1 and directory /apps/app1, a WAR is written to
		// <staging>/app1/app1.war. The extension comes from ModuleType.getModuleExtension.
		String archivedFilePath = JeusEnvironment.currentDomain().getStagingDirectoryPath() + File.separator + applicationId + File.separator + applicationFile.getName();
		JeusModuleType appType = deploymentDescription.getApplicationType();
		if (appType == null)
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._180);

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
		// An old archive is deleted so compression starts from an empty file. Otherwise the
		// per-application staging directory may not exist yet.
		if (archivedFile.exists())
			archivedFile.delete();
		else
			archivedFile.getParentFile().mkdirs();

		try {
			ZipUtility.compressFiles(applicationFile, archivedFile, null);
			// The timestamp is set to now so the archive reads as newer than any earlier copy.
			archivedFile.setLastModified(System.currentTimeMillis());

		} catch (Exception e) {
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._426, new Object[]{applicationId, e.getMessage()});
		}

		// The description points at the archive only after compression has succeeded. On any error
		// message returned above, it keeps its old path.
		deploymentDescription.setDASApplicationPath(archivedFile.getAbsolutePath());
		return null;
	}


	/**
	 * Marks the result as failed and, unless <code>returnUnconditionally</code> is set,
	 * removes the application from the managed applications when <code>isAbsolutePath</code> is set.
	 */
	private DeploymentResult distributeFailed(String applicationID, DeploymentResult deploymentResult, String message, boolean isAbsolutePath, boolean returnUnconditionally) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);

		// With returnUnconditionally set, the application stays registered even for an absolute
		// path.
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
	 * Returns null when the distribute request is acceptable, otherwise the message to report.
	 * This may set the application type on the request as a side effect.
	 */
	private String checkDistributeOptions(ApplicationDeploymentDescription applicationDeploymentDescription, DeploymentInformation deploymentInformation) {

		DASApplicationStatus existingApplicationState = (DASApplicationStatus)deploymentInformation
				.getStatus().get();
		ApplicationDeploymentDescription existingDeploymentDescription = deploymentInformation
				.getDeploymentDescription();

		// Once the application is distributed, deployed or running, a request may not name targets
		// or change any option. A null application type or security domain in the request means
		// "keep the existing one" rather than a change. The request's class loading is
		// dereferenced, so it must not be null here.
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
		if (deploymentPlanName != null && !DeploymentPlanManagementService.getInstance().isDeploymentPlanInstalled(deploymentPlanName)) {
			if (logger.isLoggable(_202_LEVEL))
				logger.log(_202_LEVEL, _202, deploymentPlanName);

			return JeusMessageBundles.getMessage(_202, new Object[]{deploymentPlanName});
		}

		JeusModuleType applicationTypeFromDescription = applicationDeploymentDescription.getApplicationType();
		ModuleType applicationTypeFromArchive = null;
		JeusModuleType applicationTypeDetermined = null;


		// With no type given, the type is read from the archive itself. The archive is closed in
		// finally, and a failure to close it is ignored so it cannot replace the result.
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

		// The resolved type is written back so later steps always see a non-null type on the
		// description.
		applicationDeploymentDescription.setApplicationType(applicationTypeDetermined);
		if (logger.isLoggable(_360_LEVEL))
			logger.log(_360_LEVEL, _360, deploymentInformation.getApplicationID(), applicationTypeDetermined);

		// A context path is accepted only for WAR modules.
		if (applicationDeploymentDescription.getContextPath() != null) {
			if (!applicationTypeDetermined.equals(JeusModuleType.WAR)) {
				if (logger.isLoggable(_361_LEVEL))
					logger.log(_361_LEVEL, _361, applicationTypeDetermined);

				return JeusMessageBundles.getMessage(_361, new Object[]{applicationTypeDetermined});
			}
		}

		// Staging compresses the application directory, so a staged application must be a
		// directory rather than an archive file.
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
	 * Applies the same plan, type and context-path checks as distribute. It has no state check and
	 * no staging check, so a redeploy may change options freely.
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

}
