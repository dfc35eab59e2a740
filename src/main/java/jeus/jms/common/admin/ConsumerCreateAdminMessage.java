/*
 * Base for consumer-creation requests that adds a local consumer ID. It assigns no code itself, so
 * each subclass must set switchID.
 */
package jeus.jms.common.admin;

public class ConsumerCreateAdminMessage extends AdminMessage {

    int localConsumerID;

    /**
     * Constructor
     */
    public ConsumerCreateAdminMessage() {}

    public void setLocalConsumeID(int _localConsumerID) {
        localConsumerID = _localConsumerID;
    }

    public int getLocalConsumerID() {
        return localConsumerID;
    }
}
