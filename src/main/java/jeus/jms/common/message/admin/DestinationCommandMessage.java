package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

/**
 * A command on a whole destination, such as suspending its consumers (SUSPEND_CONSUMERS). The
 * opcode names the command and the body carries the destination name.
 */
public class DestinationCommandMessage extends AdminMessage {
    private String destName;

    public DestinationCommandMessage(MetaHeader metaHeader, byte opcode) {
        super(metaHeader, opcode);
    }

    public String getDestName() {
        return destName;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        destName = ProtocolUtil.readString(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(destName, out);
    }
}
