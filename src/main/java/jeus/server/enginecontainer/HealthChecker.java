package jeus.server.enginecontainer;

/**
 * This interface provides basic functions for a health checker
 *
 */
public interface HealthChecker
{
	/**
	 * initialize a service handler or prepare for monitoring
	 */
	boolean initialize();

	/**
	 * destroy or shutdown a service handler
	 */
	void destroy();

	// checker specific method

	/**
	 * check connection and analyze recevied data
	 */
	boolean isAlive();
}
