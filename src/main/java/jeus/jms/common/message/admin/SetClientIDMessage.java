/*
 * Carries a client ID string under a fixed opcode, and the two sending constructors also set a
 * fixed target ID. setPermitted records whether the ID is permitted in the inherited boolean flag.
 * The ID itself is written and read as a string after the parent's body.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

public class SetClientIDMessage extends AdminMessage {
    private String clientID;

    public SetClientIDMessage() {
        super((byte) 23);
        setTargetID((byte) 7);
    }

    public SetClientIDMessage(String clientID) {
        super((byte) 23);

        this.clientID = clientID;
        setTargetID((byte) 7);
    }

    /**
     * Builds a received message, and clientID stays null until readBody runs.
     */
    public SetClientIDMessage(MetaHeader metaHeader) {
        super(metaHeader, (byte) 23);
    }

    public String getClientID() {
        return clientID;
    }

    public void setPermitted(boolean isPermitted) {
        setBooleanFlag(isPermitted);
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        clientID = ProtocolUtil.readString(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(clientID, out);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(super.toString());
        b.append(",{");
        b.append(clientID);
        b.append("}");
        return b.toString();
    }
}
