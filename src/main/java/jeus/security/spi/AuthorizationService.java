package jeus.security.spi;

import java.security.Permission;

import jeus.security.base.Domain;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

/**
 * Decides whether a subject holds a permission under the policy of a context.
 */
public abstract class AuthorizationService extends Service {
    public final Class getType() {
        return AuthorizationService.class;
    }

    /** Returns when the subject holds the permission, throws a SecurityException otherwise. */
    protected abstract void doAuthorize(String contextId, Permission permission, Subject subject) throws ServiceException, SecurityException;

    public static void authorize(String contextId, Permission permission, Subject subject) throws ServiceException, SecurityException {
        Domain.setCurrentDomain(subject == null ? Domain.getCurrentDomain().getName() : subject.getDomainName());
        try {
            ((AuthorizationService) Domain.getCurrentDomain().getOneService(AuthorizationService.class))
                    .doAuthorize(contextId, permission, subject);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }
}
