/*
 * Base for managers that record message relations in the message archive, tagging each relation
 * with this manager's entity ID. Callers build a RelationID through the getRelationID overloads,
 * then append or complete it. IO failures are either wrapped in JMSException or logged and
 * reported as false.
 */
package jeus.jms.server.manager;

import java.io.IOException;

import javax.jms.JMSException;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.MessageArchive;
import jeus.jms.server.persistent.RelationID;
import jeus.jms.server.transaction.TransactionManager;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class MessageManager {

	protected final MessageArchive msgArchive;
	protected final EntityID entityID;

	protected final JeusLogger logger = JMSLogger.getLogger(
			(messageManagerClass == null ? (messageManagerClass = loadClass("jeus.jms.server.manager" + "."
					+ "MessageManager")) : messageManagerClass).getName() /* all subclasses */);

	protected MessageManager(EntityID entityID) {
		this.msgArchive = StorageManager.getMessageStorage();
		this.entityID = entityID;
	}

	protected RelationID getRelationID(short type, ServerMessage msg) {
		return getRelationID(type, msg, TransactionManager.NO_TRANSACTION);
	}

	protected RelationID getRelationID(short type, ServerMessage msg, EntityID transactionID) {
		return getRelationID(type, msg.getEntityID(), transactionID);
	}

	/**
	 * All overloads end here, with this manager's entityID in the third slot. The shorter forms
	 * take the primary ID from the message and default the transaction to NO_TRANSACTION.
	 */
	protected RelationID getRelationID(short type, EntityID primaryID, EntityID transactionID) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ------ [MessageManager/getRelationID] " + //
					((char) type) + "::" + primaryID + "::" + entityID + "::" //
					+ transactionID);

		return new RelationID(type, primaryID, entityID, transactionID);
	}

	protected boolean appendRelation(RelationID relationID, boolean sync) throws JMSException {
		try {
			// A non-null archive result means the relation was appended. An IOException is
			// rethrown as JMSException carrying its text.
			return msgArchive.relation(relationID, sync) != null;
		} catch (IOException ex) {
			throw new JMSException(ex.toString());
		}
	}

	/**
	 * Logs a warning and returns false instead of throwing.
	 */
	protected boolean appendRelationIgnore(RelationID relationID, boolean sync) {
		try {
			return appendRelation(relationID, sync);
		} catch (JMSException ex) {
			logger.warning(ex.getMessage());
			return false;
		}
	}

	protected boolean relationCompleted(RelationID relationID, boolean sync) {
		try {
			return msgArchive.relationCompleted(relationID, sync);
		} catch (IOException ex) {
			logger.log(ex.getMessage());
			return false;
		}
	}

	protected boolean messageCompleted(EntityID entityID, boolean sync) {
		// Builds a relation with type 99 outside any transaction and hands it to
		// compositeCompleted.
		RelationID relationID = getRelationID((short) 99,
				entityID, TransactionManager.NO_TRANSACTION);

		try {
			return msgArchive.compositeCompleted(relationID, sync);
		} catch (IOException ex) {
			logger.log(ex.getMessage());
			return false;
		}
	}

	protected boolean isTransactional(long txID) {
		// A txID of 42 gives true; -1 gives false.
		return txID != -1L;
	}

	/**
	 * Syncs the message archive.
	 */
	protected boolean sync(long maxResetTimeHint) {
		return msgArchive.sync(maxResetTimeHint);
	}

	protected boolean sync() {
		return msgArchive.sync();
	}

	static Class messageManagerClass;

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

}
