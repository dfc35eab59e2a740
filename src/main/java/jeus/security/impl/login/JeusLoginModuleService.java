/*
 * Logs subjects in through JAAS on top of the inherited per-thread subject stack and node caches.
 * A subject passing the system-password check is pushed directly. Any other uncached subject goes
 * through a LoginContext for the domain's name with the configured callback handler; after login,
 * the resulting context and subject are pushed onto parallel per-thread stacks. doLogout pops and
 * logs out the context before popping the subject. Permission checks call AuthorizationService
 * directly and cache each grant per context, permission and principal. The handler is only set
 * once doCreate has run.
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

public class JeusLoginModuleService extends JeusClientLoginService {
    /**
     * Static per-thread stack of active login contexts, parallel to the inherited subject stack;
     * currentLoginContext mirrors its top.
     */
    private static ThreadLocal activeLoginContextStack = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayListStack();
        }
    };

    private static ThreadLocal currentLoginContext = new ThreadLocal();

    private void pushLoginContext(LoginContext lc) {
        if (lc == null) {
            return;
        }
        ArrayListStack stack = (ArrayListStack) activeLoginContextStack.get();
        stack.push(lc);
        currentLoginContext.set(lc);
    }

    private LoginContext peekLoginContext() {
        return (LoginContext) currentLoginContext.get();
    }

    private LoginContext popLoginContext() {
        ArrayListStack stack = (ArrayListStack) activeLoginContextStack.get();

        // A pop resets the mirror to the new top or null; an empty stack returns null.
        if (!stack.isEmpty()) {
            LoginContext lc = (LoginContext) stack.pop();
            if (stack.isEmpty()) {
                currentLoginContext.set(null);
            } else {
                currentLoginContext.set(stack.peek());
            }
            return lc;
        }
        return null;
    }

    public LoginContext doGetCurrentLoginContext() {
        return peekLoginContext();
    }

    public Subject doGetCurrentSubject() {
        return super.doGetCurrentSubject();
    }

    protected void doLogin(Subject subject, boolean trusted)
            throws ServiceException, jeus.security.base.SecurityException {
        try {
            // System-password subjects skip both the cache lookup and JAAS, and get
            // setSystemPassword before being pushed.
            if (SystemPassword.checkSystemPassword(subject)) {
                SystemPassword.setSystemPassword(subject);
                doForceLogin(subject);
            } else {
                if (getCache().get(subject) == null) {
                    // Before the LoginContext exists, the handler gets the domain name, subject
                    // and trusted flag through a setSecurityInfo(String, Subject, Boolean) method
                    // found by reflection. The flag is autoboxed to Boolean to match the
                    // signature. A handler without that method makes the login fail.
                    if (jaasCallbackHandler != null) {
                        // hand the security info to the callback handler through reflection
                        Class<?>[] sig =
                                {stringClass == null ?
                                        (stringClass = classForName("java.lang.String")) :
                                        stringClass,
                                        subjectClass == null ?
                                                (subjectClass = classForName("jeus.security.base.Subject")) :
                                                subjectClass,
                                        booleanClass == null ?
                                                (booleanClass = classForName("java.lang.Boolean")) :
                                                booleanClass};
                        try {
                            Method setSecurityInfo =
                                    jaasCallbackHandler.getClass().getMethod("setSecurityInfo", sig);
                            Object[] securityInfo
                                    = {getDomain().getName(), subject, trusted};
                            setSecurityInfo.invoke(jaasCallbackHandler, securityInfo);
                        } catch (Exception e) {
                            final String msg = "Failed to find setSecurityInfo(Princpal, Object) method in handler";
                            // The reflective failure is wrapped unchecked, and the outer catch
                            // then rewraps it as a ServiceException.
                            throw new UndeclaredThrowableException(e, msg);
                        }
                    }
                    LoginContext lc =
                            SubjectActions
                                    .createLoginContext(getDomain().getName(), subject.toJAASSubject(),
                                            jaasCallbackHandler);
                    lc.login();
                    // The subject converted back from the context's JAAS subject is the one
                    // pushed, not the caller's.
                    subject = Subject.fromJAASSubject(lc.getSubject());
                    // The context stays on its stack until doLogout logs it out.
                    pushLoginContext(lc);
                    doForceLogin(subject);
                }
            }
        } catch (Exception e) {
            // Every failure, including SecurityException and LoginException, leaves as a
            // ServiceException carrying the original message and cause.
            throw new ServiceException(e.getMessage(), e);
        }
    }

    protected void doLogin(Subject subject, boolean trusted, String node)
            throws ServiceException, jeus.security.base.SecurityException {

    }

    protected void doForceLogin(Subject subject) {
        super.doForceLogin(subject);
    }

    protected Subject doLogout() {
        // The context is popped and logged out first; a LoginException is only printed, so the
        // subject is still popped afterwards.
        LoginContext lc = popLoginContext();
        try {
            if (lc != null)
                lc.logout();
        } catch (LoginException le) {
            le.printStackTrace();
        }
        return super.doLogout();
    }

    protected void doCheckPermission(String contextId, Permission permission)
            throws ServiceException, jeus.security.base.SecurityException {

        // The permission class, actions and principal name are appended so cached decisions are
        // per permission and user, e.g. "app1" + "...ResourcePermission" + "read" + "" + "user1".
        // The current subject must be non-null.
        String key = contextId + permission.getClass().getName() + permission.getName() + permission.getActions()
                + getCurrentSubject().getPrincipal().getName();
        // A key is stored only when authorize returns without throwing, so a repeated check by the
        // same principal skips authorization.
        if (getCache().get(key) != null) {
            return;
        }
        AuthorizationService.authorize(contextId, permission, getCurrentSubject());
        getCache().put(key, contextId);
    }

    protected void doCreate() throws ServiceException {
        // Uses the LoginModuleInfo registered under the domain's name; without one,
        // jaasCallbackHandler keeps its previous value.
        Domain currentDomain = getDomain();
        Map appConfigs = currentDomain.getLoginConfig().getAppConfigs();
        LoginModuleInfo info = (LoginModuleInfo) appConfigs.get(currentDomain.getName());
        if (info != null) {
            jaasCallbackHandler = info.getAppCallbackHandler();
        }
    }

    /**
     * Filled on first use by doLogin and reused afterwards.
     */
    static Class stringClass;
    static Class subjectClass;
    static Class booleanClass;

    /**
     * A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as its cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError result = new NoClassDefFoundError();
            result.initCause(e);
            throw result;
        }
    }
}
