package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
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
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;

/**
 * Domain-side manager of applications keyed by ID. Undeploy runs in two steps: preUndeploy checks
 * the request and claims the status, then undeployListInternal sends the work to the target
 * servers and settles the state and XML.
 */
public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean,
		JeusLifeCycleService, FilenameFilter {

	private ResourcePermission undeployPermission;

	/**
	 * Keyed by application ID; undeploySucceeded removes entries from here only for cases 3 and 4
	 * with an absolute path.
	 */
	private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<>();

	private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();

	private ApplicationsStatusInDASInfo appStatusInfo;

	private static ManagedThreadPool deployThreadPool;

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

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
		DASApplicationStatus previousState = (DASApplicationStatus) deploymentInformation.getStatus().get();
		// Compare-and-set from the state just read, so a concurrent operation that changed the
		// status makes this fail instead of both proceeding. From here on every failure path must
		// set UNDISTRIBUTING back to previousState.
		if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.UNDISTRIBUTING)) {
			return undeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._363, new Object[]{applicationId, previousState,
							DASApplicationStatus.UNDISTRIBUTING, "undeploy"}));
		}

		// The first matching flag wins: 1 finding old, 2 finding new, 3 old and new, 4 anything
		// else. The number travels in the result and selects the branch in undeployListInternal
		// and undeploySucceeded.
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
				// No server is touched here; targets, previous state and case are carried in the
				// result for the undeploy step.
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

	private Map<String, DeploymentResult> undeployInternal(ApplicationDeploymentDescription deploymentDescription,
			DeploymentResult deploymentResult) {
		Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();
		Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();
		deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
		deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
		// A single application is sent as one-entry maps and never run concurrently.
		return undeployListInternal(deploymentDescriptionMap, deploymentResultMap, false);
	}

	private Map<String, DeploymentResult> undeployListInternal(
			Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap,
			Map<String, DeploymentResult> deploymentResultMap, boolean concurrently) {

		List<String> targetServers = new ArrayList<>();

		// A result with a failure message drops its application from the description map so no
		// task runs for it. A result still counts as passing when it is unsuccessful but has no
		// message.
		for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
			DeploymentResult deploymentResult = entry.getValue();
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
		// The latch holds one count per target; a server that is not up releases its count at once
		// so await does not wait for it.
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
			// If interrupted, the wait ends and results are evaluated as they stand.
			deploymentLatch.await();
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
		}

		List<String> succeededApplicationList = new ArrayList<String>();
		List<String> changeList = new ArrayList<String>();
		boolean tryLock = false;
		// The configuration is written only with PERSISTENT_DEPLOY and the lock; in-memory state
		// changes either way.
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

			// Partial success counts as failure: the previous state is restored and nothing else
			// changes.
			if (deploymentResult.allTargetSuccessful()) {
				// Case 1 ends RUNNING and discards rollback information.
				if (undeployCase == 1) {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
							DASApplicationStatus.RUNNING);
					undeploySucceeded(applicationId, deploymentResult, deploymentInformation, undeployCase);
				} else if (undeployCase == 2) {
					assert deploymentInformation.getRollbackInformation() != null;
					assert deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription() != null;

					String oldApplicationPath = deploymentInformation.getRollbackInformation()
							.getOldApplicationPath();
					String oldDeploymentPlan = deploymentInformation.getRollbackInformation()
							.getOldApplicationDeploymentDescription().getDeploymentPlanName();
					String newDeploymentPlan = deploymentInformation.getDeploymentDescription()
							.getDeploymentPlanName();
					boolean shouldRollbackDeploymentPlan = false;

					// A rollback of the plan is needed when the old and new plan names differ,
					// with null as its own value. Example: old null and new "p" gives true; both
					// null gives false.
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
							// An XML failure is only reported in the message; the application
							// still ends RUNNING as succeeded below.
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

					// The new plan is withdrawn and the old one applied again, and auto-redeploy
					// is registered again for the old path.
					informDeploymentPlanNotApplied(deploymentInformation.getDeploymentDescription());
					informDeploymentPlanApplied(deploymentInformation.getRollbackInformation()
							.getOldApplicationDeploymentDescription());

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

					// Cases 3 and 4 drop all targets and the per-application domain listeners,
					// leaving the application installed but undeployed.
					deploymentInformation.getServerTargets().clear();
					deploymentInformation.getClusterTargets().clear();
					deploymentInformation.setAllTargetDeploy(false);
					deploymentInformation.setOnlyDistribute(false);

					if (appStatusInfo != null) {
						appStatusInfo.removeApplication(applicationId);
					}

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
							// Set once any removal from XML succeeds; it only selects which
							// messages are logged after the save.
							removeApp = true;
						} catch (Exception e) {
							// could not save to XML
							if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
								logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, e);
							}
						}
					}

					if (deploymentInformation.getDeploymentDescription().isStagingMode()) {
						String stagingAppDirPath = JeusEnvironment.currentDomain().getStagingDirectoryPath()
								+ File.separator + applicationId;
						// Remove application from staging directory
						new File(stagingAppDirPath);
						try {
							// A staging directory that cannot be deleted is left in place.
							FileUtils.deleteDirectoryRecursively(stagingAppDirPath);
						} catch (IOException e) {
							// ignored: the staging directory stays if it cannot be deleted
						}
					}

					unsetAutoRedeployTask(deploymentInformation);
					informDeploymentPlanNotApplied(deploymentInformation.getDeploymentDescription());
					// Cleared after informDeploymentPlanNotApplied has been given the description
					// with the name still set.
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

		// One save covers the whole batch; the message lists every application whose XML change
		// succeeded.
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
	 * changeList is shared across the batch, so each save also carries the queries added for
	 * earlier applications.
	 */
	private void updateApplicationToXML(DeploymentInformation deploymentInformation, List<String> changeList,
			String oldApplicationPath, String oldDeploymentPlan, boolean shouldRollbackDeploymentPlan) {
		String applicationId = deploymentInformation.getApplicationID();
		// An application not present in the configuration leaves the XML and changeList untouched.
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
	 * Applies the post-undeploy bookkeeping for the given case and marks the result successful.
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
				// The backed-up application file is restored before rollback so the old deployment
				// finds its file again.
				restoreBackedUpApplicationFile(deploymentInformation);
			}
			deploymentInformation.rollback();
			deploymentInformation.setRollbackInformation(null);
		}
		// The entry is removed only for cases 3 and 4 with an absolute path; any other application
		// stays in the map as INSTALLED.
		if ((undeployCase == 3 || undeployCase == 4) && deploymentInformation.isAbsolutePath()
				&& applicationID != null) {
			applications.remove(applicationID);
		}

		return deploymentResult;
	}

}
