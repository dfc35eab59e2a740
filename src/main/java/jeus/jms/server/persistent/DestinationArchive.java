/*
 * Persists destinations as entity records and rebuilds them at startup. initialize replays the
 * storage through a listener that deserializes each added destination into a map keyed by
 * EntityID. A later removal for that ID drops it again, and the survivors go to DestinationUtil.
 * write serializes a destination into a record and writes it at once, and remove writes a record
 * marked with status 88.
 */
package jeus.jms.server.persistent;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jeus.jms.common.destination.JeusDestination;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageFactory;
import jeus.jms.server.manager.DestinationFactory;
import jeus.jms.server.manager.DestinationUtil;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class DestinationArchive extends CommonArchive {
    private JeusLogger logger = JMSLogger.getLogger(DestinationArchive.class);

    public DestinationArchive(AbstractStorage storage)
            throws Exception {
        super(storage);
    }

    public void initialize() throws Exception {
        final Map restored = new HashMap();
        storage.recover(new DefaultRecoveryListener() {
            public void entityAdded(Record record) throws Exception {
                super.entityAdded(record);

                EntityID entityID = record.getSubject();
                // Keeps the sequencer at the largest restored reference ID.
                sequencer.set(Math.max(sequencer.get(), entityID.getReferenceID()));
                // The ID's meta info and the record content, read with a 512-byte estimate,
                // rebuild the destination; a later add for the same ID replaces it in the map.
                JeusDestination destination = DestinationFactory.createDestination(entityID.getMetaInfo(), record.getStreamPacket(512));
                restored.put(entityID, destination);
            }

            public void entityRemoved(Record record) throws Exception {
                super.entityRemoved(record);
                restored.remove(record.getSubject());
            }
        });

        restoreDestination(restored);
    }

    private void restoreDestination(Map restored) throws Exception {
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" ---- [DestinationArchive/restoreDestination] " + restored);
        // HashMap iteration has no set order, so destinations are restored in no particular order.
        Iterator it = restored.values().iterator();
        while (it.hasNext()) {
            JeusDestination destination = (JeusDestination) it.next();
            DestinationUtil.restoreDestinationManager(destination);
        }
    }

    public boolean write(EntityID entityID, JeusDestination destination) {
        logger.debug(" -- [DestinationArchive/write] " + entityID + " -> " + destination);

        RelationID relationID = new RelationID((short) 110, entityID);
        try {
            // should calculate content size for performance.. create small
            // buffer if content is small.. :(
            ByteBuffer content = MessageFactory.serialize(destination, 512, true);
            // Target 69 is what recover routes to entityAdded and entityRemoved. Any exception
            // while serializing, registering or writing is logged, and false is returned.
            Record record = storage.createRecord((byte) 69, relationID, content);
            addEntity(entityID, record);
            storage.write(record, true); // !!! for safe
            return true;
        }
        catch (Exception e) {
            logger.directLog(e);
        }

        return false;
    }

    public void remove(EntityID entityID) {
        logger.debug(" -- [DestinationArchive/remove] " + entityID);

        try {
            RelationID relationID = new RelationID((short) 99, entityID);
            Record record = storage.createRecord((byte) 69, relationID);
            // mark as removed
            record.status((byte) 88);
            removeEntity(entityID, record);
            storage.write(record, true); // !!! for safe
        } catch (Exception e) {
            logger.directLog(e);
        }
    }

    public synchronized EntityID createDestinationID() {
        return createTargetID((byte) 68);
    }

    public synchronized void shutdown() {
        super.shutdown();
        storage.shutdown();
    }
}
