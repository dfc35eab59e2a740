package jeus.server.admin.config;

import jeus.security.base.Subject;
import jeus.security.impl.login.CommonLoginService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;

/**
 * 
 * The {@link ConfigurationLock} implements a local based locking mechanism for
 * the server configurations.
 * 
 * <p>
 * The following is a table enumerating the possible operations:
 * 
 * <table border="1">
 * <tr>
 * <td>STATE</td>
 * <td>Request</td>
 * <td>RESULT</td>
 * <td>New State</td>
 * </tr>
 * 
 * <tr>
 * <td>None</td>
 * <td>check who has lock</td>
 * <td>nobody has lock</td>
 * <td>None</td>
 * </tr>
 * 
 * <tr>
 * <td>None</td>
 * <td>acquire SELF_LOCK</td>
 * <td>SELF_LOCK acquired</td>
 * <td>SELF_LOCK</td>
 * </tr>
 * 
 * <tr>
 * <td>SELF_LOCK</td>
 * <td>release ownership of lock</td>
 * <td>Lock released</td>
 * <td>None</td>
 * </tr>
 * 
 * <tr>
 * <td>SELF_LOCK</td>
 * <td>acquire additional SELF_LOCK</td>
 * <td>SELF_LOCK acquired</td>
 * <td>SELF_LOCK</td>
 * </tr>
 * 
 * <tr>
 * <td>SELF_LOCK</td>
 * <td>acquire OTHER_LOCK</td>
 * <td>Cannot acquire Lock</td>
 * <td>SELF_LOCK</td>
 * </tr>
 * 
 * <tr>
 * <td>SELF_LOCK</td>
 * <td>check who has lock</td>
 * <td>Lock owner</td>
 * <td>SELF_LOCK</td>
 * </tr>
 * 
 * <tr>
 * <td>OTHER_LOCK</td>
 * <td>acquire SELF_LOCK</td>
 * <td>Cannot acquire lock</td>
 * <td>OTHER_LOCK</td>
 * </tr>
 * <tr>
 * <td>OTHER_LOCK</td>
 * <td>check who has lock</td>
 * <td>Lock owner</td>
 * <td>OTHER_LOCK</td>
 * </tr>
 * </table>
 * 
 */
public class ConfigurationLock
{
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config.admin");
    /**
     * The person who locked
     */
    private Subject lockHolderUser;

    /**
     * Dummy Object used for thread to wait
     */
    private final Object waitingLock = new Object();

	/**
	 * Check current request user is lock owner or not
	 * - if locked, then return true. Or, return false.
	 */
    public synchronized boolean currentUserHasLock() {
        // Compared by real subject, as in tryLock, so both methods judge ownership the same way.
        Subject subject = CommonLoginService.doGetCurrentSubject();
        if (subject != null) {
            subject = subject.getRealSubject();
        }
        // An unlocked state and a caller with no subject both count as not holding the lock.
        if (lockHolderUser != null && subject != null && lockHolderUser.equals(subject)) {
        	return true;
        }
        
        if (logger.isLoggable(JeusMessage_Configuration._100_LEVEL)) {
        	if (lockHolderUser != null) {
        		logger.log(JeusMessage_Configuration._100_LEVEL, JeusMessage_Configuration._100, lockHolderUser.getPrincipal().getName());
        	}
        	logger.log(JeusMessage_Configuration._101_LEVEL, JeusMessage_Configuration._101,
        			subject == null ? "nobody" : subject.getPrincipal().getName());
        }
        return false;
    }
    

    /**
     * Try to lock.
     * 
     * if successfully locked, then set configuration locker as current user.
     * if lock is requested that is already granted, then do nothing.
     * 
     * @return true if lock successfully granted
     */
    public synchronized boolean tryLock() {
        Subject subject = CommonLoginService.doGetCurrentSubject();
        if (subject != null) {
           subject = subject.getRealSubject();
        }
        
        // The first caller takes the lock. A repeated request from the holder returns true through
        // currentUserHasLock and changes nothing. There is no hold count, so one unlock releases
        // it.
        if (lockHolderUser == null && subject != null) {
            lockHolderUser = subject;
            if (logger.isLoggable(JeusMessage_Configuration._102_LEVEL)) {
                logger.log(JeusMessage_Configuration._102_LEVEL, JeusMessage_Configuration._102, lockHolderUser.getPrincipal().getName());
            }
            return true;
        }
        
		return currentUserHasLock();
    }

    /**
     * Try to lock for specific time bound.
     * 
     * @param time
     *            the maximum time to wait
     * 
     * @return true if lock acquired within given time bound, or false on timed
     *         out.
     * 
     * @throws InterruptedException
     */
    public boolean tryLock(long time) throws InterruptedException {
        // Returns at once if the lock is free or the caller already holds it.
        boolean acquiredLock = tryLock();
        if (acquiredLock) {
            return true;
        }

        synchronized (waitingLock) {
            // wait until notified or timed out
            waitingLock.wait(time);
            if(logger.isLoggable(JeusMessage_Configuration._104_LEVEL))
                logger.log(JeusMessage_Configuration._104_LEVEL, JeusMessage_Configuration._104);
        }
        // The lock is retried only once after waking, and that result is returned even if time
        // remains. The retry runs outside waitingLock, because unlock takes this object's monitor
        // before waitingLock.
        return tryLock();
    }

    /**
     * Unlock
     */
    public synchronized void unlock() {
        // Releasing while unlocked does nothing. The holder is cleared whoever calls.
        if (lockHolderUser == null) { return; }

        if (logger.isLoggable(JeusMessage_Configuration._106_LEVEL)) {
            logger.log(JeusMessage_Configuration._106_LEVEL, JeusMessage_Configuration._106,
                       lockHolderUser.getPrincipal().getName());
        }
        this.lockHolderUser = null;
        synchronized (waitingLock) {
            // notify wakes at most one waiter, which then makes its single retry.
            waitingLock.notify();
        }
    }

    public synchronized void interruptToLockHoder() {
        // DO NOTHING
    }

    /**
     * Returns user name of current lock holder
     * @return user name of current lock holder
     */
    public synchronized String getLockHolder() {
        // Returns null when unlocked or when the holder has no principal.
        if(lockHolderUser != null && lockHolderUser.getPrincipal() != null){
            return lockHolderUser.getPrincipal().getName();
        }
        return null;
    }
}
