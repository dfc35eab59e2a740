/*
 * Builds a Subject holding a single principal named by whatever a JAAS CallbackHandler answers to
 * a name prompt. doCreate instantiates the handler by reflection from the class name in the
 * security environment, which needs a public no-arg constructor, and doGetSubject then reuses that
 * handler on each call.
 */
package jeus.security.impl.subfactory;

import javax.management.ObjectName;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SubjectFactoryService;

public class TestSubjectFactoryService extends SubjectFactoryService {

    private CallbackHandler handler;

    protected Subject doGetSubject() throws ServiceException {
        try {
            NameCallback uc = new NameCallback("Username2: ");

            // The handler fills in the name; if doCreate has not run, the null handler fails here
            // and, like any handler error, surfaces as a ServiceException.
            handler.handle(new Callback[]{uc});

            /* Construct a Subject using the obtained username. */
            Subject sub =
                    new Subject(new PrincipalImpl(uc.getName()));

            return sub;
        } catch (Exception e) {
            throw new ServiceException("Failed to get username/password: exception occured", e);
        }
    }

    protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
        try {
            handler = (CallbackHandler) Class.forName(SecurityInstaller.getEnvironment().jaasCallbackHandler).newInstance();
        } catch (Exception e) {
            throw new ServiceException("Failed to create PasswordSubjectMakerService: exception occured", e);
        }
    }

    protected void doDestroy() {
        // do nothing
    }

    public void doRegisterMBean(ObjectName parent) {
    }
}
