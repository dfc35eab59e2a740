package jeus.security.spi;

import java.util.Iterator;

import jeus.security.base.Domain;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

/**
 * Checks that an authenticated subject may log in now: it is not locked out, not expired, ...
 */
public abstract class SubjectValidationService extends Service {
    public final Class getType() {
        return SubjectValidationService.class;
    }

    protected abstract void doCheckValidity(Subject subject) throws ServiceException, SecurityException;

    /** Every validation service of the domain must accept the subject. */
    public static void checkValidity(Subject subject) throws ServiceException, SecurityException {
        for (Iterator iter = Domain.getCurrentDomain().getServices(SubjectValidationService.class).iterator(); iter.hasNext();) {
            ((SubjectValidationService) iter.next()).doCheckValidity(subject);
        }
    }
}
