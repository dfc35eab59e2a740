package jeus.servlet.deployment.descriptor;

import java.io.Serializable;

/**
 * Monitoring flags of the WebT connection pool: whether idle connections are checked, and
 * whether those checks test that the connection is alive.
 */
public class WebtConnectionPoolDescriptor implements Serializable {
	private boolean checkIdle = false;
	private boolean checkAlive = false;

	public boolean getCheckIdle() {
		return checkIdle;
	}

	public boolean getCheckAlive() {
		return checkAlive;
	}
}
