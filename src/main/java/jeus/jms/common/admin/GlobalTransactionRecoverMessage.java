/*
 * Admin message with switchID 124 carrying an array of XidImpl transaction IDs.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.session.tx.XidImpl;

public class GlobalTransactionRecoverMessage extends AdminMessage {
    public XidImpl[] xidList;

    public GlobalTransactionRecoverMessage() {
        this.switchID = 124;
    }
}
