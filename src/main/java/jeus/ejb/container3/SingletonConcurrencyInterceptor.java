/*
 * Controls concurrent access to a singleton bean with the container's read-write lock. Each call
 * takes the read or write lock named by the method's lock attribute and waits at most the
 * attribute's timeout. It then runs the rest of the chain and releases the lock afterwards,
 * whether or not the call failed.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.ConcurrentAccessTimeoutException;
import javax.ejb.EJBException;
import javax.ejb.IllegalLoopbackException;

import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.LockAttr;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;

public class SingletonConcurrencyInterceptor implements Interceptor {
    protected static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.ejb");
    protected SingletonSessionContainer container;
    private SessionBeanInfo beanInfo;
    
    private String beanName;
    private String moduleName;

    /**
     * The lock and its two views come from the container, so every call through this container
     * contends on the same lock.
     */
    private ReentrantReadWriteLock reentrantRWLock;

    private ReentrantReadWriteLock.ReadLock readLock;
    private ReentrantReadWriteLock.WriteLock writeLock;

    public SingletonConcurrencyInterceptor(SingletonSessionContainer container) {
        this.container = container;
        this.beanInfo = (SessionBeanInfo)container.getBeanInfo();
        this.beanName = beanInfo.getBeanName();
        this.moduleName = beanInfo.getModuleId();

        this.reentrantRWLock = container.getReentrantRWLock();
        this.readLock = container.getReadLock();
        this.writeLock = container.getWriteLock();
    }

    @Override
    public String getName() {
        return "Singleton Concurrency Interceptor";
    }

    @Override
    public Object invoke(Invocation invocation) throws Exception {
        Method method = invocation.getMethod();

        LockAttr lockAttr = beanInfo.getLockTable().get(method, invocation.getMethodInterfaceType());
        // The lock table lookup must return an attribute for every invoked method; a null here
        // would fail with NullPointerException.
        Lock lock = lockAttr.isReadLock() ? readLock : writeLock;

        // a thread holding only the read lock cannot upgrade to the write lock
        if(reentrantRWLock.getReadHoldCount() > 0 && !reentrantRWLock.isWriteLockedByCurrentThread() && lockAttr.isWriteLock()) {
            throw new IllegalLoopbackException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9429, new Object[]{moduleName, beanName, method}));
        }

        Object result = null;
        try {
            // Example: with a timeout of 5 SECONDS, the call waits up to five seconds; if the lock
            // is still unavailable, ConcurrentAccessTimeoutException is thrown.
            boolean acquiredLock = lock.tryLock(lockAttr.getTimeout(), lockAttr.getTimeUnit());
            if(!acquiredLock) {
                throw new ConcurrentAccessTimeoutException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9430, new Object[]{moduleName, beanName, lockAttr.isReadLock() ? "read" : "write", lockAttr.getTimeout(), lockAttr.getTimeUnit()}));
            }
            if(logger.isLoggable(JeusMessage_EJB12._9418_LEVEL)) {
                logger.log(JeusMessage_EJB12._9418_LEVEL, JeusMessage_EJB12._9418, new Object[]{moduleName, beanName, method, lockAttr.isReadLock() ? "read" : "write"});
            }
            try {
                result = invocation.invokeNext();

            } finally {
                // The unlock sits in the inner finally, so it runs only after the lock was
                // acquired and after every outcome of the call.
                lock.unlock();
                if(logger.isLoggable(JeusMessage_EJB12._9419_LEVEL)) {
                    logger.log(JeusMessage_EJB12._9419_LEVEL, JeusMessage_EJB12._9419, new Object[]{moduleName, beanName, method, lockAttr.isReadLock() ? "read" : "write"});
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt while waiting for the lock is reported as EJBException naming the lock
            // type and timeout.
            throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9431, new Object[]{moduleName, beanName, lockAttr.isReadLock() ? "read" : "write", lockAttr.getTimeout(), lockAttr.getTimeUnit()}));
        }
        return result;
    }
}
