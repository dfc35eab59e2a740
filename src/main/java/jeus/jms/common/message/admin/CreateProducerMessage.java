package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

/**
 * The <code>CreateProducerMessage</code> message is used to create
 * a new producer or publisher.
 * 
 * <p>
 * 
 * This additionally carries destination name to which the message is
 * to be transmitted.
 * 
 */

public class CreateProducerMessage extends AdminMessage {
    private String destination;
    private int producerID;
    private boolean bidirectional;
    private boolean durable;

    public CreateProducerMessage(String destination) {
        super(CREATE_PRODUCER);
        this.destination = destination;
        setTargetID((byte) 15);
    }

    public CreateProducerMessage(DestinationIdentity destination) {
        this(destination == null ? null : destination.getLocalName());
    }

    public CreateProducerMessage(MetaHeader metaHeader) {
        super(metaHeader, CREATE_PRODUCER);
    }

    /**
     * Retrieve the destination name to which the messages of the
     * producer are to be sent.
     * 
     * @return This message's destination name.
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Set the ID assigned to this producer.
     */
    public void setAssignedProducerID(int producerID) {
        this.producerID = producerID;
    }

    /**
     * Retrieve the assigned producer ID.
     */
    public int getAssignedProducerID() {
        return producerID;
    }

    /**
     * Retrieve the bi-directional flag on this cluster destination.
     * 
     * @return The value of the bi-directional flag.
     */
    public boolean isBidirectional() {
        return bidirectional;
    }

    /**
     * Set the bi-directional flag on this cluster destination.
     * 
     * @param v set the value of the flag.
     */
    public void setBidirectional(boolean v) {
        bidirectional = v;
    }

    /**
     * Retrieve the durable flag on this cluster destination.
     * 
     * @return The value of the durable flag.
     */
    public boolean isDurable() {
        return durable;
    }

    /**
     * Set the durable flag on this cluster destination.
     * 
     * @param v set the value of the flag.
     */
    public void setDurable(boolean v) {
        durable = v;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        destination = ProtocolUtil.readString(in);
        producerID = in.readInt();
        bidirectional = in.readBoolean();
        durable = in.readBoolean();
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(destination, out);
        out.writeInt(producerID);
        out.writeBoolean(bidirectional);
        out.writeBoolean(durable);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(super.toString());
        b.append(",producerID={").append(producerID).append('}');
        b.append(",destination={").append(destination).append('}');
        b.append(",cluster{").append(bidirectional).append(',').append(durable).append('}');
        return b.toString();
    }
}
