/*
 * Logs in without any authentication: both login overloads record the given subject directly
 * through the parent's doForceLogin, and they ignore the trusted flag and the node argument.
 */
package jeus.security.impl.login;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

public class NoAuthClientLoginService extends ClientLoginService {

    protected void doCreate()
            throws ServiceException {
        super.doCreate();
    }

    protected void doDestroy() {
        super.doDestroy();
    }

    protected void doLogin(Subject username, boolean trusted)
            throws ServiceException, jeus.security.base.SecurityException {
        super.doForceLogin(username);
    }

    protected void doLogin(Subject username, boolean trusted, String node)
            throws ServiceException, jeus.security.base.SecurityException {
        doLogin(username, trusted);
    }
}
