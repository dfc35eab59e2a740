package jeus.deploy.deployer;

/**
 * Whether a deployed application may be redeployed gracefully: the clients of the old version
 * finish their work while new clients are sent to the new version.
 */
public class GracefulRedeploymentInformation {
	private volatile boolean gracefulRedeploymentSupported;

	public boolean isGracefulRedeploymentSupported() {
		return gracefulRedeploymentSupported;
	}

	public void setGracefulRedeploymentSupported(boolean supported) {
		this.gracefulRedeploymentSupported = supported;
	}
}
