package jeus.util;

/**
 * Simple class implementing a recycle pool for connections
 * and also any other object that need pools..
 * use carefully on multithreaded enviroments!
 */

public class ObjectRecycler {

  protected Object[] objects;
  protected int poolSize;
  protected int available;
  protected boolean cleared = false;

  public ObjectRecycler(int size) {
    objects = new Object[size];
    poolSize = size;
    available = 0;
  }

  /**
   * Puts a released object on the recycle pool, unless it is full or cleared
   */
  public synchronized void putObject(Object obj) {
    // Objects beyond poolSize are dropped instead of stored.
    if (available >= poolSize) {
      return;
    }
    if (cleared) {
      return;
    }
    synchronized (objects) {
      objects[available++] = obj;
    }
  }

  /**
   * getObject returns an old object for reuse
   * @return a recycled object, or null if none is available
   */
  public synchronized Object getObject() {
    // The array lock is needed as well, because clear locks only on the array and not on this
    // object.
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

  public synchronized int size() {
    return available;
  }

  /**
   This is a very dangerous method to call, as it might cause serious memory leaks..
   * especially if used on connections...
   * it loop through all available objects and NULLs them
   */
  public void clear() {
    // cleared stays true from here, so later putObject calls store nothing.
    synchronized (objects) {
      cleared = true;
      while (available > 0) {
        objects[--available] = null;
      }
    }
  }
}
