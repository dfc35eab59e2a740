/*
 * Carries a topic name and a consumer count under a fixed opcode, and the two sending constructors
 * also set a fixed target ID. The count is filled in with setConsumerCount. Both fields are
 * written and read in the same order after the parent's body.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

public class RequestConsumerCountMessage extends AdminMessage {
    private String topicName;
    private int consumerCount;

    public RequestConsumerCountMessage() {
        super((byte) 24);
        setTargetID((byte) 15);
    }

    public RequestConsumerCountMessage(String topicName) {
        super((byte) 24);

        this.topicName = topicName;
        setTargetID((byte) 15);
    }

    public RequestConsumerCountMessage(MetaHeader metaHeader) {
        super(metaHeader, (byte) 24);
    }

    public String getTopicName() {
        return topicName;
    }

    public void setConsumerCount(int consumerCount) {
        this.consumerCount = consumerCount;
    }

    /**
     * Inverts the inherited boolean flag, so a false flag makes this return true and a true flag
     * makes it return false.
     */
    public boolean checkActiveConsumer() {
        return !getBooleanFlag();
    }

    public int getConsumerCount() {
        return consumerCount;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        topicName = ProtocolUtil.readString(in);
        // The read order must match writeBody: the name string, then the four-byte count.
        consumerCount = in.readInt();
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(topicName, out);
        out.writeInt(consumerCount);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(super.toString());
        b.append(",{");
        b.append(",topicName={").append(topicName).append('}');
        b.append(",consumerCount={").append(consumerCount).append('}');
        b.append("}");
        return b.toString();
    }
}
