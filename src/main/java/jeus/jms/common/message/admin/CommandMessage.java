/*
 * Shared base for admin commands that name a broker and a destination; subclasses supply the
 * opcode and add their own fields after these two strings. After AdminMessage's fields the body
 * holds the broker name and then the destination name, and readBody reads them back in that order.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

/**
 * The <code>CommandMessage</code> is the abstract class for messages
 * that carry a broker name and a destination name to perform the
 * command.
 *
 */
public abstract class CommandMessage extends AdminMessage {
    private String brokerName;
    private String destName;

    public CommandMessage(byte switchID, String brokerName, String destName) {
        super(switchID);
        this.brokerName = brokerName;
        this.destName = destName;
    }

    /**
     * Leaves brokerName null, and that null is still passed to ProtocolUtil.writeString when the
     * body is written.
     */
    public CommandMessage(byte switchID, String destName) {
        super(switchID);
        this.destName = destName;
    }

    public CommandMessage(MetaHeader metaHeader, byte switchID) {
        super(metaHeader, switchID);
    }

    public String getBrokerName() {
        return brokerName;
    }

    public String getDestName() {
        return destName;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        brokerName = ProtocolUtil.readString(in);
        destName = ProtocolUtil.readString(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(brokerName, out);
        ProtocolUtil.writeString(destName, out);
    }

    /**
     * Appends {broker:dest} after the AdminMessage text, printing null for an unset name.
     */
    public String toString() {
        return new StringBuffer().append(super.toString()).append(" {").append(brokerName).append(":").append(destName)
                .append("}").toString();
    }
}
