package jeus.util;

import jeus.security.base.Environment;
import jeus.security.spi.SecurityInstaller;

/**
 * Security set-up of the client tools (consoles, compilers, application clients).
 */
public class SecurityUtil {
	/**
	 * Installs the client security (local authentication against the security service of the
	 * node nodeName) unless security is installed already. A failure is thrown as
	 * JeusRuntimeException.
	 */
	public static void installClientSecurity(String nodeName) {
		if (SecurityInstaller.isSecurityInstalled())
			return;
		Object[] nodePort = EnvironmentCall.getSecurityNodeAndPort(nodeName);
		try {
			Environment env = Environment.getBasicLocalAuthClientConfiguration();
			env.hostNames[0] = (String) nodePort[0];
			int port = nodePort[1] == null ? JeusPort.Security : ((Integer) nodePort[1]).intValue();
			env.remoteBaseSecurityPorts = new int[] { port };
			SecurityInstaller.installSecurity(env);
		} catch (Exception e) {
			throw new JeusRuntimeException("fail to install the client security for " + nodeName, e);
		}
	}
}
