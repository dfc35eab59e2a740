/*
 * Builds a client Subject from a name and password that a callback handler supplies. doCreate must
 * run before doGetSubject. It instantiates the handler class named by the environment's
 * jaasCallbackHandler through its no-argument constructor, and doDestroy drops the handler.
 */
package jeus.security.impl.subfactory;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SubjectFactoryService;

/**
 * Makes the subject of a client from the user name and password the callback handler of the
 * environment asks for.
 */
public class PasswordSubjectFactoryService extends SubjectFactoryService {
    /**
     * Null until doCreate and again after doDestroy.
     */
    private CallbackHandler handler;

    protected Subject doGetSubject() throws ServiceException {
        try {
            NameCallback nc = new NameCallback("Username: ");
            PasswordCallback pc = new PasswordCallback("Password: ", false);
            handler.handle(new Callback[]{nc, pc});
            // The password is read before clearPassword blanks the callback's own array. A handler
            // that set no password gives a null password in the subject.
            char[] password = pc.getPassword();
            pc.clearPassword();
            // No domain, or the shared domain, gives a null domain name to makeSubject.
            return Subject.makeSubject(getDomain() == null ? null : domainName(), nc.getName(),
                    password == null ? null : new String(password));
        } catch (Exception e) {
            // Every failure is wrapped here, including a handler that rejects one of the
            // callbacks.
            throw new ServiceException("Failed to get username/password: exception occured", e);
        }
    }

    private String domainName() {
        String name = getDomain().getName();
        // The shared domain is passed on as null rather than by its name.
        return name.equals("SHARED_DOMAIN") ? null : name;
    }

    protected void doCreate() throws ServiceException {
        try {
            handler = (CallbackHandler) Class.forName(SecurityInstaller.getEnvironment().jaasCallbackHandler).newInstance();
        } catch (Exception e) {
            throw new ServiceException("Failed to create PasswordSubjectFactoryService: exception occured", e);
        }
    }

    protected void doDestroy() {
        handler = null;
    }
}
