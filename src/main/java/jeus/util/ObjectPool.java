/*
 * Keeps up to a fixed number of objects on a stack for reuse, guarded by the array's monitor.
 * getObject pops the newest object and blocks while the pool is empty, and putObject pushes one
 * and wakes a waiter. clear empties the pool for good: later puts are ignored, and waiting or
 * later takers fail.
 */
package jeus.util;

public class ObjectPool {

  private Object[] objects;
  private Object sync = new Object();
  private int available = 0;
  private boolean cleared = false;
  /**
   * Milliseconds per wait round in getObject; 0 waits until notified.
   */
  private int timeout = 0;

  public ObjectPool(int size) {
    objects = new Object[size];
  }

  public ObjectPool(int size, int timeout) {
    objects = new Object[size];
    this.timeout = timeout;
  }

  /**
   * Puts an object back in the pool and wakes one waiting caller
   */
  public void putObject(Object obj) {
    synchronized (objects) {
      if (cleared)
        return;
      // More puts than the pool size throws ArrayIndexOutOfBoundsException.
      objects[available++] = obj;
      if (!cleared) {
        objects.notify();
      }
    }
  }

  public Object getObject() {
    synchronized (objects) {
      if (available > 0) {
        return objects[--available];
      } else {
        // Waits in rounds. A timeout or wakeup with nothing available loops back, so the call
        // returns only with an object or by throwing.
        for (;;) {
          if (cleared) {
            throw new JeusRuntimeException(10312);

          }
          try {
            objects.wait(timeout);
            if (available <= 0) {
              continue;
            }
            return objects[--available];
          } catch (InterruptedException exc) {
            throw new JeusRuntimeException(10313);
          }
        }
      }
    }
  }

  /**
   * Nonblocking get object
   */

  public Object nb_getObject() {
    synchronized (objects) {
      if (available > 0) {
        return objects[--available];
      } else {
        return null;
      }
    }
  }

  /**
   * Returns the number of available objects..
   */

  public int size() {
    return available;
  }

  /**
   * Returns all objects in the pool..
   */
  public Object[] removeAll() {
    synchronized (objects) {
      Object[] list = new Object[available];
      if (available == 0)
        return list;
      // Objects are copied oldest first. Waiters are not woken, since the pool is now empty.
      System.arraycopy(objects, 0, list, 0, available);
      available = 0;
      return list;
    }
  }

  public void clear() {
    synchronized (sync) { // prevent many threads from clearing at a time
      synchronized (objects) {
        cleared = true;

        while (available > 0) {
          objects[--available] = null;
        }
        objects.notifyAll();
      }
      sync.notifyAll();
    }
  }
}
