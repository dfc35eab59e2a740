/*
 * Persists transaction branches as entity records and hands recovered ones to the
 * TransactionManager at startup. initialize replays storage, keeping the latest XidWrapper for
 * each entity ID and dropping removed entities. It raises the inherited sequencer to the highest
 * recovered reference ID, then restores each survivor. write serializes a branch into a record
 * with relation code 110; remove appends a record with code 99 and status 88. Both catch any
 * Exception, log it and return false instead of propagating it.
 */
package jeus.jms.server.persistent;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageFactory;
import jeus.jms.common.util.XidWrapper;
import jeus.jms.server.transaction.TransactionBranch;
import jeus.jms.server.transaction.TransactionManager;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class TransactionArchive extends CommonArchive {

    private JeusLogger logger = JMSLogger.getLogger(TransactionArchive.class);

    public TransactionArchive(AbstractStorage storage) throws Exception {
        super(storage);
    }

    public void initialize() throws Exception {
        final Map<EntityID, XidWrapper> restored = new HashMap<EntityID, XidWrapper>();

        storage.recover(new CommonArchive.DefaultRecoveryListener() {
            public void entityAdded(Record record) throws Exception {
                super.entityAdded(record);
                EntityID entityID = record.getSubject();

                // This keeps the sequencer from falling below any recovered reference ID.
                sequencer.set(Math.max(sequencer.get(), entityID.getReferenceID()));

                // Recovered bodies are decoded as XidWrapper with a 128 buffer size. A later add
                // for the same ID overwrites the earlier entry.
                XidWrapper jxid = new XidWrapper(record.getStreamPacket(128));
                restored.put(entityID, jxid);
            }

            public void entityRemoved(Record record) throws Exception {
                super.entityRemoved(record);
                restored.remove(record.getSubject());
            }
        });

        // Restoration waits for the full replay, so a transaction removed later in storage is not
        // handed to the manager.
        restoreTransaction(restored);
    }

    private void restoreTransaction(Map<EntityID, XidWrapper> restored) throws Exception {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ---- [TransactionArchive/restoreTransaction] " + restored);
        }

        for (Iterator<Map.Entry<EntityID, XidWrapper>> it = restored.entrySet().iterator(); it.hasNext();) {
            Map.Entry<EntityID, XidWrapper> entry = it.next();

            EntityID entityID = entry.getKey();
            XidWrapper branch = entry.getValue();

            // HashMap iteration order is unspecified, so transactions are restored in no
            // particular order.
            TransactionManager.getInstance().restoreEntity(entityID, branch);
        }
    }

    public boolean write(EntityID entityID, TransactionBranch branch) {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ---- [TransactionArchive/write] " + entityID + " -> " + branch);
        }

        RelationID relationID = new RelationID((short) 110, entityID);

        try {
            ByteBuffer contents = MessageFactory.serialize(branch, 160, true);

            Record record = storage.createRecord((byte) 69, relationID, contents);
            addEntity(entityID, record);
            storage.write(record, true);
            return true;

        } catch (Exception e) {
            logger.directLog(e);
            return false;
        }
    }

    public boolean remove(EntityID entityID) {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ---- [TransactionArchive/remove] " + entityID);
        }

        try {
            RelationID relationID = new RelationID((short) 99, entityID);
            Record record = storage.createRecord((byte) 69, relationID);

            // Status 88 marks this as a removal record; it has no body.
            record.status((byte) 88);
            removeEntity(entityID, record);
            storage.write(record, true);
            return true;

        } catch (Exception e) {
            logger.directLog(e);
            return false;
        }
    }

    public synchronized EntityID createTransactionID() {
        // Synchronized, so concurrent callers pass through createTargetID one at a time, with type
        // byte 84.
        return createTargetID((byte) 84);
    }

    public void shutdown() {
        super.shutdown();
        storage.shutdown();
    }
}
