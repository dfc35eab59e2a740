package jeus.jms.common.message.admin;

import jeus.jms.common.message.MetaHeader;

/**
 * The <code>CreateDestinationMessage</code> requests the creation of a
 * destination with the given broker name and destination name. The
 * destination type is set with <code>setDestinationType(boolean)</code>.
 * 
 */

public class CreateDestinationMessage extends CommandMessage {
    public CreateDestinationMessage(String brokerName, String destName) {
        super(CREATE_DESTINATION, brokerName, destName);
    }

    public CreateDestinationMessage(MetaHeader metaHeader) {
        super(metaHeader, CREATE_DESTINATION);
    }

    /**
     * Set the destination type: queue(<code>true</code>) or
     * topic(<code>false</code>).
     * 
     * @param queue If the value is <code>true</code> then a queue is
     *            created, else a topic.
     */
    public void setDestinationType(boolean queue) {
        setBooleanFlag(queue);
    }

    /**
     * Retrieve the destination type flag: <code>true</code> for a
     * queue, <code>false</code> for a topic.
     * 
     * @return The queue creation flag.
     */
    public boolean isQueue() {
        return getBooleanFlag();
    }
}
