/*
 * Admin message with switchID 123 that carries only a transaction XidImpl.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.session.tx.XidImpl;

public class GlobalTransactionRollbackMessage extends AdminMessage {
    public XidImpl xid;

    public GlobalTransactionRollbackMessage() {
        switchID = 123;
    }
}
