/*
 * Maps keys to values through two parallel Vectors in insertion order. A key's position in
 * keyVector is its value's position in valueVector, and get and remove find that position by a
 * linear equals scan and then use it on both lists.
 */
package jeus.tool.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class KeyTable implements Serializable {
  private Vector keyVector = new Vector();
  private Vector valueVector = new Vector();

  public KeyTable() {
  }

  public synchronized void put(Object key, Object value) {
    if (key == null || value == null)
      throw new NullPointerException();

    // A key that is already present is ignored, so the first value stored for it stays and no
    // error is raised.
    if (!keyVector.contains(key)) {
      keyVector.add(key);
      valueVector.add(value);
      // Checks the shared-index rule that get, remove and elementAt depend on.
      if (keyVector.size() != valueVector.size()) {
        throw new InternalError();
      }
    }
  }

  public Enumeration elements() {
    return valueVector.elements();
  }

  public synchronized Object get(Object key) {
    int index = keyVector.indexOf(key);
    if (index == -1)
      return null;
    return valueVector.elementAt(index);
  }

  public synchronized boolean remove(Object key) {
    if (!keyVector.contains(key))
      return false;
    int index = keyVector.indexOf(key);
    if (index == -1)
      return false;
    keyVector.remove(index);
    valueVector.remove(index);
    return true;
  }

  public synchronized void clear() {
    keyVector.clear();
    valueVector.clear();
  }

  public boolean containsKey(Object obj) {
    return keyVector.contains(obj);
  }

  public Enumeration keys() {
    return keyVector.elements();
  }

  public int size() {
    return keyVector.size();
  }

  public synchronized Object elementAt(int i) {
    return valueVector.elementAt(i);
  }
}
