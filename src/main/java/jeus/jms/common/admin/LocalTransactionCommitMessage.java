/*
 * Admin message with switchID 115 that holds what a local transaction commit needs: an
 * acknowledgement list, a Vector of produced messages and an array of message IDs.
 */
package jeus.jms.common.admin;

import java.util.ArrayList;
import java.util.Vector;

public class LocalTransactionCommitMessage extends AdminMessage {
    private ArrayList acknowledgeList;
    private Vector producedMessages;
    /**
     * array of message IDS
     */
    private String[] messageIDs;

    /**
     * Stores the three references as given, without copying or null checks, so later changes the
     * caller makes to those collections show through the getters.
     */
    public LocalTransactionCommitMessage(ArrayList _acknowledgeList, Vector _producedMessages, String[] _messageIDs) {
        switchID = 115;
        this.acknowledgeList = _acknowledgeList;
        this.producedMessages = _producedMessages;
        this.messageIDs = _messageIDs;
    }

    public ArrayList getAcknowledgeList() {
        return acknowledgeList;
    }

    public Vector getProducedMessages() {
        return producedMessages;
    }

    public String[] getMessageIDs() {
        return messageIDs;
    }

    /**
     * The setters swap a reference after construction; switchID stays 115 whichever fields change.
     */
    public void setAcknowledgeList(ArrayList _acknowledgeList) {
        this.acknowledgeList = _acknowledgeList;
    }

    public void setProducedMessages(Vector _producedMessages) {
        this.producedMessages = _producedMessages;
    }

    public void setMessageIDs(String[] _messageIDs) {
        this.messageIDs = _messageIDs;
    }
}
