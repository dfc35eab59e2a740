/*
 * Logs subjects in through the JAAS login modules configured for the service's domain, and keeps a
 * per-thread stack of the LoginContext objects it creates so that each logout undoes the newest
 * login first. doCreate takes the callback handler from the domain's login configuration. doLogin
 * either skips JAAS for a subject carrying the system password, or runs a LoginContext, pushes it
 * and records the resulting subject through the parent's doForceLogin. doLogout pops the newest
 * context, logs it out and then lets the parent clear its own state, while permission checks go to
 * AuthorizationService with the thread's current subject.
 */
package jeus.security.impl.login;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.security.Permission;
import java.util.Map;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jeus.security.base.Domain;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.SystemPassword;
import jeus.security.spi.AuthorizationService;
import jeus.security.util.SubjectActions;
import jeus.util.ArrayListStack;

/**
 * An implementation of a {@link jeus.security.spi.LoginService}
 * using authentication modules of the
 * Java Authentication and Authorization Service (JAAS).
 */
public class LoginModuleService extends ClientLoginService {

    // The LoginContext Stack object associated with current thread
    private static ThreadLocal activeLoginContextStack = new ThreadLocal() {
        // Each thread gets its own empty stack the first time it calls get, so push and pop never
        // see a null stack.
        protected Object initialValue() {
            return new ArrayListStack();
        }
    };
    // The current LoginContext associated with current thread
    private static ThreadLocal currentLoginContext = new ThreadLocal();

    /**
     * A null context is ignored; otherwise it goes on this thread's stack and becomes the current
     * one, which keeps currentLoginContext equal to the top of the stack.
     */
    private void pushLoginContext(LoginContext lc) {
        if (lc != null) {
            ArrayListStack stack = (ArrayListStack) activeLoginContextStack.get();
            stack.push(lc);
            currentLoginContext.set(lc);
        }
    }

    /**
     * Reads the cached top instead of the stack, so it returns null when this thread has no active
     * JAAS login.
     */
    private LoginContext peekLoginContext() {
        return (LoginContext) currentLoginContext.get();
    }

    /**
     * After removing the newest context, the current one is reset to the new top, or to null once
     * the stack is empty. With nothing pushed, for example after a system-password login, it
     * returns null and changes nothing.
     */
    private LoginContext popLoginContext() {
        ArrayListStack stack = (ArrayListStack) activeLoginContextStack.get();
        if (!stack.isEmpty()) {
            LoginContext lc = (LoginContext) stack.pop();
            if (stack.isEmpty())
                currentLoginContext.set(null);
            else
                currentLoginContext.set(stack.peek());
            return lc;
        }
        return null;
    }

    public LoginContext doGetCurrentLoginContext() {
        return peekLoginContext();
    }

    // overriding to expose this method as public
    public Subject doGetCurrentSubject() {
        return super.doGetCurrentSubject();
    }

    protected void doLogin(Subject subject, boolean fromGuestSubject) throws ServiceException,
            jeus.security.base.SecurityException {
        try {

            // A system-password subject bypasses the JAAS modules entirely, so no LoginContext is
            // pushed for it and the matching logout pops nothing.
            if (SystemPassword.checkSystemPassword(subject)) {
                SystemPassword.setSystemPassword(subject);
                doForceLogin(subject);
            } else {
                // The handler's setSecurityInfo(String, Subject, Boolean) is found by reflection,
                // so any handler class can receive the domain name, the subject and the guest
                // flag. A handler that lacks the method makes the whole login fail.
                if (jaasCallbackHandler != null) {
                    Class[] sig = new Class[]{String.class,
                            Subject.class,
                            Boolean.class,
                    };
                    Method setSecurityInfo;
                    try {
                        setSecurityInfo = jaasCallbackHandler.getClass().
                                getMethod("setSecurityInfo", sig);
                        Object[] securityInfo = new Object[]{
                                getDomain().getName(),
                                subject,
                                fromGuestSubject ? Boolean.TRUE : Boolean.FALSE
                        };
                        setSecurityInfo.invoke(jaasCallbackHandler, securityInfo);
                    } catch (Exception e) {
                        String msg = "Failed to find setSecurityInfo(Princpal, Object) method in handler";
                        // The wrapper is caught by the outer catch and reaches the caller as a
                        // ServiceException.
                        throw new UndeclaredThrowableException(e, msg);
                    }
                }
                LoginContext lc = SubjectActions.createLoginContext(
                        getDomain().getName(),
                        subject.toJAASSubject(),
                        jaasCallbackHandler);
                lc.login();
                // The subject is replaced by the one JAAS filled in, so the principals and
                // credentials added by the modules are what doForceLogin records.
                subject = Subject.fromJAASSubject(lc.getSubject());
                // The context is pushed only after lc.login() succeeds; a failed login leaves this
                // thread's stack unchanged.
                pushLoginContext(lc);
                doForceLogin(subject);
            }
        } catch (Exception e) {
            // Every failure, including a LoginException from the modules, is rethrown as a
            // ServiceException with the original as its cause.
            throw new ServiceException(e.getMessage(), e);
        }
    }

    protected void doLogin(Subject subject, boolean fromGuestSubject, String pvlgedCode)
            throws ServiceException, jeus.security.base.SecurityException {
    }

    protected void doForceLogin(Subject subject) {
        super.doForceLogin(subject);
    }


    protected Subject doLogout() {
        // A LoginException from the modules is only printed, so the parent's doLogout still runs
        // and the popped context is not pushed back.
        LoginContext lc = popLoginContext();
        try {
            if (lc != null)
                lc.logout();
        } catch (LoginException e) {
            e.printStackTrace();
        }
        return super.doLogout();
    }

    protected void doCheckPermission(String contextId, Permission permission) throws ServiceException, jeus.security.base.SecurityException {
        // The check uses the subject most recently logged in on this thread.
        AuthorizationService.authorize(contextId, permission, getCurrentSubject());
    }

    /**
     * The LoginModuleInfo is looked up under the domain's name; when none is configured,
     * jaasCallbackHandler is left unchanged.
     */
    protected void doCreate() throws ServiceException {
        Domain currentDomain = getDomain();
        Map appConfigs = currentDomain.getLoginConfig().getAppConfigs();
        LoginModuleInfo info = (LoginModuleInfo) appConfigs.get(currentDomain.getName());
        if (info != null)
            jaasCallbackHandler = info.getAppCallbackHandler();
    }
}
