/*
 * Carries a broker name and a 64-bit request ID under an opcode the caller chooses, so one class
 * can serve several entry operations. In the body, the broker name and then the request ID follow
 * AdminMessage's flag and exception.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

public class CreateEntryMessage extends AdminMessage {

    private String brokerName;
    private long requestID;

    /**
     * Leaves the broker name and request ID unset until readBody fills them from the stream.
     */
    public CreateEntryMessage(MetaHeader metaHeader, byte opCode) {
        super(metaHeader, opCode);
    }

    public CreateEntryMessage(byte switchID, String brokerName, long requestID) {
        super(switchID);
        this.brokerName = brokerName;
        this.requestID = requestID;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public long getRequestID() {
        return requestID;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);

        brokerName = ProtocolUtil.readString(in);
        requestID = in.readLong();
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);

        ProtocolUtil.writeString(brokerName, out);
        out.writeLong(requestID);
    }

    public String toString() {
        // Renders the AdminMessage text followed by {broker:requestID}.
        return new StringBuffer().append(super.toString()).append("{").append(brokerName).append(":").append(requestID)
                .append("}").toString();
    }
}
