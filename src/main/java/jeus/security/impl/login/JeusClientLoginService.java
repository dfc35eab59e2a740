/*
 * Keeps a per-thread stack of logged-in subjects, mirrored by a current-subject thread-local, and
 * sends login and permission messages through NetworkService unless the subject or key is already
 * cached for the node. Each node's cache is a SecurityCache sized from the domain's CacheInfo. The
 * cache is built lazily in getCache(node): an LRUCache when the configured timeout is -1,
 * otherwise a DefaultCache that is created and started at once. removeCache and doDestroy stop and
 * destroy the caches they release, tying cache lifetimes to the service.
 */
package jeus.security.impl.login;

import java.io.Serializable;
import java.security.Permission;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.management.ObjectName;

import jeus.security.base.ClientService;
import jeus.security.base.CodeSubject;
import jeus.security.base.NetworkMessage;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.CacheInfo;
import jeus.security.resource.DefaultCache;
import jeus.security.resource.LRUCache;
import jeus.security.resource.SecurityCache;
import jeus.security.spi.LoginService;
import jeus.security.spi.NetworkService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SubjectFactoryService;
import jeus.util.ArrayListStack;

public class JeusClientLoginService extends LoginService implements ClientService {
    /**
     * Maps a node string to its SecurityCache; entries are subjects already announced at login or
     * contextId-plus-permission-name keys.
     */
    Map cache = new Hashtable();

    /**
     * Static, so all instances share one subject stack per thread, created empty on each thread's
     * first access.
     */
    private static ThreadLocal subjectStack = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayListStack();
        }
    };

    private static ThreadLocal currentSubject = new ThreadLocal();

    protected void doCreate() throws ServiceException {
    }

    protected void doDestroy() {
        // Every node cache is stopped and destroyed, but the entries stay in the map.
        for (Iterator iter = cache.values().iterator(); iter.hasNext(); ) {
            SecurityCache hash = (SecurityCache) iter.next();
            hash.stop();
            hash.destroy();
        }
    }

    public void doRegisterMBean(ObjectName parent) {

    }

    /**
     * Removes the map entry, then stops and destroys the removed cache.
     */
    public void removeCache(String node) {
        SecurityCache hash = (SecurityCache) cache.remove(node);
        if (hash != null) {
            hash.stop();
            hash.destroy();
        }
    }

    protected void doLogin()
            throws ServiceException, jeus.security.base.SecurityException {
        Subject sub = SubjectFactoryService.getSubject();
        doLogin(sub, false);
    }

    protected void doLogin(Subject subject, boolean trusted)
            throws ServiceException, jeus.security.base.SecurityException {
        try {
            // Pushed before the message is built so it is current for
            // LoginService.getCurrentSubject(), and popped by the catch blocks so a failed login
            // leaves the stack unchanged.
            doForceLogin(subject);
            if (trusted)
                return;
            if (getCache().get(subject) == null) {
                NetworkService.sendMessage(
                        new NetworkMessage((byte) 13, LoginService.getCurrentSubject(), null),
                        false);
                // Stored only after sendMessage returns normally, so a failed send is retried on
                // the next login of the subject.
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
            // Same flow as the two-argument form, but both the cache and the message target are
            // the given node.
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
        // Key is contextId followed by the permission name, e.g. "ctx" and "read" give "ctxread".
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
     * Scans from the top down for the first entry that is not a CodeSubject, e.g. [userA, codeX]
     * with codeX on top gives userA; null if there is none.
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

        // Popping resets the mirror to the new top or null; popping an empty stack returns null
        // and changes nothing.
        if (!stack.isEmpty()) {
            Subject sub = (Subject) stack.pop();
            if (stack.isEmpty())
                currentSubject.set(null);
            else
                currentSubject.set(stack.peek());
            return sub;
        }
        return null;
    }

    protected SecurityCache getCache() {
        // The local node key is host name and base security port joined by a colon, e.g.
        // "host1:9736".
        String node = SecurityInstaller.getEnvironment().localHostName
                + ":" + SecurityInstaller.getEnvironment().baseSecurityPort;
        return getCache(node);
    }

    /**
     * Synchronized so concurrent first uses of a node create one cache. A timeout of -1 gives
     * LRUCache(min, max, true); any other value, e.g. 60000, gives DefaultCache(min, max, 60000),
     * and only that kind gets create() and start() here.
     */
    private synchronized SecurityCache getCache(String node) {
        SecurityCache hash = (SecurityCache) cache.get(node);
        if (hash == null) {
            CacheInfo cacheInfo = getDomain().getCacheInfo();
            if (cacheInfo.getTimeout() == -1L)
                hash = new LRUCache(cacheInfo.getMin(), cacheInfo.getMax(), true);
            else {
                hash = new DefaultCache(cacheInfo.getMin(), cacheInfo.getMax(), cacheInfo.getTimeout());
                hash.create();
                hash.start();
            }
            cache.put(node, hash);
            return hash;
        } else {
            return hash;
        }
    }
}
