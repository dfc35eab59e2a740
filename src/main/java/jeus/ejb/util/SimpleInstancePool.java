/*
 * Keeps a bounded pool of reusable instances, split between an idle list and an identity map of
 * instances that have been handed out. fetch moves an instance from idle to active, or creates
 * one; putback moves it back to idle or destroys it; shrink trims or refills the idle list toward
 * the spare size; clear destroys everything. The two collections have separate locks, and no
 * method holds both except clear. currentPoolSize counts idle plus active instances. Moves between
 * the collections decrement the count, then reserve a slot again with compare-and-set, so the
 * count never goes above maxSize. initialize must succeed before fetch, putback or shrink will
 * run.
 */
package jeus.ejb.util;

import java.lang.reflect.Constructor;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class SimpleInstancePool<E> implements InstancePool<E> {
    /** the expected type of instance */
    protected Class<E> type;
    /** the default constructor */
    protected Constructor<E> constructor;
    /** initialization size */
    protected int initSize;
    /** size of spare instances */
    protected int spare;
    /** if more instances more than this value, destroys those instances */
    protected int maxSpare;
    /** maximum pool size */
    protected int maxSize;
    /** shrink period of pool */
    protected long resizingPeriod;
    /** {@link InstancePoolHandler} */
    protected InstancePoolHandler<E> handler;

    /** idle instances */
    protected final List<E> idlePool = new LinkedList<E>();
    /** Marker value stored for each instance in the active pool */
    private static final Object PRESENT = new Object();
    /**
     * Keys are the instances currently handed out, each mapped to PRESENT. The default identity
     * map tracks two equal but distinct instances as separate entries.
     */
    protected Map activePool;
    /** This flag is used to prevent to change initialization variables */
    protected boolean initialized = false;
    /**
     * Once clear sets this, fetch returns null and putback no longer puts instances back into the
     * idle list.
     */
    protected volatile boolean cleared;
    /**
     * Starts at 0, so the first shrink call is not held back by resizingPeriod.
     */
    private long lastResizingTime;
    /**
     * Total of idle plus active instances. Instances created while maxSize is 0 are never counted.
     */
    private AtomicInteger currentPoolSize = new AtomicInteger();
    
    /** Guards the idle pool */
    private ReentrantLock idlePoolLock = new ReentrantLock();
    /** Guards the active pool */
    private ReentrantLock activePoolLock = new ReentrantLock();

    /**
     * Creates an instance pool with a {@link IdentityHashMap} for active instances
     */
    public SimpleInstancePool() {
        this(new IdentityHashMap());
    }

    /**
     * Lets a subclass supply a different map for the active instances.
     */
    protected SimpleInstancePool(Map activePool) {
        this.activePool = activePool;
    }


    @Override
    public void initialize(Class<E> type, int initSize, int spare, int maxSpare,
            int maxSize, long resizingPeriod, InstancePoolHandler<E> handler)
            throws IllegalStateException, InstanceCreateException,
            IllegalArgumentException {
        // Holding the idle lock makes concurrent initialize calls run one at a time, so only one
        // of them passes the initialized check.
        idlePoolLock.lock();
        try {
            if (initialized) {
                throw new IllegalStateException("It is already initialized.");
            }
            if (type == null) {
                throw new NullPointerException();
            }
            try {
                // A missing no-arg constructor is tolerated here, but create then fails unless the
                // handler produces every instance.
                constructor = type.getConstructor();
            } catch (NoSuchMethodException ex) {
            } // there is no default constructor.

            if (initSize < 0 || spare < 0 || maxSpare < 0) {
                throw new IllegalArgumentException("Sizes cannot be negative.");
            }
            if (maxSize < 0) {
                throw new IllegalArgumentException("The maximum size should be positive.");
            }
            // Example: spare 2, initSize 5, maxSpare 10, maxSize 20 is accepted. spare 6 with
            // initSize 5 is rejected. maxSize 0 passes only when every other size is also 0.
            if (spare > initSize || initSize > maxSpare || maxSpare > maxSize) {
                throw new IllegalArgumentException("not spare <= initSize <= maxSpare <= maxSize");
            }

            this.type = type;
            this.initSize = initSize;
            this.spare = spare;
            this.maxSpare = maxSpare;
            this.maxSize = maxSize;
            this.resizingPeriod = resizingPeriod;
            this.handler = handler;

            // create reads the handler field, so handler has to be assigned before this loop. If
            // any create fails, initialized stays false.
            for (int i = 0; i < initSize; i++) {
                idlePool.add(create());
            }
            currentPoolSize.set(idlePool.size());
            
            initialized = true;
        } finally {
            idlePoolLock.unlock();
        }
    }

    /**
     * Asks the handler first and falls back to the default constructor only when the handler is
     * absent or returns null. Any Throwable is wrapped, including one from afterCreateInstance.
     */
    protected E create() throws InstanceCreateException {
        try {
            E obj = null;
            if (handler != null) {
                obj = handler.createInstance();
            }
            if (obj == null) {
                if (constructor == null) {
                    throw new InstanceCreateException("There is no default constructor.");
                }
                obj = constructor.newInstance();
            }
            if (handler != null) {
                handler.afterCreateInstance(obj);
            }
            return obj;
        } catch (Throwable e) {
            throw new InstanceCreateException(e);
        }
    }

    @Override
    public E fetch() throws InstanceCreateException, IllegalStateException {
        return fetch(null);
    }

    protected E fetch(String key) throws InstanceCreateException,
            IllegalStateException {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }

        // maxSize 0 turns pooling off. Each call builds a fresh instance that is neither counted
        // nor put into the active map.
        if (maxSize == 0) {
            return create(); // don't touch idle pool
        }

        E instance = null;

        if(cleared) {
            return null;
        }
        // synchronize access with same shrink/putback/clear thread model
        idlePoolLock.lock();
        try {
            // Returns null instead of waiting when nothing is idle and the count has reached
            // maxSize.
            if(available() == 0 && size() >= maxSize) {
                return null;
            }
            if (available() > 0) { // idle pool is working
                // Taking an idle instance removes it from the count. The compare-and-set below
                // adds it back as active.
                instance = idlePool.remove(0);
                currentPoolSize.decrementAndGet();
            } else {
                instance = create();
            }
        } finally {
            idlePoolLock.unlock();
        }
        activePoolLock.lock();
        try {
        	int currentSize;
        	// Between the two locks, another thread may have filled the pool. Example: maxSize 3
        	// and count already 3, so the fetched instance goes through the handler's removal
        	// callbacks and null is returned.
        	do {
        		currentSize = currentPoolSize.get();
        		if(currentSize >= maxSize) {
        			Object userData = beforeRemoveInstances();
        			remove(instance); // do not need to reduce pool size; not counted here
        			afterRemoveInstances(userData);
        			return null;
        		}
        	} while(!currentPoolSize.compareAndSet(currentSize, currentSize+1));
        	putToActivePool(null, instance);
        	return instance;
        }finally {
        	activePoolLock.unlock();
        }
    }

    protected void putToActivePool(String key, E instance) {
        activePool.put(instance, PRESENT);
    }

    @Override
    public void putback(E obj) throws IllegalStateException {
        putback(obj, false);
    }

    @Override
    public void putback(E obj, boolean isToBeRemoved) throws IllegalStateException {
        putback(null, obj, isToBeRemoved);
    }

    protected void putback(String key, E obj, boolean isToBeRemoved)
            throws IllegalStateException {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
        if (obj == null) {
            throw new NullPointerException("The returned object is null.");
        }
        // With maxSize 0 the instance was never tracked, so it is simply dropped.
        if (maxSize == 0) {
        	// invalidate idle pool
            return;
        }

        activePoolLock.lock();
        try {
            // object check
            if (removeFromActivePool(null, obj) != PRESENT) {// not initialized object.
                return;
            }
            currentPoolSize.decrementAndGet();
            if (isToBeRemoved) { // don't care the pool size and destroy
                return;
            }
        } finally {
        	activePoolLock.unlock();
        }
        
        idlePoolLock.lock();
        try {
	        if(cleared) {
	        } else if(available() < maxSpare) {
	        	while(true) {
	        		int currentSize = currentPoolSize.get(); 
	        		if(currentSize < maxSize) {
	        			if(currentPoolSize.compareAndSet(currentSize, currentSize+1)) {
	        				idlePool.add(obj);
	        				return;
	        			}
	        		} else {
	        			break;
	        		}
		        }
	        }
	        
        } finally {
        	idlePoolLock.unlock();
        }
        
        // Reached whenever the instance was not put back into idle. The handler callbacks run
        // after both locks are released.
        Object userData = beforeRemoveInstances();
        remove(obj); // do not need to reduce pool size; didn't increase size
        afterRemoveInstances(userData);
    }

    protected Object removeFromActivePool(String key, E instance) {
        return activePool.remove(instance);
    }

    @Override
    public void shrink() throws InstanceCreateException, IllegalStateException {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }

        if (maxSize == 0) {
            // nothing to shrink
            return;
        }

        // Calls made sooner than resizingPeriod milliseconds after the last run return without
        // doing anything.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastResizingTime < resizingPeriod) {
            return;
        }
        lastResizingTime = currentTime;

        // synchronize same item as fetch/putback
        idlePoolLock.lock();
        try {
            /**
             * Maintenance idle pool's size shrink work.
             */
            if (available() > spare) {// idle pool is working
                Object userData = beforeRemoveInstances();
                while (available() > spare) {
                    E instance = idlePool.remove(0);
                    currentPoolSize.decrementAndGet();
                    remove(instance);
                }
                afterRemoveInstances(userData);
            } else if (available() < spare) {
                while (available() < spare) {
                    E instance = create();
                    currentPoolSize.incrementAndGet();
                    idlePool.add(instance);
                }
            }
        } finally {
            idlePoolLock.unlock();
        }
    }

    /**
     * Exceptions from the handler are swallowed so that removal always continues. Without a
     * handler, the user data is null.
     */
    protected Object beforeRemoveInstances() {
        if (handler != null) {
            try {
                return handler.beforeRemoveInstances();
            } catch (Throwable ex) {
            }
        }
        return null;
    }

    protected void remove(E obj) {
        if (handler != null) {
            try {
                handler.beforeRemoveInstance(obj);
            } catch (Throwable ex) {
            }
        }
    }

    protected void afterRemoveInstances(Object userData) {
        if (handler != null) {
            try {
                handler.afterRemoveInstances(userData);
            } catch (Throwable ex) {
            }
        }
    }

    @Override
    public void clear(boolean force) {
        if (maxSize == 0) {
            return;
        }
        
        // Set before taking the lock, so concurrent fetch and putback calls stop using the idle
        // list as soon as possible.
        cleared = true;
        // stop
        idlePoolLock.lock();
        try {
            // A non-forced clear with an empty idle list changes nothing apart from setting the
            // flag.
            if (!force && idlePool.size() == 0) {
                return;
            }
            
            // Locks are taken in the order idle, then active. fetch and putback never hold both
            // locks, so this order cannot deadlock with them.
            activePoolLock.lock();
            try {
	            if (force) {
	                if (idlePool.size() == 0 && activePool.size() == 0) {
	                    return; // nothing to do
	                }
	            }
	
	            Object userData = beforeRemoveInstances();
	            
	            // remove all finally
	            for (E element : idlePool) {
	                remove(element);
	            }
	            idlePool.clear();
	
	            // Only a forced clear destroys instances that are still handed out. Afterwards
	            // putback ignores them, because they are no longer in the map.
	            if (force) {
	                clearInstancesFromActivePool();
	                activePool.clear();
	            }
	            
	            currentPoolSize.set(0);
	            afterRemoveInstances(userData);
	        } finally {
            	activePoolLock.unlock();
            }
        } finally {
            idlePoolLock.unlock();
        }
    }

    /**
     * Passes each handed-out instance to remove, which only notifies the handler. The caller
     * clears the map afterwards.
     */
    protected void clearInstancesFromActivePool() {
        for (Object element : activePool.keySet()) {
            remove((E) element);
        }
    }

    @Override
    public Class<E> getType() {
        return type;
    }

    @Override
    public int getInitSize() {
        return initSize;
    }

    @Override
    public int getSpare() {
        return spare;
    }

    @Override
    public int getMaxSpare() {
        return maxSpare;
    }

    @Override
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Reads the shared counter without locking, so the value can already be out of date when used.
     */
    @Override
    public int size() {
        return currentPoolSize.get();
    }

    @Override
    public int available() {
        idlePoolLock.lock();
        try{
            return idlePool.size();
        } finally {
            idlePoolLock.unlock();
        }
    }

    @Override
    public int actives() {
    	activePoolLock.lock();
    	try {
    		return activePool.size();
    	} finally {
    		activePoolLock.unlock();
    	}
    }

    @Override
    public InstancePoolHandler<E> getHandler() {
        return handler;
    }
}
