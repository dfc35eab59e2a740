package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

/**
 * The <code>CreateConsumerMessage</code> message carries the destination
 * name, the selector string, an optional durable name and the noLocal
 * flag of a new consumer.
 * 
 */

public class CreateConsumerMessage extends AdminMessage {
    private String durableName;
    private String destinationName;
    private String selector;
    private boolean noLocal;

    public CreateConsumerMessage(MetaHeader metaHeader) {
        super(metaHeader, CREATE_CONSUMER);
    }

    /**
     * Create this message for a destination.
     * 
     * @param destinationName The name of the destination to which this
     *            consumer is created.
     */
    public CreateConsumerMessage(String destinationName) {
        super(CREATE_CONSUMER);
        this.destinationName = destinationName;
    }

    public CreateConsumerMessage(MetaHeader metaHeader, byte opCode) {
        super(metaHeader, opCode);
    }

    /**
     * Retrieve the destination name into which this consumer is
     * created.
     * 
     * @return The destination name used to create this consumer.
     */
    public String getDestinationName() {
        return destinationName;
    }

    /**
     * Retrieve the durable name for a durable topic subscription.
     * 
     * @return The durable name used to create this consumer.
     */
    public String getDurableName() {
        return durableName;
    }

    /**
     * Set the durable name for a durable topic subscription, if this
     * is required.
     * 
     * @param durableName The durable name used to create this
     *            consumer.
     */
    public void setDurableName(String durableName) {
        this.durableName = durableName;
    }

    /**
     * Retrieve the message selector to be used with a new consumer.
     * 
     * @return The selector string (if available).
     */
    public String getSelector() {
        return selector;
    }

    /**
     * Set the message selector to be used with a new consumer.
     * 
     * @param selector The selector string to be used for a new
     *            consumer.
     */
    public void setSelector(String selector) {
        this.selector = selector;
    }

    /**
     * Retrieve the no local flag; valid only for a
     * <code>TopicSubscriber</code>.
     * 
     * @return The noLocal flag.
     */
    public boolean getNoLocal() {
        return noLocal;
    }

    /**
     * Set the flag that keeps a subscriber from receiving messages
     * published on its own connection.
     * 
     * @param noLocal The new value of the noLocal.
     */
    public void setNoLocal(boolean noLocal) {
        this.noLocal = noLocal;
    }

    /**
     * Set the consumer ID allocated to this consumer in the
     * <code>MetaHeader</code> of this message.
     */
    public void setAllocatedConsumerID(int consumerID) {
        metaHeader.setConsumerID(consumerID);
    }

    /**
     * Read the destination, the selector, the durable name and the
     * noLocal flag.
     */
    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        destinationName = ProtocolUtil.readString(in);
        selector = ProtocolUtil.readString(in);
        durableName = ProtocolUtil.readString(in);
        noLocal = in.readBoolean();
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(destinationName, out);
        ProtocolUtil.writeString(selector, out);
        ProtocolUtil.writeString(durableName, out);
        out.writeBoolean(noLocal);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();

        b.append(super.toString());
        b.append(",destination={").append(destinationName).append('}');
        b.append(",selector={").append(selector).append('}');
        b.append("}");

        return b.toString();
    }
}
