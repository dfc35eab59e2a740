/*
 * Holds idle stateless session bean instances in an array used as a stack, with every access
 * synchronized on that array. getObject hands out an idle instance; if none is idle, it grows the
 * pool by step instances through container.createEJB up to max, or else waits until putObject
 * returns one. tryShrink periodically removes idle instances, and clear removes all of them and
 * makes the pool refuse further requests. Each removal marks the context STATUS_CRE_REM, calls
 * ejbRemove with the current transaction suspended, ignores errors, counts it in removeCountStat
 * and resets the status to STATUS_NONE.
 */
package jeus.ejb.container;

import javax.ejb.SessionBean;

import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.util.EJBLogger;
import jeus.transaction.GTID;
import jeus.transaction.TMService;
import jeus.util.StatisticsMonitor;

/**
 * Manages the Stateless bean instance pool.
 */
public class StatelessSessionBeanPool {
	private Object[] objects;
	private int available;
	/**
	 * size counts instances created for the pool, whether handed out or idle, and getObject grows
	 * it only up to max, the array length.
	 */
	private int size;
	private int min;
	private int step;
	private int max;

	private long resizingPeriod;
	private long lastResizingTime;

	private StatelessSessionContainer container;
	private boolean cleared = false;
	private StatisticsMonitor monitor;

	public StatelessSessionBeanPool(int size, int step, int max, long resizingPeriod,
			StatelessSessionContainer con) {
		objects = new Object[max];
		this.min = size;
		this.step = step;
		this.max = max;

		this.available = 0;
		this.size = size;
		this.resizingPeriod = resizingPeriod;
		lastResizingTime = System.currentTimeMillis();
		container = con;

		monitor = new StatisticsMonitor(max, 10, 20);
	}

	/**
	 * to store an object to pool
	 * 
	 * @param obj
	 *            store object
	 */
	public void putObject(Object obj) {
		synchronized (objects) {
			// After clear, a returned instance is removed rather than stored, and no waiter is
			// woken because clear has already released them.
			if (cleared) {
				GTID oldTransaction = TMService.suspendCurrentTransaction();
				EJBContextImpl ejbCon = null;
				ejbCon = (EJBContextImpl) obj;
				ejbCon.status = EJBContextImpl.STATUS_CRE_REM;
				try {
					((SessionBean) ejbCon.ejbBean).ejbRemove();
					container.removeCountStat.increase();
				} catch (Throwable ti) {
				} finally {
					ejbCon.status = EJBContextImpl.STATUS_NONE;
					TMService.resumeCurrentTransaction(oldTransaction);
				}
			} else {
				objects[available] = obj;
				available++;
			}
			if (!cleared) {
				objects.notify();
			}
		}
	}

	/**
	 * to get object from pool
	 * 
	 * @return stored object
	 */
	public Object getObject() throws ContainerException {
		Object result = null;
		synchronized (objects) {
			if (cleared) {
				throw new ContainerException(3298);
			}
			if (available > 0) {
				available--;
				return objects[available];
			}
			// if there is no available bean instance then create one
			if (size < max && step != 0) {
				// For example, size 8, step 5 and max 10 give an increment of 2: both are created,
				// size becomes 10, one is returned and one stays idle.
				int increment = step;
				if (size + step > max) {
					increment = max - size;
				}
				int i = 0;
				try {
					for (i = 0; i < increment; i++) {
						objects[available] = container.createEJB();
						available++;
					}
					size += increment;
					available--;
					result = objects[available];
				} catch (ContainerException ct) {
					EJBLogger.log("fail to createEJB : due to ", ct, EJBLogger.FATAL);
					// Instances created before the failure still count; one is returned if any
					// exist, otherwise error 3299 is thrown.
					size += i;
					if (i > 0) {
						available--;
						result = objects[available];
					} else {
						throw new ContainerException(3299);
					}
				}
			}
			if (result != null) {
				// Wakes waiters because growth may have left extra idle instances.
				objects.notifyAll();
				return result;
			}
			// if there is no available beans
			// wait for an available bean
			while (true) {
				if (cleared) {
					throw new ContainerException(3299);
				}
				try {
					monitor.up();
					monitor.sampling(available);
					objects.wait();
					monitor.down();
					// Another thread may have taken the instance first, so the loop waits again
					// when none is left.
					if (available > 0) {
						available--;
						return objects[available];
					}
				} catch (InterruptedException ie) {
					monitor.down();
					// The interrupt flag is restored before failing, so callers can still see it.
					Thread.currentThread().interrupt();
					throw new ContainerException(3299);
				}
			}
		}
	}

	/**
	 * return bean pool size
	 * 
	 * @return bean pool size
	 */
	public int size() {
		return this.size;
	}

	/**
	 * return the number of available bean instances
	 * 
	 * @return the number of available bean instances
	 */
	public int available() {
		return available;
	}

	/**
	 * The bean instances might be removed after the expire time
	 */
	public void tryShrink() {
		if (System.currentTimeMillis() - lastResizingTime < resizingPeriod) {
			return;
		}

		EJBContextImpl ejbCon = null;
		GTID oldTransaction = TMService.suspendCurrentTransaction();
		try {
			synchronized (objects) {
				// using is the number of instances handed out. For example, min 4, size 10 and
				// available 7 give using 3, so idle instances are removed down to 1 and size
				// becomes 4. If using exceeded min, every idle instance would go and size would
				// equal using.
				int using = size - available;
				if (using > min) {
					while (available > 0) {
						try {
							available--;
							ejbCon = (EJBContextImpl) objects[available];
							ejbCon.status = EJBContextImpl.STATUS_CRE_REM;
							((SessionBean) ejbCon.ejbBean).ejbRemove();
							container.removeCountStat.increase();
						} catch (Throwable ti) {
						} finally {
							ejbCon.status = EJBContextImpl.STATUS_NONE;
						}
						objects[available] = null;
					}
					size = using;
				} else {
					while (available > (min - using)) {
						try {
							available--;
							ejbCon = (EJBContextImpl) objects[available];
							ejbCon.status = EJBContextImpl.STATUS_CRE_REM;
							((SessionBean) ejbCon.ejbBean).ejbRemove();
							container.removeCountStat.increase();
						} catch (Throwable ti) {
						} finally {
							ejbCon.status = EJBContextImpl.STATUS_NONE;
						}
						objects[available] = null;
					}
					size = min;
				}
			}
		} finally {
			TMService.resumeCurrentTransaction(oldTransaction);
		}
		lastResizingTime = System.currentTimeMillis();
	}

	/**
	 * The bean instances in the pool are cleared immediately
	 */
	public void clear() {
		// flush all stored instances
		synchronized (objects) {
			EJBContextImpl ejbCon = null;
			GTID oldTransaction = TMService.suspendCurrentTransaction();
			try {
				cleared = true;
				while (available > 0) {
					try {
						available--;
						ejbCon = (EJBContextImpl) objects[available];
						ejbCon.status = EJBContextImpl.STATUS_CRE_REM;
						((SessionBean) ejbCon.ejbBean).ejbRemove();
						container.removeCountStat.increase();
					} catch (Throwable ti) {
					} finally {
						ejbCon.status = EJBContextImpl.STATUS_NONE;
					}
					objects[available] = null;
				}
				// Waiters wake, see cleared and throw 3299.
				objects.notifyAll();
			} finally {
				TMService.resumeCurrentTransaction(oldTransaction);
			}
		}
	}

	/**
	 * @return statistics monitor for session bean instances
	 */
	public StatisticsMonitor getMonitor() {
		return monitor;
	}
}
