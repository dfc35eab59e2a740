/*
 * An admin message with a fixed opcode that asks for a session. The sender stores the
 * acknowledgement mode in the inherited integer flag, and the receiver writes the allocated
 * session ID into the meta header.
 */
package jeus.jms.common.message.admin;

import jeus.jms.common.message.MetaHeader;

public class CreateSessionMessage extends AdminMessage {
    public CreateSessionMessage(int ackMode) {
        super((byte) 9);

        setIntegerFlag(ackMode);
    }

    public CreateSessionMessage(MetaHeader metaHeader) {
        super(metaHeader, (byte) 9);
    }

    public int getAckMode() {
        return getIntegerFlag();
    }

    public void setAllocatedSessionID(int id) {
        metaHeader.setSessionID(id);
    }

    public String toString() {
        return new StringBuffer().append(super.toString())
                .append("{ACK:").append(getIntegerFlag()).append("}")
                .toString();
    }
}
