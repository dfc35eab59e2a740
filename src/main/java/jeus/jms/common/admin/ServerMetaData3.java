/*
 * Admin message with switchID 77 holding two maps keyed by topic name and a durable list.
 */
package jeus.jms.common.admin;

import java.util.ArrayList;
import java.util.HashMap;

public class ServerMetaData3 extends AdminMessage implements ServerAdmin {
    public HashMap topicNameToDelivery;
    public ArrayList durableList;
    public HashMap nondurTopicnameToList;

    /**
     * Creates all three collections empty, so callers can add entries without null checks; isAcked
     * always returns false and setAck does nothing.
     */
    public ServerMetaData3() {
        switchID = 77;
        topicNameToDelivery = new HashMap();
        durableList = new ArrayList();
        nondurTopicnameToList = new HashMap();
    }

    public boolean isAcked() {
        return false;
    }

    public void setAck(boolean _isAcked) {
    }
}
