/*
 * Keeps idle entity bean contexts in a fixed-size array used as a stack, with all access guarded
 * by synchronizing on that array. putObject pushes while there is room and getObject pops, so the
 * newest instance is reused first. tryShrink trims idle instances down to min at most once per
 * resizingPeriod. clear empties the pool, and puts made after it discard the context instead of
 * storing it. Every discarded instance gets unsetEntityContext with the caller's transaction
 * suspended and lowers the container's pooled-count statistic.
 */
package jeus.ejb.container;

import java.rmi.RemoteException;

import javax.ejb.EntityBean;

import jeus.ejb.bean.context.EJBContextImpl;
import jeus.transaction.GTID;
import jeus.transaction.TMService;
import jeus.util.JeusException;

public class EntityInstanceRecycler {
  protected Object[] objects;
  private int available;
  private int min;
  private int max;
  private long resizingPeriod;
  private long lastResizingTime;
  private boolean cleared = false;
  private EntityContainer container;

  public EntityInstanceRecycler(int a_min, int a_max, long period, EntityContainer a_container) {
    objects = new Object[a_max];
    min = a_min;
    available = 0;
    max = a_max;
    resizingPeriod = period;
    container = a_container;
    lastResizingTime = System.currentTimeMillis();
  }

  /**
   * After clear, the context is unset rather than stored; a failure is wrapped as JeusException
   * 3241, and the transaction is resumed either way.
   */
  public void putObject(Object object) throws RemoteException {
    synchronized (objects) {
    if (!cleared) {
      synchronized (objects) {
        if (available < max) {
          objects[available] = object;
          available++;
        }
      }
    } else {
      GTID oldTransaction = TMService.suspendCurrentTransaction();
      try {
        ((EntityBean) ((EJBContextImpl) object).ejbBean).unsetEntityContext();
        container.pooledCountStat.decrease();
      } catch (Throwable e) {
        throw new JeusException(3241, e);
      } finally {
        TMService.resumeCurrentTransaction(oldTransaction);
      }
    }
    }
  }

  /**
   * Returns null when the pool is empty and never creates an instance.
   */
  public Object getObject() {
    synchronized (objects) {
      if (available > 0) {
        available--;
        return objects[available];
      } else {
        return null;
      }
    }
  }

  /**
   * For example, with min 2 and five idle entries, the top three are unset and their slots nulled;
   * unset errors are ignored so trimming continues.
   */
  public void tryShrink() {
    if (System.currentTimeMillis() - lastResizingTime < resizingPeriod) {
      return;
    }
    synchronized (objects) {
      int using = available - min;
      if (using > 0) {
        while (available > min) {
          available--;
          GTID oldTransaction = TMService.suspendCurrentTransaction();
          try {
            ((EntityBean) ((EJBContextImpl) objects[available]).ejbBean).unsetEntityContext();
            container.pooledCountStat.decrease();
          } catch (Throwable e) {
            // do nothing
          } finally {
            objects[available] = null;
            TMService.resumeCurrentTransaction(oldTransaction);
          }
        }
      }
    }
    lastResizingTime = System.currentTimeMillis();
  }

  public int size() {
    return max;
  }

  public int available() {
    return available;
  }

  public void clear() {
    synchronized (objects) {
      cleared = true;
      while (available > 0) {
        available--;
        GTID oldTransaction = TMService.suspendCurrentTransaction();
        try {
          ((EntityBean) ((EJBContextImpl) objects[available]).ejbBean).unsetEntityContext();
          container.pooledCountStat.decrease();
        } catch (Throwable e) {
          // do nothing
        } finally {
          objects[available] = null;
          TMService.resumeCurrentTransaction(oldTransaction);
        }
      }
    }
  }
}
