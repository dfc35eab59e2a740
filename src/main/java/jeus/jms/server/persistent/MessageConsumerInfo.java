/*
 * Holds a message ID together with a global consumer ID in public fields.
 */
package jeus.jms.server.persistent;

public class MessageConsumerInfo {
    public String messageID;
    public long GConsumerID;
    
    public MessageConsumerInfo(String _messageID, long _GConsumerID){
	messageID = _messageID;
	GConsumerID = _GConsumerID;
    }
}
