/*
 * Carries one destination name under a fixed opcode. The sending constructor takes the name, and a
 * receiver gets it when readBody reads the string that writeBody writes after the parent's body.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

public class RegisterCallbackMessage extends AdminMessage {
    private String destName;

    public RegisterCallbackMessage(String destName) {
        super((byte) 112);

        this.destName = destName;
    }

    /**
     * getDestinationName returns null until readBody runs.
     */
    public RegisterCallbackMessage(MetaHeader metaHeader) {
        super(metaHeader, (byte) 112);
    }

    public String getDestinationName() {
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
