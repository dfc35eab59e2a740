package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;

/**
 * Base of the events on delivered messages (return, recover, acknowledge, nacknowledge,
 * poisoned). It tells whether the event belongs to a transaction and, for events of a
 * connection consumer, which connection consumer the messages came from.
 */
public abstract class MessageHandleEvent extends AdminMessage {
    private boolean transacted;

    /**
     * -1 while the event does not come from a connection consumer.
     */
    private int connectionConsumerID = -1;

    public MessageHandleEvent(byte opcode) {
        super(opcode);
    }

    public MessageHandleEvent(MetaHeader metaHeader, byte opcode) {
        super(metaHeader, opcode);
    }

    public boolean isTransacted() {
        return transacted;
    }

    public void setTransacted(boolean transacted) {
        this.transacted = transacted;
    }

    public int getConnectionConsumerID() {
        return connectionConsumerID;
    }

    public void setConnectionConsumerID(int connectionConsumerID) {
        this.connectionConsumerID = connectionConsumerID;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        transacted = in.readBoolean();
        connectionConsumerID = in.readInt();
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        out.writeBoolean(transacted);
        out.writeInt(connectionConsumerID);
    }
}
