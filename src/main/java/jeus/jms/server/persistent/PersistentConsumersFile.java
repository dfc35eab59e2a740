/*
 * Keeps the durable subscriber records in two places: an in-memory list and a keyed file store.
 * Each record is stored under its global consumer ID as a byte payload holding the client entry
 * ID, the local consumer ID, the destination name, the client ID and the durable name. Saves
 * change the list and then write the store. Deletes remove from the store and then from the list.
 * Lookups see only records loaded by initPersistentConsumers or saved since construction.
 * Non-durable and receiver operations store nothing and return fixed values: true, -1 or an empty
 * list.
 */
package jeus.jms.server.persistent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.jms.JMSException;

import jeus.jms.common.admin.ServerMetaData1;
import jeus.jms.common.message.DataIO;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.JMSServer;
import jeus.jms.server.config.FileStorageConfig;
import jeus.util.Logger;

public class PersistentConsumersFile implements ConsumerStorable {
    private String storagePath;
    private FileStorageSManager durableStorage;

    /**
     * In-memory copy of the durable records, holding DurableConsmerInfo objects; every lookup here
     * scans it linearly by GConsumerID.
     */
    private ArrayList DurableConsumers_P;

    /**
     * Passed to FileStorageSManager as its column count.
     */
    private static final int DURABLECONSUMER_TABLE_COLUMN_NUMBER = 6;

    /**
     * Start position handed to durableStorage.replace together with an empty byte array when a key
     * is renamed.
     */
    private static final int CLIENTENTRYID_START_POS = 0;

    private static final int CONSUMER_FILES_NUMBER = ThreadPool.getIntParamValue("jeus.jms.ConsumerFilesCount", 1);
    private static final int CONSUMER_FILES_INIT_CAP = ThreadPool.getIntParamValue("jeus.jms.ConsumerFilesInitCap", 100);
    private static final int CONSUMER_FILES_MIN_HOLE_NUMBER = ThreadPool.getIntParamValue("jeus.jms.ConsumerFilesMinHoleNumber",
            1000);
    private static float CONSUMER_FILES_PACKING_RATE = (float) 0.5;
    static {
        // If the property is absent or is not a parsable float, the rate stays 0.5, because the
        // NumberFormatException is swallowed.
        String _packing_rate = System.getProperty("jeus.jms.ConsumerFilesPackingRate");

        if (_packing_rate != null)
            try {
                CONSUMER_FILES_PACKING_RATE = Float.valueOf(_packing_rate).floatValue();
            } catch (NumberFormatException ex) {
            }
    }

    /**
     * Opens the DURABLECONSUMER store under the given path, sized from FileStorageConfig. An
     * IOException is logged and rethrown as a RuntimeException, so no instance exists without a
     * store. The list starts empty until initPersistentConsumers or saveDurable fills it.
     */
    public PersistentConsumersFile(String _storagePath) {
        storagePath = _storagePath;
        FileStorageConfig storageConfig = JMSServer.getFileStorageConfig();

        try {
            durableStorage = new FileStorageSManager(storagePath, "DURABLECONSUMER", DURABLECONSUMER_TABLE_COLUMN_NUMBER,
                    storageConfig.getFileCount_ConsumerFile(), storageConfig.getInitCap_ConsumerFile(),
                    storageConfig.getMinHoleNumber_ConsumerFile(), storageConfig.getPackingRage_ConsumerFile());
        } catch (IOException ex) {
            Logger.directLog(new StringBuffer().append(
                    "[JMS] PersistentMessageFile could not prepare file storage for DURABLECONSUMER at ").append(storagePath)
                    .toString());
            throw new RuntimeException("[JMS] PersistentConsumersFile could not prepare file storage for DURABLECONSUMER at "
                    + storagePath, ex);
        }

        DurableConsumers_P = new ArrayList();
    }

    public boolean isExistingSubscriber(long _GConsumerID) {
        return isExistingConsumerInfo(DurableConsumers_P, _GConsumerID);
    }

    /**
     * Returns true on the first element whose GConsumerID matches, and false for an empty list.
     */
    private boolean isExistingConsumerInfo(ArrayList _consumers, long _GConsumerID) {
        int _length = _consumers.size();

        for (int i = 0; i < _length; i++) {
            ConsumerInfo _info = (ConsumerInfo) _consumers.get(i);

            if (_info.GConsumerID == _GConsumerID)
                return true;
        }

        return false;
    }

    public ArrayList getNonDurableConsumersList() {
        return new ArrayList(0);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers change this object's
     * state.
     */
    public ArrayList getDurableConsumersList() {
        return (ArrayList) DurableConsumers_P;
    }

    public ArrayList getReceiverConsumersList() {
        return new ArrayList(0);
    }

    public boolean saveNonDurable(long GConsumerID, int ClientEntryID, int LocalConsumerID, String DestName) {
        return true;
    }

    public boolean saveReceiver(long GConsumerID, int ClientEntryID, int LocalConsumerID, String DestName) {
        return true;
    }

    /**
     * Finds any existing entry with the same GConsumerID. If one exists, it is removed and a new
     * entry is appended, which moves it to the end of the list, and the store record is replaced.
     * Otherwise the entry is appended and written fresh. The list is changed before the file write
     * and is not rolled back when the write returns false.
     */
    public boolean saveDurable(long GConsumerID, int ClientEntryID, int LocalConsumerID, String DestName, String ClientID,
            String DurableName, String Selector) {
        DurableConsmerInfo info;
        int pos = -1;

        for (int i = 0; i < DurableConsumers_P.size(); i++) {
            info = (DurableConsmerInfo) DurableConsumers_P.get(i);
            if (info.GConsumerID == GConsumerID) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            DurableConsumers_P.remove(pos);
            DurableConsumers_P.add(new DurableConsmerInfo(GConsumerID, ClientEntryID, LocalConsumerID, DestName, ClientID,
                    DurableName));
            return saveDurableFile(GConsumerID, ClientEntryID, LocalConsumerID, DestName, ClientID, DurableName, Selector,
                    true);
        }

        DurableConsumers_P.add(new DurableConsmerInfo(GConsumerID, ClientEntryID, LocalConsumerID, DestName, ClientID,
                DurableName));
        return saveDurableFile(GConsumerID, ClientEntryID, LocalConsumerID, DestName, ClientID, DurableName, Selector, false);
    }

    /**
     * With replace set, the old record is removed first, and a failure there returns false without
     * writing anything.
     */
    private boolean saveDurableFile(long GConsumerID, int ClientEntryID, int LocalConsumerID, String DestName, String ClientID,
            String DurableName, String Selector, boolean replace) {
        if (replace) {
            try {
                durableStorage.remove(GConsumerID);
            } catch (JMSException ex) {
                Logger.directLog(new StringBuffer().append(
                        "[JMS] PersistentConsumerFile for durable Consumer got problem while removing GConsumerID information for ")
                        .append(GConsumerID).toString(), ex);
                return false;
            }
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataIO dio = new DataIO(bos);

        // The field order here must match the reads in initPersistentConsumers: two ints, then the
        // destination, client ID and durable name strings.
        try {
            dio.writeInt(ClientEntryID);
            dio.writeInt(LocalConsumerID);
            dio.writeString(DestName);
            dio.writeString(ClientID);
            dio.writeString(DurableName);
            dio.flush();
        } catch (IOException ex) {
            Logger.directLog(new StringBuffer().append(
                    "[JMS] PersistentConsumerFile got problem while writing GConsumerID information for ").append(GConsumerID)
                    .toString(), ex);
            return false;
        } catch (JMSException jex) {
            Logger.directLog(new StringBuffer().append(
                    "[JMS] PersistentConsumerFile got problem while writing GConsumerID information for ").append(GConsumerID)
                    .toString(), jex);
            return false;
        }

        try {
            durableStorage.store(GConsumerID, bos.toByteArray());
            return true;
        } catch (JMSException ex) {
            Logger.directLog(new StringBuffer().append(
                    "[JMS] PersistentConsumerFile got problem while storing durable subscriber information for ").append(
                    GConsumerID).toString(), ex);
            return false;
        }
    }

    /**
     * Matches the destination and client ID exactly and the durable name ignoring case, and
     * returns the first hit. Returns -1 when nothing matches.
     */
    public long getDurableGConsumerID(String DestName, String ClientID, String DurableName) {
        DurableConsmerInfo info;

        if (DurableConsumers_P == null)
            return -1;

        for (int i = 0; i < DurableConsumers_P.size(); i++) {
            info = (DurableConsmerInfo) DurableConsumers_P.get(i);
            if (info.DestName.equals(DestName) && info.ClientID.equals(ClientID)
                    && info.DurableName.equalsIgnoreCase(DurableName))
                return info.GConsumerID;
        }

        return -1;
    }

    public long getNonDurableGConsumerID(int ClientEntryID, int LocalConsumerID) {
        return -1;
    }

    public long getReceiverGConsumerID(int ClientEntryID, int LocalConsumerID) {
        return -1;
    }

    public boolean deleteNonDurable(long GConsumerID) {
        return true;
    }

    /**
     * The store removal runs first. If it throws, the list is left untouched and false is
     * returned. Once the store removal succeeds, any exception while pruning the list is swallowed
     * and true is still returned.
     */
    public boolean deleteDurable(long GConsumerID) {
        try {
            durableStorage.remove(GConsumerID);
            int pos = -1;

            try {
                DurableConsmerInfo info;

                for (int i = 0; i < DurableConsumers_P.size(); i++) {
                    info = (DurableConsmerInfo) DurableConsumers_P.get(i);
                    if (info.GConsumerID == GConsumerID) {
                        pos = i;
                        break;
                    }
                }

                if (pos != -1)
                    DurableConsumers_P.remove(pos);
            } catch (Exception ex) {
            }

            return true;
        } catch (JMSException ex) {
            // With DEBUG set, the exception is logged in full. Otherwise a short note treats the
            // subscriber as already removed.
            if (FileStorageBase.DEBUG) {
                Logger.directLog(new StringBuffer().append(
                        "[JMS] PersistentConsumersFile got problem while removing durable subscriber ").append(GConsumerID)
                        .toString(), ex);
            } else {
                JMSServer.log(new StringBuffer().append(
                        "[JMS] PersistentConsumersFile could not find durable subscriber for ").append(GConsumerID).append(
                        ", deciding that it is removed beforehand.").toString());
            }
            return false;
        }
    }

    public boolean deleteReceiver(long GConsumerID) {
        return true;
    }

    public boolean deleteNonDurable(long[] GConsumerIDs) {
        return true;
    }

    public boolean deleteReceiver(long[] GConsumerIDs) {
        return true;
    }

    public void initPersistentConsumers() {
        Logger.directLog("[JMS] PersistentConsumersFile initPersistentConsumers DURABLECONSUMER");
        // getKeys yields one long[] per storage file, and the outer index i is passed to read as
        // that file's index.
        ArrayList allKeys = durableStorage.getKeys();
        ArrayList allValues = new ArrayList();
        byte[] messageData;
        int _totalFiles = allKeys.size();

        for (int i = 0; i < _totalFiles; i++) {
            long keys[] = (long[]) allKeys.get(i);
            for (int j = 0; j < keys.length; j++) {
                try {
                    messageData = durableStorage.read(i, keys[j]);
                    ByteArrayInputStream bis = new ByteArrayInputStream(messageData);
                    DataIO dio = new DataIO(bis);
                    int _clientEntryID = dio.getInt();
                    int _localConsumerID = dio.getInt();
                    String _destName = dio.getString();

                    String _clientID = dio.getString();

                    String _durableName = dio.getString();

                    DurableConsmerInfo durInfo = new DurableConsmerInfo(keys[j], _clientEntryID, _localConsumerID, _destName,
                            _clientID, _durableName);

                    // Entries are appended to whatever the list already holds. A record that fails
                    // to read is logged and skipped, so loading continues with the next key.
                    DurableConsumers_P.add(durInfo);
                } catch (JMSException ex) {
                    Logger.directLog(new StringBuffer().append(
                            "[JMS] PersistentConsumersFile could not read durable subscriber information for ").append(keys[j])
                            .toString(), ex);
                } catch (IOException ex) {
                    Logger.directLog(new StringBuffer().append(
                            "[JMS] PersistentConsumersFile could not read durable subscriber information for ").append(keys[j])
                            .toString(), ex);
                }
            }
        }

    }

    public boolean replaceClientEntryIDs(int[] oldClientEntryIDs, int[] newClientEntryIDs) {
        throw new UnsupportedOperationException("PersistentConsumerFile Method replaceClientEntryIDs() not yet implemented.");
    }

    /**
     * Only the durable arrays are used. oldGConsumerIDsDurable and newGConsumerIDsDurable are
     * paired by index, so the new array must be at least as long as the old one. For example, old
     * {5,7} with new {5,9} skips 5 and renames key 7 to 9 in both the store and the list.
     */
    public boolean replaceGConsumerIDs(long[] oldGConsumerIDsNonDurable, long[] newGConsumerIDsNonDurable,
            long[] oldGConsumerIDsDurable, long[] newGConsumerIDsDurable, long[] oldGConsumerIDsReceiver,
            long[] newGConsumerIDsReceiver) {
        for (int i = 0; i < oldGConsumerIDsDurable.length; i++) {
            long oldKey = oldGConsumerIDsDurable[i];
            long newKey = newGConsumerIDsDurable[i];
            // if the same GID exists -> pass
            if (oldKey == newKey) {
                continue;
            }

            byte[] _tpData = new byte[0];
            try {
                // The store key is renamed before the list entry is patched, and only the first
                // list entry holding oldKey is updated. A failure returns false, but renames
                // already made for earlier indexes stay in place.
                durableStorage.replace(oldKey, newKey, CLIENTENTRYID_START_POS, _tpData);
                for (int k = 0; k < DurableConsumers_P.size(); k++) {
                    DurableConsmerInfo info = (DurableConsmerInfo) DurableConsumers_P.get(k);
                    if (info.GConsumerID == oldKey) {
                        info.GConsumerID = newKey;
                        break;
                    }
                }
            } catch (JMSException ex) {
                ex.printStackTrace();
                Logger.directLog("[JMS] PersistentConsumerFile could not replace message IDs");
                return false;
            }
        }

        return true;
    }

    public void setToMetaData1(ServerMetaData1 svrMeta1) {
    }

    public void setFromMetaData1(ServerMetaData1 svrMeta1) {
    }
}
