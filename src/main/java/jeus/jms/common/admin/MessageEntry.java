/*
 * Admin message naming one message by ID, optionally with a consumer ID or a global consumer ID
 * and a destination. It writes and reads its own fields ahead of the inherited AdminMessage
 * fields.
 */
package jeus.jms.common.admin;

import java.io.IOException;

import javax.jms.Destination;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.message.DataIO;

public class MessageEntry extends AdminMessage {
    private String messageID;
    private Destination dest;

    /**
     * Leaves switchID and both fields unset; this form suits JreadExternal, which fills messageID
     * and dest from the stream.
     */
    public MessageEntry() {
    }

    public MessageEntry(String messageID) {
        this.messageID = messageID;
        switchID = 111;
    }

    public MessageEntry(String messageID, int consumerID) {
        this.messageID = messageID;
        switchID = 111;
        setConsumerID(consumerID);
    }

    /**
     * Only this constructor sets dest; the other constructors leave it null, and that null is
     * still handed to DestinationImpl when written.
     */
    public MessageEntry(String messageID, long GConsumerID, Destination _dest) {
        this.messageID = messageID;
        switchID = 111;
        setGConsumerID(GConsumerID);
        dest = _dest;
    }

    public Destination getDestination() {
        return dest;
    }

    public String getJMSMessageID() {
        return messageID;
    }

    /**
     * Writes messageID, then dest, then the superclass fields; JreadExternal reads them back in
     * exactly this order, so the two must change together.
     */
    public void JwriteExternal(DataIO dio) throws IOException {
        dio.writeString(messageID);
        DestinationImpl.JwriteDestination(dio, dest);
        super.JwriteExternal(dio);
    }

    public void JreadExternal(DataIO dio) throws IOException {
        messageID = dio.getString();
        dest = DestinationImpl.JreadDestination(dio);
        super.JreadExternal(dio);
    }
}
