/*
 * Hash key made of two longs; two keys are equal only when both parts match.
 */
package jeus.jms.server.persistent;

class DoubleLongKey {
  public long key1;
  public long key2;
  
  public DoubleLongKey(long _key1, long _key2) {
    key1 = _key1;
    key2 = _key2;
  }
  
  public int hashCode() {
    // The hash is the sum of both parts, truncated to int. For example, (1, 2) and (2, 1) both
    // hash to 3 but stay unequal.
    return (int) (key1 + key2);
  }
  
  public boolean equals(Object obj) {
    if (obj != null && obj instanceof DoubleLongKey) {
      DoubleLongKey dkey = (DoubleLongKey) obj;
      return (dkey.key1 == key1 && dkey.key2 == key2);
    } else {
      return false;
    }
  }
}
