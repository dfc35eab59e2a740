/*
 * Admin message with switchID 125 that carries only a transaction XidImpl.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.session.tx.XidImpl;

public class GlobalTransactionForgetMessage extends AdminMessage {
    public XidImpl xid;

    public GlobalTransactionForgetMessage() {
        switchID = 125;
    }
}
