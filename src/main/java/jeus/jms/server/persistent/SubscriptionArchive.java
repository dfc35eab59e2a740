/*
 * Persists durable subscription configurations as entity records and rebuilds them at startup.
 * initialize replays storage through a recovery listener that collects each added config by entity
 * ID, drops removed ones, and raises the inherited sequencer. It then hands every surviving config
 * to SubscriptionUtil. write and remove each create a record, update the inherited entity
 * tracking, and pass the record to storage.write.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageFactory;
import jeus.jms.server.config.DurableSubscriptionConfig;
import jeus.jms.server.manager.SubscriptionUtil;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class SubscriptionArchive extends CommonArchive {
	private JeusLogger logger = JMSLogger.getLogger(SubscriptionArchive.class);

	public SubscriptionArchive(AbstractStorage storage) throws Exception {
		super(storage);
	}

	public void initialize() throws Exception {
		final Map<EntityID, DurableSubscriptionConfig> restored = new HashMap<EntityID, DurableSubscriptionConfig>();
		storage.recover(new CommonArchive.DefaultRecoveryListener() {
			public void entityAdded(Record record) throws Exception {
				super.entityAdded(record);
				EntityID entityID = record.getSubject();

				// This keeps the sequencer from falling below any recovered reference ID.
				sequencer.set(Math.max(sequencer.get(), entityID.getReferenceID()));

				DurableSubscriptionConfig config = new DurableSubscriptionConfig(entityID,
						record.getStreamPacket(512));
				// A later add for the same ID replaces the earlier config, and a later removal
				// deletes it. The map therefore ends with the last surviving config per ID in
				// replay order.
				restored.put(entityID, config);
			}

			public void entityRemoved(Record record) throws Exception {
				super.entityRemoved(record);
				restored.remove(record.getSubject());
			}
		});
		// Restoration starts only after the full replay, so a subscription removed later in
		// storage is never restored.
		restoreSubscription(restored);
	}

	/**
	 * restore the recovered durable subscriptions
	 */
	private void restoreSubscription(Map<EntityID, DurableSubscriptionConfig> restored) throws Exception {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [SubscriptionArchive/restoreSubscription] " + restored);
		}

		for (Iterator it = restored.values().iterator(); it.hasNext();) {
			DurableSubscriptionConfig config = (DurableSubscriptionConfig) it.next();
			SubscriptionUtil.restoredDurableSubscription(config);
		}
	}

	public boolean write(EntityID entityID, DurableSubscriptionConfig config) {
		logger.debug(" -- [SubscriptionArchive/write] " + config);
		// write tags its record with relation code 110 and remove with 99. Both use a NULL_KEY
		// object and no transaction.
		RelationID relationID = new RelationID((short) 110, entityID);

		try {
			ByteBuffer contents = MessageFactory.serialize(config, 512, true);
			// The serialized config becomes the record body; record type 69 is used for both adds
			// and removals.
			Record record = storage.createRecord((byte) 69, relationID, contents);
			addEntity(entityID, record);
			storage.write(record, true);
			return true;
		} catch (IOException e) {
			logger.directLog(e);
			return false;
		}
	}

	public boolean remove(EntityID entityID) {
		logger.debug(" -- [SubscriptionArchive/remove] " + entityID);
		RelationID relationID = new RelationID((short) 99, entityID);

		try {
			Record record = storage.createRecord((byte) 69, relationID);
			// A removal record carries status 88 and has no body.
			record.status((byte) 88);
			removeEntity(entityID, record);
			storage.write(record, true);
			return true;
		} catch (IOException e) {
			logger.directLog(e);
			return false;
		}
	}

	public synchronized EntityID createSubscriptionID() {
		return createTargetID((byte) 83);
	}

	/**
	 * The inherited archive state is shut down before the underlying storage.
	 */
	public synchronized void shutdown() {
		super.shutdown();
		storage.shutdown();
	}
}
