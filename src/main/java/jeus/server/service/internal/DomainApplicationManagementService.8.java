package jeus.server.service.internal;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.work.ManagedThreadPool;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.properties.JeusAppProperties;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;

import static jeus.util.message.JeusMessage_Deploy.*;

/**
 * Domain-level (DAS) service that manages applications. redeploy replaces an existing application
 * on all of its target servers. It keeps the DAS status, the rollback data and domain.xml
 * consistent with the outcome.
 */
public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean,
                                                                                    JeusLifeCycleService, FilenameFilter {
	
	/**
	 * Checked at the start of redeploy. Without this permission the call ends with a runtime
	 * exception before any state changes.
	 */
	private ResourcePermission redeployPermission;

	private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();

	/**
	 * Shared by all instances. Each target server gets its own task from this pool.
	 */
	private static ManagedThreadPool deployThreadPool;

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DeploymentResult redeploy(String applicationId, ApplicationDeploymentDescription newDeploymentDescription) {
		SecurityCommonService.checkPermissionWithRuntimeException(redeployPermission);

		DeploymentResult deploymentResult = new DeploymentResult();

		String errorMessage;
		
		//check whether the application exists on the domain (DAS)
		DeploymentInformation deploymentInformation = getApplication(applicationId, false);
		// Nothing has been locked yet, so the failure needs no status reset.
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
		// This compare-and-set acts as the lock for the whole redeploy. It fails if another
		// operation changed the status after it was read above. Every later failure path must move
		// the status from DISTRIBUTING back to previousState, or the application stays locked.
		if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.DISTRIBUTING)) {
			return redeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(_363, new Object[]{applicationId, previousState, DASApplicationStatus.DISTRIBUTING, "redeploy"}),
					null, false);
		}
		
		//Check application status
		if (previousState != DASApplicationStatus.INSTALLED && previousState != DASApplicationStatus.DEPLOYED) {
			//check whether redeployment is workable or not
			if (!deploymentInformation.isInstalledBeforeRedeploying()) {
				// This runs only when the application was not installed before redeploying. It
				// releases the DISTRIBUTING lock before failing.
				errorMessage = checkRedeployPossible(deploymentInformation);
				if (errorMessage != null) {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
					return redeployFailed(deploymentResult, errorMessage, deploymentInformation, true);
				}
			}

			//check the application is installed or not and there is new application path or not
			//decide redeploy case
			int redeployCase = 0;
			// Cases 1 and 2 keep the current path. Case 3 takes a new absolute path. Case 4 reuses
			// everything it has. The case number also decides rollback handling and whether
			// domain.xml is edited.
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
				deploymentInformation.prepareRollbackInformation();
			} else if (redeployCase == 4 && deploymentInformation.getRollbackInformation() != null) {
				deploymentInformation.setRollbackInformation(null);
			}

			//Check DeploymentOptions
			try {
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
				// Graceful support is worked out again from the new path, because it can differ
				// from the old application's.
				deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(newApplicationPath));

				deploymentInformation.setInstalled(false);
				deploymentInformation.setAbsolutePath(true);

				ApplicationDeploymentDescription existingDeploymentDescription = deploymentInformation.getDeploymentDescription();
				assert existingDeploymentDescription != null;
				// With staging, processStaging prepares the new files and the description stays in
				// staging mode. Without staging, the DAS reads straight from the new path.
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

				// Case 4 always uses normal redeployment, so the graceful checks below are skipped
				// for it.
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

			// Graceful redeployment may not be switched off. If the old application supported it
			// and the new one does not, the request is refused.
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

				// The path is flagged only when it actually changed. The plan is flagged only when
				// a new plan is given and it differs. The existing plan is copied into the
				// description only after this detection, so that copy never sets the flag.
				if (!newApplicationPath.equals(oldApplicationPath))
					editPathInXml = true;

				ApplicationDeploymentDescription oldApplicationDeploymentDescription
						= deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription();
				assert oldApplicationDeploymentDescription != null;

				String oldDeploymentPlanName = oldApplicationDeploymentDescription.getDeploymentPlanName(),
						newDeploymentPlanName = newDeploymentDescription.getDeploymentPlanName();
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
			
			// A distribute-only redeploy marks both the description and the information as
			// only-distribute.
			if (newDeploymentDescription.isDistributeOnlyOnRedeploy()) {
				newDeploymentDescription.setOnlyDistribute(true);
				deploymentInformation.setOnlyDistribute(true);
			}

			// From here the application holds the new description. The graceful check above still
			// saw the old description, so its SHARED test uses the existing class loading, which
			// is copied over unchanged anyway.
			deploymentInformation.setDeploymentDescription(newDeploymentDescription);

			// Only DISTRIBUTED and RUNNING can be redeployed. INSTALLED and DEPLOYED were already
			// rejected by the outer condition, and any other state fails here.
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
			// Every target counts once. A target that is down is counted down at once and gets no
			// task, so the await below cannot block on it.
			CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());

			for (String target : targetServers) {
				if (!ManagedServerManager.isServiceUp(target)) {
					deploymentLatch.countDown();
					// The count can reach zero inside this loop, for example when every target is
					// down. Then the down-servers message is returned.
					if (deploymentLatch.getCount() == 0) {
						message = JeusMessageBundles.getMessage(_343);
					}
					continue;
				}

				deployThreadPool.schedule(new DeployToServerTask(target, "redeploy", newDeploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
			}

			//wait until all children complete operation
			try {
				// On interrupt the wait ends early and the results recorded so far are evaluated.
				deploymentLatch.await();
			} catch (InterruptedException e) {
				logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
			}

			if (deploymentResult.allTargetSuccessful()) {

				if (redeployCase == 1 || redeployCase == 2 || redeployCase == 3) {
					/*
					 * Edit JEUS-DD
					 * Replace new values in the domain configuration
					 */
                                        synchronized (this) {
                                            // domain.xml is rewritten only if something changed,
                                            // persistent deploy is on and the application still
                                            // exists. The write happens under this monitor and the
                                            // configuration lock. If the lock is not acquired,
                                            // nothing is written.
                                            if ((editPathInXml || editPlanInXml) && JeusAppProperties.PERSISTENT_DEPLOY && doesApplicationExist(applicationId)) {
                                                    if (acquireConfigurationLock()) {
                                                        try {
                                                            DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
                                                            DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
                                                            if (deployedApplicationsType != null) {
                                                                List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();
                                                                for (final DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                                                                    // Only the first entry with a matching id is edited.
                                                                    if (deployedApplicationType.getId().equals(applicationId)) {
                                                                        if (editPathInXml)//Replace with new Application Path
                                                                            deployedApplicationType.setPath(deploymentInformation.getApplicationPath());
                                                                        if (editPlanInXml)//Replace with New Deployment Plan
                                                                            deployedApplicationType.getOptions().setPlan(newDeploymentDescription.getDeploymentPlanName());
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            // Lists the configuration query for each edited
                                                            // value, which saveDomainType receives.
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

                                                            // The redeploy itself has succeeded, so only a
                                                            // warning message is set. The status still becomes
                                                            // RUNNING or DISTRIBUTED.
                                                            message = "An exception occurred while writing XML. This application will be not deployed when the target servers restart.";
                                                        }
                                                    }
                                            }
                                        }
				}

				// The auto-redeploy task is re-registered with the new description and the current
				// path.
				unsetAutoRedeployTask(deploymentInformation);
				setAutoRedeployTask(newDeploymentDescription, deploymentInformation.getApplicationPath(), deploymentInformation);

				//check if graceful redeployment was applied
				assert deploymentInformation.getRollbackInformation() != null;
				if (!newDeploymentDescription.isForceNormalRedeployment() &&
						deploymentInformation.getRollbackInformation().isOldSupportGracefulRedeploy() &&
						deploymentInformation.isSupportGracefulRedeploy()) {
					message = "Successfully completed graceful redeployment.";
				}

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

					// A failed graceful redeploy is not rolled back here. The status is restored
					// and an error is returned.
					if (deploymentInformation.getRollbackInformation().isOldSupportGracefulRedeploy() &&
							deploymentInformation.isSupportGracefulRedeploy()) {

						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
						return redeployFailed(deploymentResult,
								JeusMessageBundles.getMessage(_420, new Object[]{applicationId}), deploymentInformation, false);
					} else {
						// Restores the application file from the backup taken for this redeploy,
						// if there is one.
						if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
							restoreBackedUpApplicationFile(deploymentInformation);
						}

						/*
						 * Undeploy newly deployed applications except targets previously undeployed after failed to deploy (distribute)
						 */
						List<String> targetServersSucceeded = getTargetsSucceeded(deploymentResult);
						// Removes the new version from the targets where it was deployed.
						undeployNewForRollbackSuccess(targetServersSucceeded, deploymentInformation.getDeploymentDescription());

						/*
						 * Deploy old applications except targets previously undeployed after failed to deploy (distribute)
						 */
						List<String> targetServersFailedBeforeUndeploying = getTargetsFailedBeforeUndeploying(deploymentResult);
						// If every target is in the failed-before-undeploying list, no target is
						// left to restore, so the method fails without redeploying the old
						// version.
						if (targetServersFailedBeforeUndeploying.size() == targetServers.size()) {
							deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
							return redeployFailed(deploymentResult, JeusMessageBundles.getMessage(_422, new Object[]{applicationId}), deploymentInformation, false);
						}

						for (String targetServerFailedBeforeUndeploying : targetServersFailedBeforeUndeploying) {
							// This removes entries from targetServers itself, so the list no
							// longer matches the result table after this.
							targetServers.remove(targetServerFailedBeforeUndeploying);
						}

						// The old version is brought back in the same form it had before:
						// distributed only, or deployed.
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
			// INSTALLED and DEPLOYED applications cannot be redeployed. The status is restored
			// before returning.
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
			return redeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(_316, new Object[]{applicationId, previousState, "redeploy"}), deploymentInformation, false);
		}
	}

}
