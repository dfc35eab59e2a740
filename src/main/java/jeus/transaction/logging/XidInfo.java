/*
 * Serializable pair of an Xid and the ReferenceInfo of the resource it belongs to, both fixed in
 * the constructor and only read through getters.
 */
package jeus.transaction.logging;

import java.io.Serializable;

import javax.transaction.xa.Xid;

import jeus.management.j2ee.transaction.ReferenceInfo;

/**
 *  Xid를 담고 있는 객체 입니다.
 */

public final class XidInfo implements Serializable {
  private final Xid xid;
  private final ReferenceInfo info;

  public XidInfo(Xid xid, ReferenceInfo info) {
    this.xid = xid;
    this.info = info;
  }

  public final ReferenceInfo getReferenceInfo() {
    return info;
  }

  public final Xid getXid() {
    return xid;
  }
}
