package jeus.deploy.deployer;

/**
 * Undeploys the old version of a redeployed application once its modules are no longer used, or
 * when its graceful undeployment timeout has passed. The module deployers signal it.
 */
public interface GracefulUndeployer {
	/**
	 * A module of the old application gets no more requests.
	 */
	void signalNoMoreAccess();

	/**
	 * Every server-side session of a module of the old application is gone.
	 */
	void signalAllServerSideSessionsAreDestroyed();

	/**
	 * Cancels the graceful undeployment.
	 */
	void release();

	AbstractDeployer getOldDeployer();
}
