package jeus.sessionmanager.central;

import jeus.sessionserver.central.Constants;

/**
 * The central session settings of the web engine: those of the central session server, and
 * whether a request that failed on its connection is tried once more on a new one
 * (jeus.sessionserver.iofailretry, true unless "false").
 */
public class CentralConstants extends Constants {
	public static final boolean IO_FAIL_RETRY =
		!"false".equalsIgnoreCase(System.getProperty("jeus.sessionserver.iofailretry"));
}
