/*
 * Admin message with switchID 78 pairing an array of queue names with an array of message Vectors;
 * isAcked always returns false.
 */
package jeus.jms.common.admin;

import java.util.Vector;

public class ServerMetaData2 extends AdminMessage implements ServerAdmin {
    public String[] queueName;
    public Vector[] messages;

    public ServerMetaData2() {
        switchID = 78;
    }

    public boolean isAcked() {
        return false;
    }

    public void setAck(boolean _isAcked) {
    }
}
