/*
 * Keeps one shared object per scope key and counts how many callers hold it. The first
 * createObject for a scope builds the object through the subclass's allocateObject and caches it,
 * and later calls return the same instance with the count raised. destroyObject(String) lowers the
 * count and hands the object to the subclass's destroyObject(Object) only when it reaches zero,
 * while destroyAll forces that for every scope. A null scope means the per-JVM id.
 */
package jeus.sessionmanager.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.servlet.util.SecureSessionIdGenerator;

public abstract class AbstractGlobalObjectFactory {
    private static final String JVM_ID = SecureSessionIdGenerator.generateId();

    // Map<String key, ObjectMapItem item>
    private HashMap objectMap = new HashMap();

    public AbstractGlobalObjectFactory() {
    }

    public Object createObject(CopyOnWriteArrayList params) {
        // The list is not an Object[], so varargs wraps it and allocateObject receives a
        // one-element array holding the list.
        return createObject(null, params);
    }

    public Object createObject(String scope, Object... params) {
        ObjectMapItem item = null;
        Object object = null;

        if (scope == null)
            scope = JVM_ID;

        synchronized (objectMap) {
            item = (ObjectMapItem) objectMap.get(scope);
            if (item != null) {
                object = item.getObject();
                if (object != null) {
                    return object;
                } else {
                    // An item whose object is already gone is dropped, so a fresh object is
                    // allocated below.
                    objectMap.remove(scope);
                }
            }

            object = allocateObject(params);
            // A null result is not cached, so the next call for this scope tries to allocate
            // again.
            if (object == null) {
                return null;
            }

            item = getItem(object);
            objectMap.put(scope, item);
        }

        return object;
    }

    public void destroyObject(String scope) {
        if (scope == null)
            scope = JVM_ID;

        synchronized (objectMap) {
            ObjectMapItem item = (ObjectMapItem) objectMap.get(scope);
            if (item != null) {
                boolean result = item.destroy(false);
                if (result)
                    objectMap.remove(scope);
            }
        }
    }

    public void destroyAll() {
        synchronized (objectMap) {
            Iterator i = objectMap.values().iterator();
            while (i.hasNext()) {
                ObjectMapItem item = (ObjectMapItem) i.next();
                item.destroy(true);
                i.remove();
            }
            objectMap.clear();
        }
    }

    private ObjectMapItem getItem(Object object) {
        return new ObjectMapItem(object);
    }

    abstract protected Object allocateObject(Object[] params);

    abstract protected void destroyObject(Object object);

    private class ObjectMapItem {
        private int accessCount;
        private Object object;

        public ObjectMapItem(Object object) {
            this.object = object;
            // Counts the creating call; each cache hit in getObject adds one, so two createObject
            // calls need two destroyObject calls, 1→2→1→0, before the object is released.
            this.accessCount = 1;
        }

        public Object getObject() {
            if (object == null)
                return null;
            accessCount++;
            return object;
        }

        public boolean destroy(boolean forcing) {
            if (object == null)
                return true;

            accessCount--;

            // Unforced release stops while other holders remain; destroyAll passes true to release
            // regardless of count.
            if (!forcing && accessCount > 0)
                return false;

            AbstractGlobalObjectFactory.this.destroyObject(object);
            object = null;
            accessCount = 0;

            return true;
        }
    }
}
