package jeus.security.spi;

import jeus.security.base.Domain;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

/**
 * Makes the subject a client logs in with, e.g. by asking the user for name and password.
 */
public abstract class SubjectFactoryService extends Service {
    public final Class getType() {
        return SubjectFactoryService.class;
    }

    protected abstract Subject doGetSubject() throws ServiceException, SecurityException;

    public static Subject getSubject() throws ServiceException, SecurityException {
        return ((SubjectFactoryService) Domain.getCurrentDomain().getOneService(SubjectFactoryService.class)).doGetSubject();
    }
}
