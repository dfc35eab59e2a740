package jeus.deploy.util;

import java.io.File;
import java.util.TimerTask;

import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.security.util.LoginUtil;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.util.logging.JeusLogger;

/**
 * Watches the file of an application in the domain and redeploys the application when the file
 * has changed since the last check. Scheduled by the domain application management service.
 */
public class AutoRedeployTask extends TimerTask {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	private final String applicationId;

	private final File file;

	private final JeusModuleType applicationType;

	private long lastModifiedTime;

	public AutoRedeployTask(String applicationId, String applicationPath, JeusModuleType applicationType) {
		this.applicationId = applicationId;
		this.file = new File(applicationPath);
		this.applicationType = applicationType;
	}

	/**
	 * Takes the current modification time as the baseline.
	 */
	public void setModifiedTime() {
		lastModifiedTime = file.lastModified();
	}

	public void run() {
		long modified = file.lastModified();
		// a missing file (0) or an unchanged one is not redeployed
		if (modified <= 0 || modified == lastModifiedTime)
			return;
		lastModifiedTime = modified;
		try {
			LoginUtil.loginCodeSubjectWithRuntimeException();
			try {
				ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
				description.setApplicationId(applicationId);
				description.setApplicationPath(file.getAbsolutePath());
				description.setApplicationType(applicationType);
				DeploymentResult result = DomainApplicationManagementService.getInstance().redeploy(applicationId, description);
				if (!result.isSuccessful())
					logger.log("[AutoRedeployTask] failed to redeploy " + applicationId + " : " + result.getMessage());
			} finally {
				LoginUtil.logoutWithRuntimeException();
			}
		} catch (Throwable t) {
			logger.log("[AutoRedeployTask] failed to redeploy " + applicationId, t);
		}
	}
}
