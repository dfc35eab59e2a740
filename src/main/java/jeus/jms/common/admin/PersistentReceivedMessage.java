/*
 * MessageEntry for one message ID whose inherited switchID 111 is overwritten with 105.
 */
package jeus.jms.common.admin;

public class PersistentReceivedMessage extends MessageEntry {
    public PersistentReceivedMessage(String messageID) {
        super(messageID);
        switchID = 105;
    }
}
