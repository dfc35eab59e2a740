/*
 * Declares what a management client calls on the domain's application service, grouped by step:
 * install and uninstall with their prepare calls, distribute and undistribute, start and stop,
 * deploy, redeploy and undeploy, target changes, and queries. Single-application forms take an id
 * and an ApplicationDeploymentDescription and return one DeploymentResult. Batch forms take a list
 * of descriptions, return a Map keyed by String and carry a flag for concurrent work. A last group
 * lets a server report the state of its applications and fetch the ones it can download.
 */
package jeus.server.service.internal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.deploy.ApplicationFileInfo;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.server.service.JEUSServiceMBean;

/**
 * The application management of the domain administration server: installs applications in the
 * domain's repository, distributes them to their target servers and clusters, and starts, stops,
 * redeploys and undeploys them there.
 */
public interface DomainApplicationManagementServiceMBean extends JEUSServiceMBean {
	/**
	 * J2EE_TYPE, JEUS_TYPE and parentKeyMap are the name parts under which a service registers its
	 * MBean, as ServerDeploymentService.createMBean shows for its own constants.
	 */
	String J2EE_TYPE = "JeusService";
	String JEUS_TYPE = "DomainApplicationManagementService";
	String[] parentKeyMap = {"J2EEServer"};

	DeploymentInformation getApplicationInfo(String applicationId, boolean install);

	DeploymentInformation getApplication(String applicationId, boolean detailOption);

	Collection<DeploymentInformation> getApplications();

	Collection<DeployedApplicationInformation> getDetailedApplicationInformation(ApplicationDeploymentDescription options);

	/** False when the application is installed already and force is not set. */
	boolean prepareInstall(String applicationId, boolean force);

	/**
	 * Unlike prepareInstall, which answers with a boolean, install reports its outcome through the
	 * DeploymentResult; upgrade and installOnly are two independent flags.
	 */
	DeploymentResult install(String applicationID, String uploadedApplicationPath, boolean upgrade, boolean installOnly);

	/**
	 * distribute and deploy each come as a pair of overloads, with and without an upgrade flag,
	 * plus a batch form.
	 */
	DeploymentResult distribute(String applicationID, ApplicationDeploymentDescription deploymentDescription);

	DeploymentResult distribute(String applicationID, ApplicationDeploymentDescription deploymentDescription, boolean upgrade);

	/**
	 * The batch form takes no separate id; each description in the list stands for one
	 * application.
	 */
	Map<String, DeploymentResult> distribute(List<ApplicationDeploymentDescription> deploymentOptions, boolean upgrade, boolean concurrently);

	DeploymentResult startApplication(String applicationName, ApplicationDeploymentDescription applicationDDInfo);

	Map<String, DeploymentResult> startApplication(List<ApplicationDeploymentDescription> applicationDDInfos, boolean concurrentStart);

	DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription deploymentDescription, boolean upgrade);

	Map<String, DeploymentResult> deploy(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean upgrade, boolean concurrently);

	DeploymentResult redeploy(String applicationId, ApplicationDeploymentDescription newDeploymentDescription);

	DeploymentResult stopApplication(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	Map<String, DeploymentResult> stopApplication(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean concurrently);

	DeploymentResult undistribute(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	DeploymentResult undeploy(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	Map<String, DeploymentResult> undeploy(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean concurrently);

	DeploymentResult addApplicationTarget(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	DeploymentResult removeApplicationTarget(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	/**
	 * Uninstall is split into a void prepare step and the step that returns a result, as install
	 * is split into prepareInstall and install.
	 */
	void prepareUninstall(String applicationId);

	DeploymentResult uninstall(String applicationId);

	DeploymentResult uninstallAllApplications();

	/**
	 * Takes a server's name and the applications distributed there, and returns a list of
	 * descriptions.
	 */
	List<ApplicationDeploymentDescription> updateApplicationStateInServer(String serverName,
			List<ApplicationDeploymentDescription> distributedApplicationList);

	/**
	 * The resynch variant also takes the applications that failed on that server.
	 */
	List<ApplicationDeploymentDescription> updateApplicationStateInServerOnResynchTime(String serverName,
			List<ApplicationDeploymentDescription> applicationList, List<ApplicationDeploymentDescription> failedApplicationList);

	void setRetryToDeployApplication(String applicationId);

	/**
	 * Takes the server's application file information keyed by String and returns the descriptions
	 * of applications it can download.
	 */
	List<ApplicationDeploymentDescription> getDownloadableApplication(Map<String, ApplicationFileInfo> appFileInfoMapInServer);

	/**
	 * Unlike the other queries, this one fails with JeusDeploymentException rather than returning
	 * an empty result.
	 */
	List<TargetModuleID> getTargetModuleID(String applicationId) throws JeusDeploymentException;

	/**
	 * These three take targets and may throw any Exception; ServerDeploymentService has
	 * target-less counterparts that filter its own modules by type and running state.
	 */
	Collection<TargetModuleID> getAvailableModules(JeusModuleType moduleType, Target[] targetList) throws Exception;

	Collection<TargetModuleID> getNonRunningModules(JeusModuleType moduleType, Target[] targetList) throws Exception;

	Collection<TargetModuleID> getRunningModules(JeusModuleType moduleType, Target[] targetList) throws Exception;
}
