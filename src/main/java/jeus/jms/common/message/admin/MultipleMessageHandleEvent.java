/*
 * Handles a batch of messages in one event under an opcode the caller chooses, and sends only
 * their message IDs. On the local side the event holds ClientMessage objects, and writeBody writes
 * a count followed by each message's ID. readBody instead fills a separate ID list and sets the
 * remote flag. The iterators hide which list is in use and yield message IDs in either direction.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.MetaHeader;

public class MultipleMessageHandleEvent extends MessageHandleEvent {
    /**
     * Local ClientMessage objects, set only by the constructor that takes a list. writeBody and
     * the non-remote iterators need this list.
     */
    private List messages;
    /**
     * IDs rebuilt from the stream. Like the remote flag, this field is transient, so Java
     * serialization skips it.
     */
    private transient List messageIDs;
    /**
     * Becomes true once readMessageIDs has run, and picks which list the iterators walk.
     */
    private transient boolean remote;

    public MultipleMessageHandleEvent(byte opcode) {
        super(opcode);
    }

    public MultipleMessageHandleEvent(byte opcode, MetaHeader metaHeader, List messages) {
        super(metaHeader, opcode);
        this.messages = messages;
    }

    public MultipleMessageHandleEvent(MetaHeader metaHeader, byte opcode) {
        super(metaHeader, opcode);
    }

    public boolean isRemote() {
        return remote;
    }

    public ListIterator getMessageIterator() {
        return new MessageIterator(false);
    }

    public ListIterator getInverseMessageIterator() {
        return new MessageIterator(true);
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        readMessageIDs(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        writeMessageIDs(out);
    }

    private void writeMessageIDs(DataOutput out) throws IOException {
        // The count comes first so the reader knows how many IDs follow: two messages give the int
        // 2, then two IDs.
        out.writeInt(messages.size());

        Iterator it = messages.iterator();
        while (it.hasNext()) {
            // Each element must be a ClientMessage, or the cast throws ClassCastException.
            ClientMessage message = (ClientMessage) it.next();
            MessageID messageID = message.getMessageID();
            messageID.writeExternal(out);
        }
    }

    private void readMessageIDs(DataInput in) throws IOException {
        // Each read makes a fresh list, so reading again replaces the earlier IDs rather than
        // appending to them.
        messageIDs = new LinkedList();
        int size = in.readInt();

        for(int i=0; ( i < size ); i++ ) {
            MessageID messageID = new MessageID(in);
            messageIDs.add(messageID);
        }

        remote = true;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(super.toString())
            .append(',')
            .append(isTransacted() ? "TRANSACTED" : "");
        b.append(",message list={");
        Iterator it = this.getMessageIterator();
        while (it.hasNext()) {
            b.append(it.next());

            if (it.hasNext()) {
                b.append(',');
            }
        }
        b.append("}");
        return b.toString();
    }

    // Yields message IDs, whether the event holds received IDs or local messages
    private class MessageIterator implements ListIterator {
        private ListIterator it;

        /**
         * An inverse iterator starts after the last element, so previous() walks back from the
         * end. The list is chosen once here from remote, so a later read does not switch it.
         */
        MessageIterator(boolean inverse) {
            it = inverse ?
                    remote ?
                            messageIDs.listIterator(messageIDs.size()) :
                            messages.listIterator(messages.size()) :
                    remote ?
                            messageIDs.listIterator() :
                            messages.listIterator();
        }

        public int nextIndex() {
            return it.nextIndex();
        }

        public int previousIndex() {
            return it.previousIndex();
        }

        public void remove() {
            it.remove();
        }

        public boolean hasNext() {
            return it.hasNext();
        }

        public Object next() {
            // A remote list already holds IDs, while a local list holds messages whose IDs are
            // taken one by one.
            return remote ? it.next() : ((ClientMessage) it.next()).getMessageID();
        }

        public boolean hasPrevious() {
            return it.hasPrevious();
        }

        public Object previous() {
            return remote ? it.previous() : ((ClientMessage) it.previous()).getMessageID();
        }

        public void add(Object o) {
            it.add(o);
        }

        public void set(Object o) {
            it.set(o);
        }
    }
}
