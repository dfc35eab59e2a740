/*
 * Admin message with switchID 120 that carries only a transaction XidImpl.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.session.tx.XidImpl;

public class GlobalTransactionPrepareMessage extends AdminMessage {
    public XidImpl xid;

    public GlobalTransactionPrepareMessage() {
        switchID = 120;
    }
}
