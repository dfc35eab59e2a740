/*
 * Keeps a per-thread stack of logged-in subjects, with the top mirrored in a second thread-local,
 * and reports logins and permission checks to a remote side through NetworkService messages. A
 * login pushes the subject first. Unless the login is trusted or the subject is already in that
 * node's cache, it then sends message type 13 and records the subject. A failed send pops the
 * subject again. The node caches are Hashtables held in one map keyed by node name, created on
 * first use and dropped by removeCache.
 */
package jeus.security.impl.login;

import java.io.Serializable;
import java.security.Permission;
import java.util.Hashtable;
import java.util.Map;

import javax.management.ObjectName;

import jeus.security.base.ClientService;
import jeus.security.base.CodeSubject;
import jeus.security.base.NetworkMessage;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.security.spi.NetworkService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SubjectFactoryService;
import jeus.util.ArrayListStack;

public class ClientLoginService extends LoginService implements ClientService {
    /**
     * Maps a node string to that node's Hashtable, whose keys are subjects already announced at
     * login or contextId-plus-permission-name strings.
     */
    Map cache = new Hashtable();

    /**
     * Static, so every instance shares one stack per thread; each thread gets its own empty stack
     * on first access.
     */
    private static ThreadLocal subjectStack = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayListStack();
        }
    };

    /**
     * Mirrors the stack's top, or null when the stack is empty; pushSubject and popSubject keep
     * the two in step.
     */
    private static ThreadLocal currentSubject = new ThreadLocal();

    protected void doCreate() throws ServiceException {
    }

    protected void doDestroy() {
    }

    public void doRegisterMBean(ObjectName parent) {

    }

    /**
     * The next login to this node finds no table, gets a fresh empty one and sends the login
     * message again.
     */
    public void removeCache(String node) {
        cache.remove(node);
    }

    protected void doLogin()
            throws ServiceException, jeus.security.base.SecurityException {
        Subject sub = SubjectFactoryService.getSubject();
        doLogin(sub, false);
    }

    protected void doLogin(Subject subject, boolean trusted)
            throws ServiceException, jeus.security.base.SecurityException {
        // The subject is made current before the message is built, and both catch blocks pop it,
        // so a rejected login leaves the thread's stack as it was.
        try {
            doForceLogin(subject);
            if (trusted)
                return;
            if (getCache().get(subject) == null) {
                NetworkService.sendMessage(
                        new NetworkMessage((byte) 13, LoginService.getCurrentSubject(), null),
                        false);
                // Recorded only after sendMessage returns normally, so a failed send is retried on
                // the next login.
                getCache().put(subject, "true");
            }
        } catch (ServiceException se) {
            doLogout();
            throw se;
        } catch (jeus.security.base.SecurityException se) {
            doLogout();
            throw se;
        }
    }

    protected void doLogin(Subject subject, boolean trusted, String node)
            throws ServiceException, jeus.security.base.SecurityException {
        try {
            doForceLogin(subject);
            if (trusted)
                return;
            if (getCache(node).get(subject) == null) {
                NetworkService.sendMessage(
                        new NetworkMessage((byte) 13, LoginService.getCurrentSubject(), null), node);
                getCache(node).put(subject, "true");
            }
        } catch (ServiceException se) {
            doLogout();
            throw se;
        } catch (jeus.security.base.SecurityException se) {
            doLogout();
            throw se;
        }
    }

    protected void doForceLogin(Subject subject) {
        pushSubject(subject);
    }

    protected void doCheckPermission(String contextId, Permission permission)
            throws ServiceException, jeus.security.base.SecurityException {
        // determines if we need to check with JEUS server side
        String key = contextId + permission.getName();
        // The key is contextId followed by the permission name, e.g. "ctx" and "read" give
        // "ctxread", looked up in the local node's table.
        if (getCache().get(key) != null) {
            return;
        }
        NetworkService
                .sendMessage(new NetworkMessage((byte) 14, LoginService.getCurrentSubject(),
                        new Serializable[]{contextId, permission}), false);
    }

    public Subject doGetCurrentSubject() {
        return peekSubject();
    }

    /**
     * Scans from the top down and returns the first non-CodeSubject, e.g. [userA, codeX] with
     * codeX on top returns userA; null if none.
     */
    public Subject doGetLatestUserSubject() {
        ArrayListStack stack = (ArrayListStack) subjectStack.get();
        // find latest user subject
        for (int i = stack.size() - 1; i >= 0; --i) {
            Object subject = stack.get(i);
            if (!(subject instanceof CodeSubject)) {
                return (Subject) subject;
            }
        }
        return null;
    }

    protected Subject doLogout() {
        return popSubject();
    }

    private void pushSubject(Subject subject) {
        if (subject == null)
            return;
        ArrayListStack stack = (ArrayListStack) subjectStack.get();
        stack.push(subject);
        currentSubject.set(subject);
    }

    private Subject peekSubject() {
        return (Subject) currentSubject.get();
    }

    private Subject popSubject() {
        ArrayListStack stack = (ArrayListStack) subjectStack.get();

        if (!stack.isEmpty()) {
            Subject sub = (Subject) stack.pop();
            // After a pop the mirror is reset to the new top or null; an empty stack returns null
            // unchanged.
            if (stack.isEmpty())
                currentSubject.set(null);
            else
                currentSubject.set(stack.peek());
            return sub;
        }
        return null;
    }

    private Hashtable getCache() {
        String node = SecurityInstaller.getEnvironment().localHostName
                + ":" + SecurityInstaller.getEnvironment().baseSecurityPort;
        return getCache(node);
    }

    /**
     * Synchronized so two threads missing the same node cannot each store a table and lose entries
     * put into the overwritten one.
     */
    private synchronized Hashtable getCache(String node) {
        Object hash = cache.get(node);
        if (hash == null) {
            hash = new Hashtable();
            cache.put(node, hash);
            return (Hashtable) hash;
        } else {
            return (Hashtable) hash;
        }
    }
}
