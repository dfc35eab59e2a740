/*
 * Admin message with switchID 122 that pairs a transaction XidImpl with an array of message IDs.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.session.tx.XidImpl;

public class GlobalTransactionCommitMessage extends AdminMessage {
    public XidImpl xid;
    public String[] messageIDs;

    public GlobalTransactionCommitMessage() {
        switchID = 122;
    }
}
