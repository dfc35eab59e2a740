/*
 * Carries a destination name and a delivery count under a fixed opcode, and the two sending
 * constructors also set a fixed target ID. The count is filled in with setDeliveryCount. readBody
 * and writeBody move both fields, in the same order, after the parent's body.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

public class DeliveryCountMessage extends AdminMessage {
    private String destName;
    private long deliveryCount;

    public DeliveryCountMessage() {
        super((byte) 25);
        setTargetID((byte) 15);
    }

    public DeliveryCountMessage(String destName) {
        super((byte) 25);

        this.destName = destName;
        setTargetID((byte) 15);
    }

    /**
     * Builds a received message. This constructor does not call setTargetID and uses the header as
     * given, and both fields stay empty until readBody runs.
     */
    public DeliveryCountMessage(MetaHeader metaHeader) {
        super(metaHeader, (byte) 25);
    }

    public String getDestName() {
        return destName;
    }

    public void setDeliveryCount(long deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

    public long getDeliveryCount() {
        return deliveryCount;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        destName = ProtocolUtil.readString(in);
        // The read order must match writeBody: the name string first, then the eight-byte count.
        deliveryCount = in.readLong();
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(destName, out);
        out.writeLong(deliveryCount);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(super.toString());
        b.append(",{");
        b.append(",destName={").append(destName).append('}');
        b.append(",deliveryCount={").append(deliveryCount).append('}');
        b.append("}");
        return b.toString();
    }
}
