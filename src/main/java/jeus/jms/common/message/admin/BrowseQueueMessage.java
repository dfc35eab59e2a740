/*
 * Carries a queue browse request and its reply in one message type. The client side fills in the
 * queue's local name and an optional selector, and the list of messages comes back in the same
 * type. After AdminMessage's flag and exception, the body holds the queue name, the selector and
 * the message list, read back in the order they are written.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

import jeus.jms.common.destination.JeusQueue;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

public class BrowseQueueMessage extends AdminMessage {
    private String queueName;
    private String selector;

    private List messages;

    public BrowseQueueMessage() {
        super(BROWSE_DESTINATION);
        // Both client-side constructors set target 15; the MetaHeader constructor does not set a
        // target.
        setTargetID((byte) 15);
    }

    public BrowseQueueMessage(JeusQueue queue, String selector) {
        super(BROWSE_DESTINATION);
        this.selector = selector;
        // Throws NullPointerException when queue is null.
        queueName = queue.getLocalName();
        setTargetID((byte) 15);
    }

    public BrowseQueueMessage(MetaHeader metaHeader) {
        super(metaHeader, BROWSE_DESTINATION);
    }

    public String getSelector() {
        return selector;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setMessages(List message) {
        messages = message;
    }

    public List getMessages() {
        return messages;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        queueName = ProtocolUtil.readString(in);
        selector = ProtocolUtil.readString(in);
        messages = ProtocolUtil.readMessageImplList(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(queueName, out);
        ProtocolUtil.writeString(selector, out);
        ProtocolUtil.writeMessageImplList(messages, out);
    }

    public String toString() {
        return new StringBuffer().append(super.toString()).append(" {").append(messages).append("}").toString();
    }
}
