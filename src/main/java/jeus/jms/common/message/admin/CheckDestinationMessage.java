/*
 * Asks whether a named destination exists. The answer goes in the inherited boolean flag bit
 * through setExists and is read back with getBooleanFlag, since this class has no getter of its
 * own. The body adds only the destination name after AdminMessage's fields.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

public class CheckDestinationMessage extends AdminMessage {
    private String destName;

    public CheckDestinationMessage() {
        super(CHECK_DESTINATION);
        // The no-argument and the named constructors both set target 3; the MetaHeader form does
        // not.
        setTargetID((byte) 3);
    }

    public CheckDestinationMessage(String name) {
        super(CHECK_DESTINATION);
        this.destName = name;
        setTargetID((byte) 3);
    }

    public CheckDestinationMessage(MetaHeader metaHeader) {
        super(metaHeader, CHECK_DESTINATION);
    }

    public String getDestinationName() {
        return destName;
    }

    public void setDestinationName(String destName) {
        this.destName = destName;
    }

    public void setExists(boolean v) {
        setBooleanFlag(v);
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
