package jeus.security.spi;

import jeus.security.base.Domain;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;

/**
 * Asserts the identity a token, such as a client certificate, stands for.
 */
public abstract class IdentityAssertionService extends Service {
    public final Class getType() {
        return IdentityAssertionService.class;
    }

    /** The identity (user name) of the token, null if it stands for none. */
    protected abstract Object doIdentity(Object token) throws ServiceException, SecurityException;

    public static Object getIdentity(Object token) throws ServiceException, SecurityException {
        return ((IdentityAssertionService) Domain.getCurrentDomain().getOneService(IdentityAssertionService.class))
                .doIdentity(token);
    }
}
