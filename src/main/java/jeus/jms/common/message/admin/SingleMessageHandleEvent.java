/*
 * Handles one message under an opcode the caller chooses and carries only its message ID. The ID
 * is written after the parent's body in MessageID's external form and rebuilt with MessageID's
 * stream constructor.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.MetaHeader;

public class SingleMessageHandleEvent extends MessageHandleEvent {
    private MessageID messageID;

    public SingleMessageHandleEvent(byte opcode, MessageID messageID) {
        super(opcode);

        this.messageID = messageID;
    }

    public SingleMessageHandleEvent(MetaHeader metaHeader, byte opcode) {
        super(metaHeader, opcode);
    }

    public void setMessageID(MessageID messageID) {
        this.messageID = messageID;
    }

    public MessageID getMessageID() {
        return messageID;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        messageID = new MessageID(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        // The ID must already be set by the first constructor, by setMessageID or by readBody,
        // since a null ID throws NullPointerException here.
        messageID.writeExternal(out);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(super.toString())
            .append(',')
            .append(isTransacted() ? "TRANSACTED" : "");
        b.append('{').append(messageID).append('}');
        return b.toString();
    }
}
