package jeus.security.spi;

import java.io.IOException;
import java.security.Permission;
import java.security.Principal;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;

import jeus.security.base.AnonymousSubject;
import jeus.security.base.CodeSubject;
import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * The login service keeps the subjects logged in on each thread. Logins nest: the last subject
 * logged in is the current one until it is logged out, and then the one before it is current
 * again. The static methods are the interface of the security system to the rest of the server.
 */
public abstract class LoginService extends Service {
    /** The callback handler of the JAAS login modules of the domain, if any. */
    protected CallbackHandler jaasCallbackHandler;

    public final Class getType() {
        return LoginService.class;
    }

    /** Logs in the subject the subject factory service of the domain makes. */
    protected void doLogin() throws ServiceException, SecurityException {
        doLogin(SubjectFactoryService.getSubject(), false);
    }

    /**
     * Authenticates the subject and makes it the current subject. A trusted subject is taken as
     * it is given.
     */
    protected abstract void doLogin(Subject subject, boolean trusted) throws ServiceException, SecurityException;

    /** As doLogin(subject, trusted), authenticating the subject at the given node. */
    protected abstract void doLogin(Subject subject, boolean trusted, String node) throws ServiceException, SecurityException;

    /** Makes the subject the current subject without authenticating it. */
    protected abstract void doForceLogin(Subject subject);

    /** Removes the current subject and returns it; null if none was logged in. */
    protected abstract Subject doLogout();

    public abstract Subject doGetCurrentSubject();

    /** The last subject logged in that is not a code subject. */
    public abstract Subject doGetLatestUserSubject();

    protected abstract void doCheckPermission(String contextId, Permission permission) throws ServiceException, SecurityException;

    // ------------------------------------------------------------------------------------------

    private static LoginService getLoginService() throws ServiceException {
        if (!SecurityInstaller.isSecurityInstalled()) {
            throw new ServiceException("Failed to log in: the security system is not installed");
        }
        return (LoginService) Domain.getCurrentDomain().getOneService(LoginService.class);
    }

    /**
     * A login service of the default domain, of the shared domain or of any domain; the subject
     * stacks are shared by all instances of a login service class.
     */
    private static LoginService findLoginService() {
        if (!SecurityInstaller.isSecurityInstalled()) {
            return null;
        }
        Environment env = SecurityInstaller.getEnvironment();
        try {
            if (env != null && env.defaultDomainName != null) {
                return (LoginService) Domain.getDomain(env.defaultDomainName).getOneService(LoginService.class);
            }
        } catch (ServiceException e) {
            // not in the default domain
        }
        List list = Domain.SHARED_DOMAIN.getServices(LoginService.class);
        if (!list.isEmpty()) {
            return (LoginService) list.get(0);
        }
        for (Iterator iter = Domain.getDomains().iterator(); iter.hasNext();) {
            list = ((Domain) iter.next()).getServices(LoginService.class);
            if (!list.isEmpty()) {
                return (LoginService) list.get(0);
            }
        }
        return null;
    }

    private static String defaultDomainName() {
        Environment env = SecurityInstaller.getEnvironment();
        return env == null ? "SYSTEM_DOMAIN" : env.defaultDomainName;
    }

    /**
     * The subject logged in on this thread, null if none is; unlike getCurrentSubject this gives
     * no anonymous subject.
     */
    public static Subject peekCurrentSubject() {
        LoginService ls = findLoginService();
        return ls == null ? null : ls.doGetCurrentSubject();
    }

    public static void login() throws ServiceException, SecurityException {
        getLoginService().doLogin();
    }

    public static void login(Subject subject) throws ServiceException, SecurityException {
        login(subject, false);
    }

    /**
     * Logs the subject in in its own domain. Code and anonymous subjects are not authenticated.
     */
    public static void login(Subject subject, boolean trusted) throws ServiceException, SecurityException {
        if (subject == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._26));
        }
        Domain.setCurrentDomain(subject.getDomainName());
        try {
            LoginService ls = getLoginService();
            if (CodeSubject.isCode(subject) || AnonymousSubject.isAnonymous(subject)) {
                ls.doForceLogin(subject);
            } else {
                ls.doLogin(subject, trusted);
            }
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    /** Logs the subject in, authenticating it at the given node ("host:port"). */
    public static void login(Subject subject, String node) throws ServiceException, SecurityException {
        if (subject == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._26));
        }
        Domain.setCurrentDomain(subject.getDomainName());
        try {
            getLoginService().doLogin(subject, false, node);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    /** Logs in the code subject of the current domain. */
    public static void loginCodeSubject() throws ServiceException, SecurityException {
        loginCodeSubject(Domain.getCurrentDomain().getName());
    }

    public static void loginCodeSubject(String domainName) throws ServiceException, SecurityException {
        loginCodeSubject(Domain.getCodeSubject(domainName == null ? defaultDomainName() : domainName));
    }

    public static void loginCodeSubject(Subject codeSubject) throws ServiceException, SecurityException {
        if (!CodeSubject.isCode(codeSubject)) {
            throw new SecurityException("Failed to log in: the subject " + codeSubject + " is not the expected kind of subject");
        }
        login(codeSubject, true);
    }

    public static void loginAnonymousSubject(Subject anonymousSubject) throws ServiceException, SecurityException {
        if (!AnonymousSubject.isAnonymous(anonymousSubject)) {
            throw new SecurityException("Failed to log in: the subject " + anonymousSubject + " is not the expected kind of subject");
        }
        login(anonymousSubject, true);
    }

    /**
     * Logs out the current subject and returns it; null when no subject is logged in or no
     * security system is installed.
     */
    public static Subject logout() throws ServiceException, SecurityException {
        LoginService ls = findLoginService();
        return ls == null ? null : ls.doLogout();
    }

    /**
     * The current subject; the anonymous subject of the default domain when nobody is logged in.
     */
    public static Subject getCurrentSubject() {
        Subject s = peekCurrentSubject();
        return s == null ? Domain.getAnonymousSubject(defaultDomainName()) : s;
    }

    public static Principal getCurrentPrincipal() {
        return getCurrentSubject().getPrincipal();
    }

    public static Subject getLatestUserSubject() throws ServiceException, SecurityException {
        LoginService ls = findLoginService();
        Subject s = ls == null ? null : ls.doGetLatestUserSubject();
        return s == null ? Domain.getAnonymousSubject(defaultDomainName()) : s;
    }

    public static byte[] getCurrentSubjectSerialized() throws IOException {
        return getCurrentSubject().serialize();
    }

    /** Checks the permission against the default policy of the domain. */
    public static void checkPermission(Permission permission) throws ServiceException, SecurityException {
        checkPermission("default", permission);
    }

    /**
     * Checks that the current subject holds the permission under the policy of the context. The
     * code subject holds every permission, and nothing is checked while security is off.
     */
    public static void checkPermission(String contextId, Permission permission) throws ServiceException, SecurityException {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        Subject current = getCurrentSubject();
        if (CodeSubject.isCode(current)) {
            return;
        }
        Domain.setCurrentDomain(current.getDomainName());
        try {
            getLoginService().doCheckPermission(contextId, permission);
        } finally {
            Domain.unsetCurrentDomain();
        }
    }

    /**
     * Throws a SecurityRuntimeException unless the current subject is a code subject.
     */
    public static void checkCodeSubject() {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        if (!CodeSubject.isCode(getCurrentSubject())) {
            throw new SecurityRuntimeException("Permission denied: the current subject " + getCurrentPrincipal() + " is not the code subject");
        }
    }
}
