/*
 * Persists JMS messages and their links to destinations and subscriptions through an
 * AbstractStorage, and rebuilds those links after a restart. initialize must run first: it replays
 * the storage through a recovery listener that feeds restored and removed messages into a
 * RecoveryHelper map, then replayRelation walks the surviving relations and hands each message
 * back to its destination or subscription manager, directly or through its transaction branch,
 * before storage.validate runs. At run time entity, composite and relation write records and
 * register them with the inherited bookkeeping, while the completed methods enqueue removal
 * records only when that bookkeeping accepts the removal.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DestinationUtil;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.manager.SubscriptionUtil;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.transaction.TransactionBranch;
import jeus.jms.server.transaction.TransactionManager;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedLong;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class MessageArchive extends CommonArchive {
    /**
     * Raised during recovery to the highest persisted connection ID; getNextConnectionID
     * increments before returning, so if the highest is 41 the next ID handed out is 42.
     */
    private final SynchronizedLong connectionID;
    private JeusLogger logger = JMSLogger.getLogger(jeus.jms.server.persistent.MessageArchive.class);

    public MessageArchive(AbstractStorage storage) throws Exception {
        super(storage);
        connectionID = new SynchronizedLong(0L);
    }

    public void initialize() throws Exception {
        // Holds rebuilt messages only while initialize runs; replayRelation clears it at the end.
        final RecoveryHelper helper = new RecoveryHelper();
        storage.recover(new DefaultRecoveryListener() {
            public void entityAdded(Record next) throws Exception {
                super.entityAdded(next);
                EntityID id = next.getSubject();
                // Keeps the inherited sequencer at the highest reference ID replayed so far;
                // records with 5, 9 and 7 leave it at 9.
                sequencer.set(Math.max(sequencer.get(), id.getReferenceID()));

                MetaHeader metaHeader = new MetaHeader(id.getMetaInfo());
                // The message is built over the record itself, so its body stays in the storage
                // block and is not copied here.
                ServerMessage message = new ServerMessage(metaHeader, next);
                message.setEntityID(id);
                // Reads the message header from the record's stored bytes through a 1024-byte
                // buffer; getStreamPacket throws EOFException if the record has no block.
                message.readHeader(next.getStreamPacket(1024));
                helper.restoredMessage(message);
            }

            public void entityRemoved(Record next) throws Exception {
                super.entityRemoved(next);
                // A later removal record drops the message from the helper, so any relation whose
                // subject is that message is skipped in replayRelation.
                helper.removedMessage(next.getSubject());
            }

            public void compositeRemoved(Record next) throws Exception {
                super.compositeRemoved(next);
                helper.removedMessage(next.getSubject());
            }
        });
        logger.debug(" -- [MessageArchive/initialize] completed.. current pointer " + Long.toHexString(storage.position()));

        // Relations are replayed only after the whole storage has been read, so messages removed
        // anywhere in the log are already gone from the helper.
        replayRelation(helper);
        storage.validate();
    }

    public Record entity(RelationID relationID, ServerMessage entity, boolean synced) throws IOException {
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" -- [MessageArchive/entity] " + relationID + " -> " + entity);
        // The record is registered under the message's subject before it is written; synced is
        // passed through to storage.write unchanged.
        Record record = storage.createRecord(Record.TARET_ENTITY, relationID, entity.getDirectContent());
        addEntity(relationID.getSubject(), record);
        storage.write(record, synced);
        return record;
    }

    public Record composite(RelationID link, ServerMessage composite, boolean synced) throws IOException {
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" -- [MessageArchive/composite] " + link + " -> " + composite);
        Record record = storage.createRecord(Record.TARET_COMPOSITE, link, composite.getDirectContent());
        addComposite(link, record);
        storage.write(record, synced);
        return record;
    }

    public Record relation(RelationID relationID, boolean synced) throws IOException {
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" -- [MessageArchive/relation] " + relationID);
        Record record = storage.createRecord(Record.TARET_RELATION, relationID);
        // Only a relation the bookkeeping accepts is written; when addRelation returns false the
        // record is returned without being written.
        if (addRelation(relationID, record)) {
            storage.write(record, synced);
        }
        return record;
    }

    public boolean entityCompleted(RelationID relationID, boolean synced) throws IOException {
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" -- [MessageArchive/entityCompleted] " + relationID);
        // Completion writes a new record with status X instead of changing the stored one; it is
        // enqueued, not written directly, and only when the removal is accepted. The result is
        // true in every case.
        Record record = storage.createRecord(Record.TARET_ENTITY, relationID);
        record.status(Record.STATE_REMOVED);
        if (removeComposite(relationID, record)) {
            storage.enqueue(record, synced);
        }
        return true;
    }

    public boolean compositeCompleted(RelationID relationID, boolean synced) throws IOException {
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" -- [MessageArchive/compositeCompleted] " + relationID);
        Record record = storage.createRecord(Record.TARET_COMPOSITE, relationID);
        record.status(Record.STATE_REMOVED);
        if (removeComposite(relationID, record)) {
            storage.enqueue(record, synced);
        }
        return true;
    }

    public boolean relationCompleted(RelationID relationID, boolean synced) throws IOException {
        if (logger.isLoggable(JeusLevel.DEV))
            logger.debug(" -- [MessageArchive/relationCompleted] " + relationID);
        // Same removal pattern as the entity case, checked against the relation bookkeeping.
        Record record = storage.createRecord(Record.TARET_RELATION, relationID);
        record.status(Record.STATE_REMOVED);
        if (removeRelation(relationID, record)) {
            storage.enqueue(record, synced);
        }
        return true;
    }

    public EntityID createMessageID(byte messageType) {
        // 'M': message target
        return createTargetID((byte) 77, messageType);
    }

    public long getNextConnectionID() {
        return connectionID.increment();
    }

    /**
     * For each stored relation, looks up the message named by its subject and replays the relation
     * if the message survived recovery. An exception from recoverWorks ends the loop before
     * helper.clear runs.
     */
    public void replayRelation(RecoveryHelper helper) throws JMSException {
        logger.debug(" ---- [MessageArchive/replayRelation] start relation replay ----");
        if (logger.isLoggable(JeusLevel.DEV))
            logger.dev(relations.values().toString());
        // The local iterator shadows the inherited relations field, hence this.relations.
        Iterator relations = this.relations.values().iterator();
        while (relations.hasNext()) {
            RelationID relation = (RelationID) relations.next();
            logger.debug(" -- [MessageArchive/replayRelation] " + relation);
            ServerMessage message = helper.findMessage(relation.getSubject());
            if (message != null) {
                recoverWorks(relation, message);
            } else
                logger.debug(" -- [MessageArchive/replayRelation] message reference " + relation.getSubject() + " is removed");
        }
        helper.clear();
    }

    private void recoverWorks(RelationID relation, ServerMessage message) throws InvalidDestinationException {
        if (relation.isTransactional()) {
            // The relation's transaction ID is wrapped in an EntityID of the transaction type to
            // find its branch; without a branch the relation is logged as severe and skipped.
            TransactionBranch first = TransactionManager.getInstance().findTransactionBranch(new EntityID((byte) 84, relation.getTransactionID())); // 'T': transaction
            if (first == null) {
                logger.severe(" -- [MessageArchive/recoverWorks] transaction reference " + relation.getTransactionID() + " is missing");
                return;
            }
            recoverTransactedWork(message, relation, first);
        } else
            recoverWork(message, relation);
    }

    private void recoverTransactedWork(ServerMessage message, RelationID relation, TransactionBranch tx) throws InvalidDestinationException {
        // The object type picks destination or subscription handling; any other type is only
        // logged at info and skipped.
        switch (relation.getObjectType()) {
        case 68: // 'D': destination
            handleTransactedDestination(relation, tx, message);
            break;
        case 83: // 'S': subscription
            handleTransactedSubscription(relation, tx, message);
            break;
        default:
            logger.info(" -- [MessageArchive/recoverTransactedWork] invalid relation " + relation);
        }
    }

    private void handleTransactedDestination(RelationID relation, TransactionBranch tx, ServerMessage message) throws InvalidDestinationException {
        try {
            DestinationManager destination = DestinationUtil.getDestinationManager(relation.getObject());
            // Transacted produce relations are handed to the branch with the destination rather
            // than to the destination directly.
            tx.recoveredProduce(message, destination, relation);
        } catch (InvalidDestinationException e) {
            // a missing destination is tolerated only for relation type 'c'
            if (relation.getRelation() != 99)
                throw e;
        }
    }

    /**
     * Consume-side counterpart of handleTransactedDestination, with the same tolerance for a
     * missing subscription.
     */
    private void handleTransactedSubscription(RelationID relation, TransactionBranch tx, ServerMessage message) throws InvalidDestinationException {
        try {
            SubscriptionManager destination = SubscriptionUtil.getSubscriptionManager(relation.getObject());
            tx.recoveredConsume(message, destination, relation);
        } catch (InvalidDestinationException e) {
            if (relation.getRelation() != 99)
                throw e;
        }
    }

    /**
     * Non-transacted counterpart of recoverTransactedWork, with the same selection by object type.
     */
    private void recoverWork(ServerMessage message, RelationID relation) throws InvalidDestinationException {
        switch (relation.getObjectType()) {
        case 68: // 'D': destination
            handleDestination(relation, message);
            break;
        case 83: // 'S': subscription
            handleSubscription(relation, message);
            break;
        default:
            logger.info(" -- [MessageArchive/recoverWork] invalid relation " + relation);
        }
    }

    private void handleDestination(RelationID relation, ServerMessage message) throws InvalidDestinationException {
        try {
            DestinationManager destination = DestinationUtil.getDestinationManager(relation.getObject());
            // The relation code is passed along so the destination can tell which kind of link is
            // being restored.
            destination.recoveredProduce(message, relation.getRelation());
        } catch (InvalidDestinationException e) {
            if (relation.getRelation() != 99)
                throw e;
        }
    }

    private void handleSubscription(RelationID relation, ServerMessage message) throws InvalidDestinationException {
        try {
            SubscriptionManager subscription = SubscriptionUtil.getSubscriptionManager(relation.getObject());
            subscription.recoveredConsume(message, relation.getRelation());
        } catch (InvalidDestinationException e) {
            // As in the other handlers, only relation code 99 survives a missing subscription;
            // every other code rethrows.
            if (relation.getRelation() != 99)
                throw e;
        }
    }

    /**
     * Maps each EntityID to its rebuilt message, keyed the same way relations name their subject.
     */
    private class RecoveryHelper {
        private final Map messages = new HashMap();

        private void restoredMessage(ServerMessage message) {
            if (logger.isLoggable(JeusLevel.DEV))
                logger.debug(" -- [MessageArchive/recoveredMessage] " + message.getEntityID() + " -> " + message);
            MessageID id = message.getMessageID();
            // Restored message IDs are marked persisted, and the shared connection counter is
            // lifted to at least their connection ID.
            id.setPersisted(true);
            connectionID.set(Math.max(connectionID.get(), id.getConnectionID()));
            messages.put(message.getEntityID(), message);
        }

        private void removedMessage(EntityID id) {
            if (logger.isLoggable(JeusLevel.DEV))
                logger.debug(" -- [MessageArchive/removedMessage] " + id);
            ServerMessage message = (ServerMessage) messages.remove(id);
            if (message != null) {
                // A removed message has clearResource called on it; an ID not in the map is
                // ignored.
                message.clearResource();
            }
        }

        private ServerMessage findMessage(EntityID id) {
            return (ServerMessage) messages.get(id);
        }

        private void clear() {
            messages.clear();
        }
    }

    /**
     * Writes the storage dump to standard output.
     */
    public void dump() {
        storage.dump(System.out);
    }
}
