/*
 * Carries a durable subscription name under a fixed opcode, written and read as one string after
 * the parent's body.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

public class UnsubscribeMessage extends AdminMessage {
    private String durableName;

    /**
     * Leaves durableName null, and unlike the no-argument constructors of some other admin
     * messages it sets no target ID.
     */
    public UnsubscribeMessage() {
        super((byte) 7);
    }

    public UnsubscribeMessage(String durableName) {
        super((byte) 7);

        this.durableName = durableName;
    }

    public UnsubscribeMessage(MetaHeader metaHeader) {
        super(metaHeader, (byte) 7);
    }

    public String getDurableName() {
        return durableName;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        durableName = ProtocolUtil.readString(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(durableName, out);
    }
}
