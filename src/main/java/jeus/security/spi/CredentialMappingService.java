package jeus.security.spi;

import java.util.Iterator;

import jeus.security.base.Domain;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;

/**
 * Maps a credential, such as a certificate, to the name of the subject it belongs to.
 */
public abstract class CredentialMappingService extends Service {
    public final Class getType() {
        return CredentialMappingService.class;
    }

    protected abstract boolean handles(Object credential);

    protected abstract String doGetSubjectName(Object credential) throws ServiceException, SecurityException;

    /**
     * The name the first service that handles the credential gives, null if none does.
     */
    public static String getSubjectName(Object credential) throws ServiceException, SecurityException {
        for (Iterator iter = Domain.getCurrentDomain().getServices(CredentialMappingService.class).iterator(); iter.hasNext();) {
            CredentialMappingService s = (CredentialMappingService) iter.next();
            if (s.handles(credential)) {
                String name = s.doGetSubjectName(credential);
                if (name != null) {
                    return name;
                }
            }
        }
        return null;
    }
}
