/*
 * Records, for one destination, which global consumers each persistent message must reach. The
 * store is keyed by pairs of message number and consumer ID, and its file name is the upper-cased
 * destination plus _DELIVERLIST. Message IDs become numbers through MessageImpl.getMessageNumber
 * on the way in and are rebuilt as "ID:" plus the number on the way out. getMessagesGConsumerIDs
 * groups the stored pairs by message and also collects the pairs marked delivered, which
 * getDeliveredMsgIDsGConsumerIDs exposes until freeDeliveredMsgIDsGConsumerIDs drops them. Deletes
 * act on a message, a consumer or a single pair, and the replace methods remap either key in bulk.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.jms.JMSException;

import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.JMSServer;
import jeus.jms.server.config.FileStorageConfig;
import jeus.jms.server.manager.ManagerConnector;
import jeus.jms.server.transaction.txContext;
import jeus.util.Logger;

/**
 * MessageGConsumerIDs, deliverLists
 */
public class PersistentDeliverFile implements DeliverListStorabe {
    private String destName;
    private String storagePath;

    private String fileName;
    private FileStorageDManager storage;
    /**
     * Filled only by getMessagesGConsumerIDs. It is set to null by
     * freeDeliveredMsgIDsGConsumerIDs, so freeing must come after loading.
     */
    private ArrayList deliveredMsgIDsGConsumerIDs = new ArrayList();
    /**
     * Passed to FileStorageDManager as its column count.
     */
    private static final int DELIVER_TABLE_COLUMN_NUMBER = 14;
    private static final int DELIVER_FILES_NUMBER = ThreadPool.getIntParamValue("jeus.jms.DeliverFilesCount", 5);
    private static final int DELIVER_FILES_INIT_CAP = ThreadPool.getIntParamValue("jeus.jms.DeliverFilesInitCap", 100);
    private static final int DELIVER_FILES_MIN_HOLE_NUMBER = ThreadPool.getIntParamValue("jeus.jms.DeliverFilesMinHoleNumber",
            1000);
    private static float DELIVER_FILES_PACKING_RATE = (float) 0.5;
    static {
        // If the property is absent or is not a parsable float, the rate stays 0.5, because the
        // NumberFormatException is swallowed.
        String _packing_rate = System.getProperty("jeus.jms.DeliverFilesPackingRate");
        if (_packing_rate != null)
            try {
                DELIVER_FILES_PACKING_RATE = Float.valueOf(_packing_rate).floatValue();
            } catch (NumberFormatException ex) {
            }
    }

    public PersistentDeliverFile(String _destName, String _storagePath) {
        destName = _destName;
        storagePath = _storagePath;
        // For example, a destination named "orders" gives the store name "ORDERS_DELIVERLIST".
        fileName = new StringBuffer().append(destName.toUpperCase()).append("_DELIVERLIST").toString();
        FileStorageConfig storageConfig = JMSServer.getFileStorageConfig();

        // An IOException is logged and rethrown unchecked, so construction fails without a usable
        // store.
        try {
            this.storage = new FileStorageDManager(storagePath, fileName, DELIVER_TABLE_COLUMN_NUMBER, storageConfig
                    .getFileCount_DeliverFile(), storageConfig.getInitCap_DeliverFile(), storageConfig
                    .getMinHoleNumber_DeliverFile(), storageConfig.getPackingRage_DeliverFile());
        } catch (IOException ex) {
            String msg = new StringBuffer().append("[JMS] PersistentMessageFile could not prepare file storage for ")
                    .append(destName).append(" at ").append(storagePath).toString();
            Logger.directLog(msg);
            throw new RuntimeException(msg, ex);
        }
    }

    /**
     * Removes every pair whose second key is this consumer, across all messages.
     */
    public synchronized boolean deleteGConsumerID(long GConsumerID) {
        try {
            this.storage.removeKey2(GConsumerID);
            return true;
        } catch (JMSException ex) {
            Logger.directLog(new StringBuffer().append(
                    "[JMS] PersistentDeliverFile got problem while removing GConsumerID ").append(GConsumerID).toString(), ex);
            return false;
        }
    }

    /**
     * Removes every pair whose first key is this message's number, across all consumers.
     */
    public boolean deleteMessageID(String MessageID) {
        try {
            this.storage.removeKey1(MessageImpl.getMessageNumber(MessageID));
            return true;
        } catch (JMSException ex) {
            Logger.directLog(new StringBuffer().append("[JMS] PersistentDeliverFile got problem while removing messageID ")
                    .append(MessageID).toString(), ex);
            return false;
        }
    }

    /**
     * Removes only the single pair for this message and consumer.
     */
    public boolean deleteMessageIDGConsumerID(String MessageID, long GConsumerID) {
        try {
            this.storage.remove(MessageImpl.getMessageNumber(MessageID), GConsumerID);
            return true;
        } catch (JMSException ex) {
            Logger.directLog(new StringBuffer().append(
                    "[JMS] PersistentDeliverFile got problem while removing messageID ").append(MessageID).append(
                    ", GConsumerID ").append(GConsumerID).toString(), ex);
            return false;
        }
    }

    /**
     * Builds a table from "ID:"+number to a HandleLongTable of consumer IDs. For example, stored
     * pairs (12,3), (12,4) and (15,3) give "ID:12" → {3,4} and "ID:15" → {3}. Delivered pairs are
     * appended to deliveredMsgIDsGConsumerIDs, which accumulates across calls.
     */
    public Hashtable getMessagesGConsumerIDs() {
        Hashtable messageTable = new Hashtable();
        String msgID;
        HandleLongTable handle;
        long tmpGConsumerID;
        ArrayList keysList = storage.getKeys();
        int _totalSize = keysList.size();

        if (FileStorageBase.DEBUG) {
            JMSServer.log(new StringBuffer().append(
                    "[FileStorage] PersistentDeliverFile getMessagesGConsumerIDs _totalSize:").append(_totalSize).toString());
        }

        for (int i = 0; i < _totalSize; i++) {
            // getKeys yields one DoubleLongKey[] per storage file, with key1 the message number
            // and key2 the consumer ID.
            DoubleLongKey[] keys = (DoubleLongKey[]) keysList.get(i);
            for (int j = 0; j < keys.length; j++) {
                msgID = new StringBuffer().append("ID:").append(String.valueOf(keys[j].key1)).toString();
                tmpGConsumerID = keys[j].key2;
                handle = (HandleLongTable) messageTable.get(msgID);
                if (handle == null) {
                    handle = new HandleLongTable();
                    messageTable.put(msgID, handle);
                }
                handle.add(tmpGConsumerID);
                // If the delivered flag cannot be read, the pair is logged and still counted in
                // the table, but it is left out of the delivered list.
                try {
                    if (storage.isDelivered(keys[j].key1, keys[j].key2)) {
                        deliveredMsgIDsGConsumerIDs.add(new MessageConsumerInfo(msgID, tmpGConsumerID));
                    }
                } catch (JMSException ex) {
                    Logger.directLog(new StringBuffer().append("[JMS] PersistentDeliverFile ").append(fileName).append(
                            " could not know the message for ").append(keys[j].key1).append(", ").append(keys[j].key2).append(
                            " is delivered").toString());
                }
            }
        }

        return messageTable;
    }

    /**
     * Flattens paired per-index arrays into two parallel arrays for a single replaceKey2 call. For
     * example, old [{1,2}, null, {3}] with new [{7,8}, null, {9}] gives oldKey2s {1,2,3} and
     * newKey2s {7,8,9}.
     */
    public boolean replaceGConsumerIDsTables(ArrayList oldGConsumerIDsArray, ArrayList newGConsumerIDsArray) {
        long oldGConsumerIDs[];
        long newGConsumerIDs[];

        int totalCount = 0;
        // totalCount counts only the non-null old arrays, so null entries add no slots.
        for (int k = 0; k < oldGConsumerIDsArray.size(); k++) {
            oldGConsumerIDs = (long[]) oldGConsumerIDsArray.get(k);
            if (oldGConsumerIDs != null) {
                totalCount += oldGConsumerIDs.length;
            }
        }

        long oldKey2s[] = new long[totalCount];
        long newKey2s[] = new long[totalCount];
        int tempPos = 0;

        for (int k = 0; k < oldGConsumerIDsArray.size(); k++) {
            oldGConsumerIDs = (long[]) oldGConsumerIDsArray.get(k);
            newGConsumerIDs = (newGConsumerIDsArray != null && k < newGConsumerIDsArray.size())
                    ? (long[]) newGConsumerIDsArray.get(k) : null;

            if (oldGConsumerIDs != null) {
                // A length mismatch is logged but does not stop the work. Slots with no new value
                // keep Java's default 0 in newKey2s.
                if (newGConsumerIDs == null || oldGConsumerIDs.length != newGConsumerIDs.length) {
                    Logger
                            .directLog(new StringBuffer()
                                    .append(
                                            "[JMS] PersistentDeliverFile internal error while doing replaceGConsumerIDsTables, oldGConsumerIDs.length:")
                                    .append(oldGConsumerIDs.length).append(",newGConsumerIDs.length:").append(
                                            (newGConsumerIDs == null) ? " null" : String.valueOf(newGConsumerIDs.length))
                                    .toString());
                }

                System.arraycopy(oldGConsumerIDs, 0, oldKey2s, tempPos, oldGConsumerIDs.length);

                if (newGConsumerIDs != null) {
                    System.arraycopy(newGConsumerIDs, 0, newKey2s, tempPos,
                            Math.min(newGConsumerIDs.length, oldGConsumerIDs.length));
                }

                tempPos += oldGConsumerIDs.length;
            }
        }

        for (int i = 0; i < totalCount; i++) {
            System.out.println(new StringBuffer().append("replaceGConsumerIDsTables oldKey2s ").append(oldKey2s[i]).append(
                    "-> newKey2s ").append(newKey2s[i]).toString());
        }

        try {
            this.storage.replaceKey2(oldKey2s, newKey2s);
            return true;
        } catch (JMSException ex) {
            Logger.directLog(new StringBuffer().append("[JMS] PersistentDeliverFile ").append(fileName).append(
                    " could not replace GConsumerIDs").toString());

            return false;
        }
    }

    /**
     * Pairs the two arrays by index, so newMessageIDs must be at least as long. Only pairs that
     * differ ignoring case are forwarded. For example, old {"ID:5","ID:6"} with new
     * {"ID:5","ID:8"} sends only index 1.
     */
    public boolean replaceMessageIDs(String[] oldMessageIDs, String[] newMessageIDs) {
        int[] diffIndex = new int[oldMessageIDs.length];
        int count = 0;

        for (int i = 0; i < oldMessageIDs.length; i++) {
            if (!oldMessageIDs[i].equalsIgnoreCase(newMessageIDs[i]))
                diffIndex[count++] = i;
        }

        long[] oldKey1s = new long[count];
        long[] newKey1s = new long[count];

        for (int i = 0; i < count; i++) {
            oldKey1s[i] = MessageImpl.getMessageNumber(oldMessageIDs[diffIndex[i]]);
            newKey1s[i] = MessageImpl.getMessageNumber(newMessageIDs[diffIndex[i]]);
        }

        try {
            storage.replaceKey1(oldKey1s, newKey1s);
            return true;
        } catch (JMSException ex) {
            Logger.directLog(new StringBuffer().append("[JMS] PersistentDeliverFile ").append(fileName).append(
                    " could not replace messageIDs").toString());
            return false;
        }
    }

    public boolean save(String messageID, long[] GConsumerIDs, ArrayList consumers, txContext _txCxt) {
        return true;
    }

    /**
     * Returns false only when both sources are null. Each consumer is stored as a pair with no
     * payload, and pairs from both arguments go to the same message. The first store failure
     * returns false, and pairs already stored stay.
     */
    public boolean save(String messageID, long[] GConsumerIDs, ArrayList consumers) {
        if (GConsumerIDs == null && consumers == null) {
            return false;
        }

        Object mcObj;
        long messageNumber = MessageImpl.getMessageNumber(messageID);
        long _GConsumerID;
        if (GConsumerIDs != null && GConsumerIDs.length != 0) {
            for (int i = 0; i < GConsumerIDs.length; i++) {
                try {
                    storage.store(messageNumber, GConsumerIDs[i], null);
                } catch (JMSException ex) {
                    Logger.directLog(
                            new StringBuffer().append("[JMS] PersistentDeliverFile got problem while saving message ").append(
                                    messageID).append(", GConsumer ").append(GConsumerIDs[i]).toString(), ex);
                    return false;
                }
            }
        }

        if (consumers != null && consumers.size() != 0) {
            for (int i = 0; i < consumers.size(); i++) {
                mcObj = consumers.get(i);
                // Elements of consumers are either Long IDs or ManagerConnector objects, and any
                // other type fails the cast.
                if (mcObj instanceof Long) {
                    _GConsumerID = ((Long) mcObj).longValue();
                } else {
                    ManagerConnector mcObj2 = (ManagerConnector) mcObj;
                    _GConsumerID = mcObj2.getGConsumerID();
                }
                try {
                    storage.store(messageNumber, _GConsumerID, null);
                } catch (JMSException ex) {
                    JMSServer.log(new StringBuffer().append(
                            "[JMS] PersistentDeliverFile got problem while saving message ").append(messageID).append(
                            ", GConsumer ").append(_GConsumerID).toString());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Marks one pair, and getMessagesGConsumerIDs reads that mark back through isDelivered.
     */
    public boolean setDelivered(String messageID, long GConsumerID) {
        try {
            storage.setDelivered(MessageImpl.getMessageNumber(messageID), GConsumerID);
            return true;
        } catch (JMSException ex) {
            Logger.directLog(new StringBuffer().append(
                    "[JMS] PersistentDeliverFile got problem while setting delivered message ").append(messageID).append(
                    ", GConsumer ").append(GConsumerID).toString(), ex);
            return false;
        }
    }

    /**
     * Returns the live list, or null after freeDeliveredMsgIDsGConsumerIDs.
     */
    public ArrayList getDeliveredMsgIDsGConsumerIDs() {
        return deliveredMsgIDsGConsumerIDs;
    }

    public void freeDeliveredMsgIDsGConsumerIDs() {
        deliveredMsgIDsGConsumerIDs = null;
    }

    public boolean deleteMessageIDGConsumerID(String msgID, long GConsumerID, Connection _conn, boolean enforceClose) {
        return true;
    }

    /**
     * Any Throwable from closing is logged and not rethrown, and a null storage is skipped.
     */
    public void close() {
        if (storage != null) {
            try {
                storage.close();
            } catch (Throwable e) {
                JMSServer.log(new StringBuffer().append("[PersistentDeliverFile] Problem in closing storage, storagePath:")
                        .append(storagePath).append(", fileName:").append(fileName).toString(), e);
            }
        }
    }
}
