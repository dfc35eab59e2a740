/*
 * Checks JNDI directory access for the current caller and stamps outgoing requests with that
 * caller's principal before the parent class sends them. An access check builds an ACL resource
 * from the name and action, then asks the security manager. Names that begin with "mgmt/rmbs/" are
 * all checked as the single resource "monitor". authenticate installs a new security context built
 * from the given user and credential, and then authenticates it.
 */
package jeus.jndi.jns.local;

import javax.naming.NoPermissionException;

import jeus.jndi.jns.common.Message;
import jeus.security.Credential;
import jeus.security.JeusSecurityManager;
import jeus.security.SecurityContext;
import jeus.security.acl.Resource;
import jeus.security.acl.User;
import jeus.util.ExecutionContext;
import jeus.util.JeusPort;

public class ClientDirService extends DirService {
	private static final String MONITOR_PATH = "mgmt/rmbs/";

	public ClientDirService(JNSLocal local) {
		super(local);
	}

	protected Message sendMessage(Message req) throws Exception {
		// Every request leaves marked unauthorized and carries the principal of the current
		// execution context's security context.
		req.setAuthorized(false);
		req.setUsername(ExecutionContext.getExecutionContext()
				.getSecurityContext().getUserPrincipal());
		return super.sendMessage(req);
	}

	public void authorize(String name, String action)
			throws NoPermissionException {
		setLastAccessTime();

		// Only a prefix match counts: "mgmt/rmbs/x" gives 0 and maps to "monitor", while
		// "a/mgmt/rmbs/" gives 2 and is checked under its own name.
		int mIndex = name.indexOf(MONITOR_PATH);
		Resource res = null;

		if (mIndex == 0)
			res = new Resource(Resource.TYPE_JNDI, "monitor", action);
		else
			res = new Resource(Resource.TYPE_JNDI, name, action);

		// On the base port the check runs against the local security manager; otherwise the
		// inherited nodename and port select the node to check against.
		if (port == JeusPort.JeusBase) {
			if (JeusSecurityManager.authorize(res) == false)
				throw new NoPermissionException("[" + JeusSecurityManager.getSecurityContext().getUserPrincipal() + 
						"] No Permission to [jndi." + name + "." + action + "]");
		} else {
			if (JeusSecurityManager.authorize(nodename, port, res) == false)
				throw new NoPermissionException("[" + JeusSecurityManager.getSecurityContext().getUserPrincipal() +
						"] No Permission to [jndi." + name + "." + action + "]");
		}
	}

	public boolean authenticate(User user, Credential cred)	throws Exception {
		JeusSecurityManager.getSecurityContext();
		SecurityContext newCtx = new SecurityContext(user, cred);

		// The new context stays installed after return, whether authentication succeeds or not.
		JeusSecurityManager.setSecurityContext(newCtx);

		return JeusSecurityManager.authenticate();
	}
}
