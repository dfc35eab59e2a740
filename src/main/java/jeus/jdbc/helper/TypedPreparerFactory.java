/*
 * Picks the preparer matching the pool's type and returns it without calling initialize, so the
 * caller must call initialize before use.
 */
package jeus.jdbc.helper;

import jeus.jdbc.info.ConnectionPoolInfo;

public class TypedPreparerFactory {
  public static TypedLogicalConnectionPreparer createPreparer(
      ConnectionPoolInfo info) {
    TypedLogicalConnectionPreparer typedPreparer;

    // pool types: 1 = connection pool, 2 = XA, 3 = local XA
    if (info.getPoolType() == 2) {
      typedPreparer = new XAPoolHelperImpl(info);
    } else if (info.getPoolType() == 1) {
      typedPreparer = new CPTypedPreparer(info);
    } else if (info.getPoolType() == 3) {
      typedPreparer = new LocalXAPoolHelperImpl(info);
    } else {
      // Any other type, such as 0 or 4, fails at once with an unchecked exception instead of
      // returning null.
      throw new RuntimeException("Unkown Type of Datasource");
    }

    return typedPreparer;
  }
}
