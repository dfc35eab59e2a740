/*
 * Accepts only a subject whose principal is named "globalprincipal1" and returns a new subject for
 * "globalprincipal2". Any other subject, including one with no principal, fails with a
 * SecurityException. The relogin flag and the lifecycle and MBean hooks have no effect.
 */
package jeus.security.impl.atn;

import javax.management.ObjectName;

import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationService;

public class TestAuthenticationService extends AuthenticationService {
    protected Subject doAuthenticate(Subject subject, boolean relogin) throws ServiceException, SecurityException {
        if (subject.getPrincipal() != null && subject.getPrincipal().getName().equals("globalprincipal1")) {
            return new Subject(new PrincipalImpl("globalprincipal2"));
        } else {
            throw new SecurityException("Authentication failed: principal is not globalprincipal1");
        }
    }

    protected void doCreate() throws ServiceException, SecurityException {
    }

    protected void doDestroy() {
    }

    public void doRegisterMBean(ObjectName parent) {

    }
}
