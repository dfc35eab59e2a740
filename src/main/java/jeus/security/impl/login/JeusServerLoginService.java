package jeus.security.impl.login;

import java.security.Permission;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.SystemPassword;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.AuthorizationService;
import jeus.security.spi.SubjectValidationService;

/**
 * Authenticates in this process through AuthenticationService instead of sending a login message
 * to a node.
 */
public class JeusServerLoginService extends JeusClientLoginService {
    protected void doCreate() throws ServiceException {
        super.doCreate();
    }

    protected void doDestroy() {
        super.doDestroy();
    }

    protected void doLogin(Subject subject, boolean trusted)
            throws ServiceException, jeus.security.base.SecurityException {

        if (SystemPassword.checkSystemPassword(subject)) {
            SystemPassword.setSystemPassword(subject);
            doForceLogin(subject);
        } else {
            // already authenticated subjects are skipped
            if (getCache().get(subject) != null) {
                return;
            }
            // The subject is authenticated and then validated. If either step throws, nothing is
            // pushed. The returned subject, not the argument, becomes current.
            Subject sub = AuthenticationService.authenticate(subject, trusted);
            SubjectValidationService.checkValidity(sub);
            SystemPassword.setSystemPassword(sub);
            doForceLogin(sub);
        }
    }

    protected void doLogin(Subject subject, boolean trusted, String node)
            throws ServiceException, jeus.security.base.SecurityException {
        // The node is ignored, so the local node's cache is always used.
        doLogin(subject, trusted);
    }

    protected void doCheckPermission(String contextId, Permission permission)
            throws ServiceException, jeus.security.base.SecurityException {
        // Same key rule as the login module service: context, permission class, name and actions,
        // and principal name (a WebUserDataPermission and a WebResourcePermission of one URL and
        // method have the same name and actions).
        // Only granted permissions are cached.
        String key = contextId + permission.getClass().getName() + permission.getName() + permission.getActions()
                + getCurrentSubject().getPrincipal().getName();
        if (getCache().get(key) != null) {
            return;
        }
        AuthorizationService.authorize(contextId, permission, getCurrentSubject());
        getCache().put(key, contextId);
    }
}
