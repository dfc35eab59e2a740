/*
 * Admin message with switchID 116 carrying a transaction XidImpl, an untyped acknowledgement list
 * and a Vector of produced messages.
 */
package jeus.jms.common.admin;

import java.util.ArrayList;
import java.util.Vector;

import jeus.jms.common.jms.session.tx.XidImpl;

public class GlobalTransactionEndMessage extends AdminMessage {
    public XidImpl xid;

    public ArrayList acknowledgeList;

    public Vector producedMessages;

    public GlobalTransactionEndMessage() {
        switchID = 116;
    }
}
