/*
 * Tracks one message together with the consumers it is meant for and, for each consumer, whether
 * it has been delivered. Consumer IDs live in a HandleLongTable and the delivery flags in a
 * HandleBooleanTable at the same position, so every add stores a false flag at the position it
 * returns. The constructors and addConsumer fill the table, setConsumerDelivered and
 * isConsumerDelivered look up a consumer's slot, and removeConsumer reports when none are left.
 * The JreadExternal overloads that take an OutputStream write a consumer count followed by 9-byte
 * ID-plus-flag records, while JreadExternal(DataIO) and JwriteExternal move the message and both
 * tables in the same order.
 */
package jeus.jms.server.message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.jms.JMSException;

import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DataIO;
import jeus.jms.common.message.JMSMessageRestoration;
import jeus.jms.common.message.JMSMessageTransmission;
import jeus.jms.server.JMSServer;
import jeus.jms.server.manager.ManagerConnector;
import jeus.jms.server.persistent.HandleBooleanTable;
import jeus.jms.server.persistent.HandleLongTable;
import jeus.jms.server.persistent.PersistentDeliverTable;

public class MessageDeliverEntry {
    private MessageImpl message;
    /**
     * Holds consumer IDs; a position returned by its add is the index of the matching flag in
     * deliverFlags.
     */
    private HandleLongTable consumerList;
    private HandleBooleanTable deliverFlags;
    private String messageID;
    public boolean isSaved = false;

    public MessageDeliverEntry() { }

    /**
     * Each element is either a Long ID or a ManagerConnector whose global consumer ID is taken;
     * entries are added without the duplicate or -1 checks that addConsumer(long) applies.
     */
    public MessageDeliverEntry(MessageImpl message, String _messageID, ArrayList consumers) {
        this.message = message;
        consumerList = new HandleLongTable();
        deliverFlags = new HandleBooleanTable();
        for (int i = 0; i < consumers.size(); i++) {
            Object tpMcObj = consumers.get(i);
            if (tpMcObj instanceof Long) {
                int _pos = consumerList.add((Long) tpMcObj);
                deliverFlags.set(_pos, false);
            } else {
                int _pos = consumerList.add(((ManagerConnector) tpMcObj).getGConsumerID());
                deliverFlags.set(_pos, false);
            }
        }
        messageID = _messageID;
    }

    public MessageDeliverEntry(MessageImpl message, String _messageID, long[] GConsumerIDs) {
        this.message = message;
        consumerList = new HandleLongTable();
        deliverFlags = new HandleBooleanTable();
        for (int i = 0; i < GConsumerIDs.length; i++) {
            // Entries of -1 in the array are skipped, so they never become consumers.
            if (GConsumerIDs[i] != -1L) {
                int _pos = consumerList.add(GConsumerIDs[i]);
                deliverFlags.set(_pos, false);
            }
        }
        messageID = _messageID;
    }

    public synchronized long[] getGConsumerIDs() {
        long[] tmpGConsumerIDs = HandleLongTable.getLongArray(consumerList);
        return tmpGConsumerIDs;
    }

    public String getMessageID() {
        return messageID;
    }

    /**
     * Each ID goes through addConsumer(long), so duplicates and -1 are dropped one by one.
     */
    public synchronized void addConsumer(long[] GConsumerIDs) {
        for (int i = 0; i < GConsumerIDs.length; i++) {
            addConsumer(GConsumerIDs[i]);
        }
    }

    /**
     * Adding an ID that is already present does nothing, which keeps one flag per consumer and
     * leaves an existing delivered flag untouched.
     */
    public synchronized void addConsumer(long GConsumerID) {
        if ((consumerList.contains(GConsumerID)) || (GConsumerID == -1L))
            return;
        int _pos = consumerList.add(GConsumerID);
        deliverFlags.set(_pos, false);
    }

    public boolean setConsumerDelivered(long GConsumerID) {
        if (GConsumerID == -1L) {
            return false;
        }
        // containedPos returns -1 for an unknown consumer, in which case nothing is marked and
        // false is returned.
        int pos = consumerList.containedPos(GConsumerID);
        if (pos == -1) {
            return false;
        } else {
            deliverFlags.set(pos, true);
            return true;
        }
    }

    public boolean isConsumerDelivered(long GConsumerID) {
        if (GConsumerID == -1L) {
            return false;
        }
        int pos = consumerList.containedPos(GConsumerID);
        if (pos == -1) {
            return false;
        } else {
            // Returns the flag stored at the same slot as the consumer ID.
            return deliverFlags.get(pos);
        }
    }

    /**
     * The duplicate check runs while the lock is held.
     */
    public void addConsumer(ManagerConnector consumer) {
        synchronized (this) {
            if (consumerList.contains(consumer.getGConsumerID()))
                return;
            int _pos = consumerList.add(consumer.getGConsumerID());
            deliverFlags.set(_pos, false);
        }
    }

    /**
     * A null list is ignored and null elements are logged and skipped; like the list constructor,
     * this adds without a duplicate check.
     */
    public synchronized void addConsumer(ArrayList consumers) {
        if (consumers == null)
            return;
        for (int i = 0; i < consumers.size(); i++) {
            Object tpMcObj = consumers.get(i);
            if (tpMcObj == null) {
                JMSServer.log("[MessageDeliveryEntry] Empty consumer information while adding consumer for " + messageID);
                continue;
            } else if (tpMcObj instanceof Long) {
                int _pos = consumerList.add((Long) tpMcObj);
                deliverFlags.set(_pos, false);
            } else {
                int _pos = consumerList.add(((ManagerConnector) tpMcObj).getGConsumerID());
                deliverFlags.set(_pos, false);
            }
        }
    }

    public synchronized boolean removeConsumer(ManagerConnector consumer) {
        return removeConsumer(consumer.getGConsumerID());
    }

    /**
     * Returns true once the table is empty, letting the caller tell when the last consumer of this
     * message has gone.
     */
    public synchronized boolean removeConsumer(long GConsumerID) {
        consumerList.remove(GConsumerID);
        return consumerList.isEmpty();
    }

    public synchronized int getConsumersCount() {
        return consumerList.count();
    }

    public synchronized boolean hasConsumer(long GConsumerID) {
        if (GConsumerID == -1L) {
            return false;
        }
        // Scans every slot by position rather than using containedPos; -1 is rejected first, so it
        // never matches a slot holding -1.
        for (int i = 0; i < consumerList.size(); i++) {
            if (consumerList.get(i) == GConsumerID) {
                return true;
            }
        }
        return false;
    }

    public MessageImpl getMessage() {
        return message;
    }

    /**
     * Writes the value of count() as a big-endian int, then, for each slot not holding -1, an
     * 8-byte big-endian ID followed by one byte, 1 if delivered and 0 if not; e.g. a count of 300
     * is written as 00 00 01 2C.
     */
    public synchronized void JreadExternal(OutputStream _out) throws IOException {
        int _consumerCount = consumerList.count();
        _out.write((_consumerCount >>> 24) & 0xFF);
        _out.write((_consumerCount >>> 16) & 0xFF);
        _out.write((_consumerCount >>> 8) & 0xFF);
        _out.write((_consumerCount >>> 0) & 0xFF);

        int _size = consumerList.size();

        for (int i = 0; i < _size; i++) {
            long _GConsumerID = consumerList.get(i);
            // Slots holding -1 produce no record.
            if (_GConsumerID != -1L) {
                boolean _isDelivered = deliverFlags.get(i);
                _out.write((int) ((_GConsumerID >>> 56) & 0xFF));
                _out.write((int) ((_GConsumerID >>> 48) & 0xFF));
                _out.write((int) ((_GConsumerID >>> 40) & 0xFF));
                _out.write((int) ((_GConsumerID >>> 32) & 0xFF));
                _out.write((int) ((_GConsumerID >>> 24) & 0xFF));
                _out.write((int) ((_GConsumerID >>> 16) & 0xFF));
                _out.write((int) ((_GConsumerID >>> 8) & 0xFF));
                _out.write((int) ((_GConsumerID >>> 0) & 0xFF));
                if (_isDelivered)
                    _out.write(1);
                else
                    _out.write(0);
            }
        }
    }

    /**
     * Writes the same layout as the one-argument overload, but only for consumers for which
     * TopicMessageTable.have reports a match in durableGConsumerIDs; a first pass counts them so
     * the count can precede the records.
     */
    public synchronized void JreadExternal(OutputStream _out, long[] durableGConsumerIDs, String _tableName, String _msgID, TopicMessageTable topicMessageTable) throws IOException {
        int _size1 = consumerList.size();
        int _realCount = 0;
        for (int i = 0; i < _size1; i++) {
            long _GConsumerID = consumerList.get(i);
            if (_GConsumerID != -1L) {
                if (TopicMessageTable.have(durableGConsumerIDs, _GConsumerID)) {
                    _realCount++;
                }
            }
        }

        // When no durable consumer holds the message, its delivery row and the topic table's
        // persistent copy are deleted and nothing is written to the stream.
        if (_realCount == 0) {
            JMSServer.log("No durable GConsumer for " + _msgID + " in " + _tableName + ", so delete it");
            PersistentDeliverTable.deleteMessageID(_tableName, _msgID);
            topicMessageTable.deletePersistentMessage(_msgID);
            return;
        } else {
            JMSServer.log("Total number (" + _realCount + ") of durable GConsumer for " + _msgID + " in " + _tableName + ", so update it");
        }
        int _consumerCount = _realCount;
        _out.write((_consumerCount >>> 24) & 0xFF);
        _out.write((_consumerCount >>> 16) & 0xFF);
        _out.write((_consumerCount >>> 8) & 0xFF);
        _out.write((_consumerCount >>> 0) & 0xFF);

        int _size = consumerList.size();

        for (int i = 0; i < _size; i++) {
            long _GConsumerID = consumerList.get(i);
            if (durableGConsumerIDs != null)
                for (int j = 0; j < durableGConsumerIDs.length; j++) {
                    long val = durableGConsumerIDs[j];
                }
            if (_GConsumerID != -1L) {
                if (TopicMessageTable.have(durableGConsumerIDs, _GConsumerID)) {
                    boolean _isDelivered = deliverFlags.get(i);
                    // Example: ID 0x0102030405060708 is written as bytes 01 02 03 04 05 06 07 08,
                    // followed by 1 or 0 for the delivered flag.
                    _out.write((int) ((_GConsumerID >>> 56) & 0xFF));
                    _out.write((int) ((_GConsumerID >>> 48) & 0xFF));
                    _out.write((int) ((_GConsumerID >>> 40) & 0xFF));
                    _out.write((int) ((_GConsumerID >>> 32) & 0xFF));
                    _out.write((int) ((_GConsumerID >>> 24) & 0xFF));
                    _out.write((int) ((_GConsumerID >>> 16) & 0xFF));
                    _out.write((int) ((_GConsumerID >>> 8) & 0xFF));
                    _out.write((int) ((_GConsumerID >>> 0) & 0xFF));
                    if (_isDelivered)
                        _out.write(1);
                    else
                        _out.write(0);
                }
            }
        }
    }

    public void JreadExternal(DataIO dio) throws IOException {
        JMSMessageRestoration jmsMessage = new JMSMessageRestoration(dio);
        try {
            // The byte read from dio selects how JMSMessageRestoration rebuilds the message; a
            // JMSException is rethrown as an IOException that carries only its message text.
            message = (MessageImpl) jmsMessage.getJMSMessage(dio.getByte());
        } catch (JMSException ex) {
            throw new IOException(ex.getMessage());
        }
        // The no-argument constructor leaves both tables null, so they are created here before
        // being filled from the stream.
        if (consumerList == null)
            consumerList = new HandleLongTable();
        if (deliverFlags == null)
            deliverFlags = new HandleBooleanTable();
        // The consumer table is read before the flag table, matching the order JwriteExternal
        // writes them, so the positions line up again.
        consumerList.JreadExternal(dio);
        deliverFlags.JreadExternal(dio);
    }

    public void JwriteExternal(DataIO dio) throws IOException {
        JMSMessageTransmission jmsMessage = new JMSMessageTransmission(dio);
        try {
            jmsMessage.getMessage(message);
        } catch (JMSException ex) {
            throw new IOException(ex.getMessage());
        }
        // Written after the message and in the same order that JreadExternal(DataIO) reads them.
        consumerList.JwriteExternal(dio);
        deliverFlags.JwriteExternal(dio);
    }
}
