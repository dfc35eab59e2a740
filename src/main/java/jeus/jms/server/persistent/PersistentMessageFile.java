/*
 * Persists the JMS messages of one destination as binary records in a keyed file store, with one
 * record per message keyed by the message number taken from its ID. Saving flattens the header
 * fields, the serialized property table and the body into a fixed field order through DataIO, and
 * loading reads the same order back to rebuild the matching message subclass. Single fields are
 * patched in place by byte offset: the redelivered flag for delivery marking and the eight-byte
 * message number for ID replacement. The header fields of the instance act as scratch state that
 * each save and load overwrites.
 */
package jeus.jms.server.persistent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.jms.JMSException;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.message.BytesMessageImpl;
import jeus.jms.common.jms.message.MapMessageImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.message.ObjectMessageImpl;
import jeus.jms.common.jms.message.StreamMessageImpl;
import jeus.jms.common.jms.message.TextMessageImpl;
import jeus.jms.common.message.DataIO;
import jeus.jms.common.util.MaxHeap;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.JMSServer;
import jeus.jms.server.config.FileStorageConfig;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.transaction.txContext;
import jeus.util.JeusException;
import jeus.util.Logger;
import jeus.util.Serializer;

public class PersistentMessageFile implements MessageStorable {

    private String destName;
    private String storagePath;
    private String fileName;
    private FileStorageSManager storage;
    /**
     * Number of columns in a message record; the constructor passes the same count, 14, as a
     * literal.
     */
    private static final int MESSAGE_TABLE_COLUMN_NUMBER = 14;
    private static final int MESSAGE_FILES_NUMBER = ThreadPool.getIntParamValue("jeus.jms.MessageFilesCount", 5);
    private static final int MESSAGE_FILES_INIT_CAP = ThreadPool.getIntParamValue("jeus.jms.MessageFilesInitCap", 100);
    private static final int MESSAGE_FILES_MIN_HOLE_NUMBER = ThreadPool.getIntParamValue("jeus.jms.MessageFilesMinHoleNumber", 1000);
    private static float MESSAGE_FILES_PACKING_RATE = 0.5f;
    static {
        // An unparsable property leaves the packing rate at its default of 0.5, because the
        // NumberFormatException is swallowed.
        String _packing_rate = System.getProperty("jeus.jms.MessageFilesPackingRate");
        if (_packing_rate != null) {
            try {
                MESSAGE_FILES_PACKING_RATE = Float.valueOf(_packing_rate).floatValue();
            } catch (NumberFormatException ex) {
            }
        }
    }

    /**
     * Scratch copies of the header fields of the message currently being saved or rebuilt; each
     * save or load overwrites them.
     */
    private String CorrelationID;
    private String JMSReplyTo;
    private String JMSType;
    private String MessageID;
    private int DeliveryMode;
    private int Priority;
    private int typeMsgClass;
    private boolean Redelivered;
    private long Expiration;
    private long timestamp;
    /**
     * Byte offset of the message number inside a record: the record starts with the four-byte type
     * code, so the eight-byte number begins at 4.
     */
    private static final int MESSAGEID_START_POS = 4;
    /**
     * Byte offset of the redelivered flag, right after the type code and message number: 4 + 8 =
     * 12.
     */
    private static final int REDELIVER_START_POS = 12;

    public PersistentMessageFile(String _destName, String _storagePath) {
        destName = _destName;
        storagePath = _storagePath;
        // The store name is derived from the destination, so "orders" becomes "ORDERS_MESSAGE".
        fileName = destName.toUpperCase() + "_MESSAGE";
        FileStorageConfig storageConfig = JMSServer.getFileStorageConfig();

        try {
            // Store settings come from the server file-storage config, not from the static tuning
            // values above.
            storage = new FileStorageSManager(storagePath, fileName, 14,
                    storageConfig.getFileCount_MessageFile(), storageConfig
                            .getInitCap_MessageFile(), storageConfig
                            .getMinHoleNumber_MessageFile(), storageConfig
                            .getPackingRage_MessageFile());
        } catch (IOException ex) {
            Logger.directLog("[JMS] PersistentMessageFile could not prepare file storage for "
                            + destName + " at " + storagePath);
            // A store that cannot be prepared aborts construction with an unchecked exception, so
            // no instance exists without a usable store.
            throw new RuntimeException("[JMS] PersistentMessageFile could not prepare file storage for "
                            + destName + " at " + storagePath, ex);
        }
    }

    public void close() {
        try {
            // Close failures of any kind are logged and swallowed, so callers never see an
            // exception from close.
            storage.close();
        } catch (Throwable th) {
            JMSServer.log("[PersistentMessageFile] Problem in closing stroage of "
                            + fileName, th);
        }
    }

    /**
     * Returns true once the record is stored; when storing throws, any record under the same key
     * is removed and the save is retried once.
     */
    public boolean addMessage(MessageImpl message) {
        try {
            return savePersistentMessage(message);
        } catch (JMSException ex) {

            try {
                // Clears the record that may already occupy this message number before the retry,
                // so the second store starts from a free key.
                removeMessage(message.getJMSMessageID());
                return savePersistentMessage(message);
            } catch (Exception ex2) {
                try {
                    JMSServer.log("[JMS] PersistentMessageFile got problem while adding message "
                                    + message.getJMSMessageID());
                } catch (JMSException ex3) {
                }
                // Reached when the removal or the second save fails; the message is then not
                // persisted and the caller only gets false.
                return false;
            }
        }
    }

    /**
     * The transaction context is ignored, so transactional adds are written at once like plain
     * adds.
     */
    public boolean addMessage(MessageImpl message, txContext _txCxt) {
        return addMessage(message);
    }

    /**
     * Marks the message as delivered by writing the byte 1 over the redelivered flag of its stored
     * record, without rewriting the rest.
     */
    public boolean setDelivered(String messageID) {
        try {
            storage.update(MessageImpl.getMessageNumber(messageID),
                    REDELIVER_START_POS, (byte) 1);
            return true;
        } catch (JMSException ex) {
            JMSServer.log("[JMS] PersistentMessageFile got problem while updating message "
                            + messageID
                            + " as delivered"
                            + ", it is assumed to be removed beforehand in acknowleding");
        }
        // False means the store rejected the update, most likely because the record no longer
        // exists.
        return false;
    }

    /**
     * Deletes the record keyed by the message number of the ID; a store error is logged and
     * reported as false.
     */
    public boolean removeMessage(String MessageID) {
        try {
            storage.remove(MessageImpl.getMessageNumber(MessageID));
            return true;
        } catch(JMSException ex) {
            JMSServer.log("[JMS] PersistentMessageFile got problem while removing message " + MessageID + ", it is assumed to be removed beforehand in acknowleding");
        }
        return false;
    }

    /**
     * Returns null on any failure, whether the record is missing or its bytes cannot be decoded.
     */
    public MessageImpl getMessage(String messageID) {
        long _key = MessageImpl.getMessageNumber(messageID);
        try {
            byte[] messageData = storage.read(_key);
            MessageImpl _msg = makeMessage(messageData);
            return _msg;
        } catch (Exception ex) {
            JMSServer.log("[JMS] PersistentMessageFile problem while getting message of "
                            + messageID
                            + ", it is assumed to be removed beforehand in acknowleding");
            return null;
        }
    }

    /**
     * Rebuilds every stored message from all files of the store and returns them in the order the
     * MaxHeap yields them.
     */
    public ArrayList getMessages() {
        JMSServer.log("[JMS] PersistentMessageFile getMessages "
                + fileName);
        // Each list element holds the keys of one storage file, so the list index doubles as the
        // file index passed to read.
        ArrayList allKeys = storage.getKeys();
        ArrayList storedMessages = new ArrayList();
        int _totalFiles = allKeys.size();
        MaxHeap msgQueueforOrder = new MaxHeap();
        for (int i = 0; i < _totalFiles; i++) {
            long[] keys = (long[]) allKeys.get(i);
            for (int j = 0; j < keys.length; j++) {
                try {
                    byte[] messageData = storage.read(i, keys[j]);
                    MessageImpl _msg = makeMessage(messageData);
                    msgQueueforOrder.add(_msg);
                    if (FileStorageBase.DEBUG && _msg != null)
                        JMSServer.log("[JMS] PersistentMessageFile getMessages i:"
                                + i
                                + ", keys[j]"
                                + keys[j]
                                + ",msgID:" + _msg.getJMSMessageID());
                } catch (JMSException ex) {
                    // A record that cannot be read or decoded is logged and skipped, so one bad
                    // record does not stop recovery of the others.
                    JMSServer.log("[JMS] PersistentMessageFile could not recover message "
                            + keys[j] + " of " + fileName, ex);
                } catch (IOException ex) {
                    JMSServer.log("[JMS] PersistentMessageFile could not recover message "
                            + keys[j] + " of " + fileName, ex);
                }
            }
        }

        // drain the heap so the stored messages come back ordered
        MessageImpl tpMsg = (MessageImpl) msgQueueforOrder.get();
        // MaxHeap.get returns null once the heap is empty, which ends the drain.
        while (tpMsg != null) {

            storedMessages.add(tpMsg);
            tpMsg = (MessageImpl) msgQueueforOrder.get();
        }

        return (ArrayList) storedMessages;
    }

    /**
     * Rewrites the stored message number of each old ID to the matching new ID, pairing the two
     * arrays by index, so newIDs must be at least as long as oldIDs.
     */
    public boolean replaceID(String oldIDs[], String newIDs[]) {
        for (int i = 0; i < oldIDs.length; i++) {
            long oldKey = MessageImpl.getMessageNumber(oldIDs[i]);
            long newKey = MessageImpl.getMessageNumber(newIDs[i]);
            // Pairs whose numbers already match are skipped and need no write.
            if (oldKey != newKey) {
                // Big-endian encoding of the new number to overwrite the record at offset 4; for
                // example, 258 becomes the bytes 0, 0, 0, 0, 0, 0, 1, 2.
                byte[] newKeyData = new byte[8];
                newKeyData[0] = (byte) ((newKey >>> 56) & 0xffL);
                newKeyData[1] = (byte) ((newKey >>> 48) & 0xffL);
                newKeyData[2] = (byte) ((newKey >>> 40) & 0xffL);
                newKeyData[3] = (byte) ((newKey >>> 32) & 0xffL);
                newKeyData[4] = (byte) ((newKey >>> 24) & 0xffL);
                newKeyData[5] = (byte) ((newKey >>> 16) & 0xffL);
                newKeyData[6] = (byte) ((newKey >>> 8) & 0xffL);
                newKeyData[7] = (byte) ((newKey >>> 0) & 0xffL);
                try {
                    storage.replace(oldKey, newKey, MESSAGEID_START_POS,
                            newKeyData);
                } catch (JMSException ex) {
                    JMSServer.log("[JMS] PersistentMessageFile could not replace message IDs",
                                    ex);
                    // Stops at the first failed pair; pairs already replaced keep their new IDs.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Encodes a message into one record and stores it; a store failure is rethrown so addMessage
     * can remove and retry.
     */
    private boolean savePersistentMessage(MessageImpl message)
            throws JMSException {
        Object Contents = null;
        byte[] message_contents = null;
        byte[] PropertyTable = null;
        Serializer serObj = null;
        boolean isMsgContentsSet = false;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataIO dio = new DataIO(bos);

        CorrelationID = message.getJMSCorrelationID();
        if (message.getJMSReplyTo() != null)
            JMSReplyTo = ((DestinationImpl) message.getJMSReplyTo()).getName();
        else
            JMSReplyTo = null;
        DeliveryMode = message.getJMSDeliveryMode();
        Redelivered = message.getJMSRedelivered();
        JMSType = message.getJMSType();
        Expiration = message.getJMSExpiration();
        Priority = message.getJMSPriority();

        long _timestamp = message.getJMSTimestamp();
        this.timestamp = _timestamp;
        MessageID = message.getJMSMessageID();
        long _messageNumber = MessageImpl.getMessageNumber(MessageID);
        typeMsgClass = message.typeMsgClass;

        // A message with no properties writes a null property table, which makeMessage treats as
        // no properties.
        boolean isSetProperty = message.sizeOfProperty() > 0;

        // Property Table
        if (isSetProperty) {
            try {
                serObj = new Serializer();
            } catch (IOException ex) {
                JMSServer.log(4593, ex, 0);
            }
            try {
                PropertyTable = serObj.serialize(message.getPropertyTable());
            } catch (JeusException ex) {
                JMSServer.log(4594, ex, 0);
            }
        }

        // Content Property
        switch (typeMsgClass) {
            case 16:
                Contents = ((TextMessageImpl) message).getText();
                break;
            case 17:
                message_contents = ((BytesMessageImpl) message).getData();
                isMsgContentsSet = true;
                break;
            case 18:
                message_contents = ((ObjectMessageImpl) message).getData();
                isMsgContentsSet = true;
                break;
            case 19:
                message_contents = ((StreamMessageImpl) message).getData();
                isMsgContentsSet = true;
                break;
            case 20:
                Contents = ((MapMessageImpl) message).getMap();
                break;

            default:
                Contents = null;
                break;
        }
        // Only text and map bodies reach this serialization; an empty or unknown body is stored as
        // null.
        if (!isMsgContentsSet) {
            if (Contents != null) {
                try {
                    serObj = new Serializer();
                } catch (IOException ex) {
                    JMSServer.log(4593, ex, 0);
                }
                try {
                    message_contents = serObj.serialize(Contents);
                } catch (JeusException ex) {
                    JMSServer.log(4594, ex, 0);
                }
            } else {
                message_contents = null;
            }

        }

        // The write order here is the record layout, and makeMessage reads the fields in exactly
        // this order, so both must change together or existing records no longer decode.
        try {
            dio.writeInt(typeMsgClass);
            dio.writeLong(_messageNumber);
            dio.writeBoolean(Redelivered);
            dio.writeString(CorrelationID);
            dio.writeString(JMSReplyTo);
            dio.writeInt(DeliveryMode);
            dio.writeString(JMSType);
            dio.writeLong(Expiration);
            dio.writeInt(Priority);
            dio.writeString(destName);
            dio.writeLong(timestamp);
            dio.writeBytes(PropertyTable);
            dio.writeBytes(message_contents);
            dio.flush();
        } catch (IOException ex) {
            Logger.directLog("[JMS] PersistentMessageFile got problem while writing message information for "
                            + MessageID, ex);
            return false;
        }
        try {
            // The key is the message number from the ID, the same number written into the record
            // at offset 4.
            storage.store(MessageImpl.getMessageNumber(MessageID),
                    bos.toByteArray());
            return true;
        } catch (JMSException ex) {
            JMSServer.log("[JMS] PersistentMessageFile got problem while storing message for "
                            + MessageID
                            + ", so replace it with new one");

            throw ex;
        }
    }

    /**
     * Decodes one record written by savePersistentMessage and builds a message of the subclass
     * given by its type code.
     */
    private MessageImpl makeMessage(byte[] messageData) throws IOException,
            JMSException {
        ByteArrayInputStream bis = new ByteArrayInputStream(messageData);
        DataIO dio = new DataIO(bis);
        JMSServer.getContext();
        MessageImpl message = null;
        int DtypeMsgClass = dio.getInt();
        long _messageNumber = dio.getLong();
        // The ID is rebuilt from the stored number, so number 42 comes back as "ID:42".
        MessageID = "ID:" + String.valueOf(_messageNumber);
        Redelivered = dio.getBoolean();
        CorrelationID = dio.getString();
        JMSReplyTo = dio.getString();
        DeliveryMode = dio.getInt();
        JMSType = dio.getString();
        Expiration = dio.getLong();
        Priority = dio.getInt();
        String _destName = dio.getString();
        timestamp = dio.getLong();
        byte[] _PropertyTable = dio.getBytes();
        byte[] _message_contents = dio.getBytes();
        // An unknown type code yields a plain MessageImpl with no body.
        switch (DtypeMsgClass) {
            case 16:
                message = new TextMessageImpl();
                break;
            case 17:
                message = new BytesMessageImpl();
                break;
            case 18:
                message = new ObjectMessageImpl();
                break;
            case 19:
                message = new StreamMessageImpl();
                break;
            case 20:
                message = new MapMessageImpl();
                break;
            default:
                message = new MessageImpl();
                break;
        }

        message.typeMsgClass = (byte) DtypeMsgClass;
        message.setJMSType(JMSType);
        message.setJMSCorrelationID(CorrelationID);

        // Reply-to and destination are stored by name and resolved through the server destination
        // managers; a name with no manager gives a null destination.
        if (JMSReplyTo != null) {
            DestinationManager _destMgrReply = JMSServer.getDestinationManager(JMSReplyTo);
            if (_destMgrReply != null)
                message.setJMSReplyTo(_destMgrReply.getDestination());
            else
                message.setJMSReplyTo(null);
        }

        message.setJMSDeliveryMode(DeliveryMode);
        message.setJMSRedelivered(Redelivered);
        message.setJMSExpiration(Expiration);
        message.setJMSPriority(Priority);

        if (_destName != null) {
            DestinationManager _destMgr = JMSServer.getDestinationManager(_destName);
            if (_destMgr != null)
                message.setJMSDestination(_destMgr.getDestination());
            else
                message.setJMSDestination(null);
        }

        message.setJMSTimestamp(timestamp);
        message.setJMSMessageID(MessageID);

        // set Property table
        if (_PropertyTable != null && _PropertyTable.length > 0) {
            try {
                Serializer serObj = new Serializer();
                message.setPropertyTable((HashMap) (serObj
                        .deserialize(_PropertyTable)));
            } catch (Exception ex) {
                JMSServer.log(4595, ex, 0);
            }
        }
        makeMessageBody(_message_contents, message);
        return message;
    }

    /**
     * Fills the body of an already typed message from stored bytes, reversing the encoding chosen
     * in savePersistentMessage.
     */
    public static MessageImpl makeMessageBody(byte[] cont, MessageImpl message) {
        Serializer serObj = null;
        try {
            if (cont != null) {

                try {
                    serObj = new Serializer();
                } catch (IOException ex) {
                }

                // Text, object and map bodies are deserialized, while bytes and stream bodies are
                // handed over as the stored array.
                switch (message.typeMsgClass) {
                    case 16:
                        String text = (String) (serObj.deserialize(cont));
                        ((TextMessageImpl) message).setText(text);
                        break;
                    case 17:
                        ((BytesMessageImpl) message).setData(cont);
                        break;
                    case 18:
                        Serializable obj = (Serializable) (serObj
                                .deserialize(cont));
                        ((ObjectMessageImpl) message).setObject(obj);
                        break;
                    case 19:
                        ((StreamMessageImpl) message).setData(cont);
                        break;
                    case 20:
                        ((MapMessageImpl) message).setMap((HashMap) (serObj
                                .deserialize(cont)));
                        break;
                    default:
                        break;
                }
            } else {
                // A null body sets each typed body to null explicitly, so the rebuilt message
                // carries an empty body of its type.
                switch (message.typeMsgClass) {
                    case 16:
                        ((TextMessageImpl) message).setText(null);
                        break;
                    case 17:
                        ((BytesMessageImpl) message).setData(null);
                        break;
                    case 18:
                        ((ObjectMessageImpl) message).setObject(null);
                        break;
                    case 19:
                        ((StreamMessageImpl) message).setData(null);
                        break;
                    case 20:
                        ((MapMessageImpl) message).setMap(null);
                        break;
                    default:
                        break;
                }
            }
        } catch (JMSException ex) {
            // Decoding errors are printed and the message is still returned, with whatever body
            // was set before the failure.
            ex.printStackTrace();
        } catch (JeusException ex) {
            ex.printStackTrace();
        }
        return message;
    }

    /**
     * The transaction context variant deletes nothing and always returns false.
     */
    public boolean removeMessage(String MessageID, txContext _txCxt) {
        return false;
    }

    /**
     * Returns the store name built in the constructor, for example "ORDERS_MESSAGE".
     */
    public String getTableName() {
        return fileName;
    }
}
