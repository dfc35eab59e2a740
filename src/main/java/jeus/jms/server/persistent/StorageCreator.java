/*
 * Chooses a storage backend from the storage configuration and acts as the factory for message,
 * transaction, destination and subscription storages. getStorageCreator returns a file creator
 * when file storage is set and a database creator when DB storage is set. A null configuration, or
 * one that sets neither, yields a NullStorageCreator.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.sql.SQLException;

import jeus.jms.common.logger.JMSLogger;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.DbStorageType;
import jeus.xml.binding.jeusDD.FileStorageType;
import jeus.xml.binding.jeusDD.StorageType;

public abstract class StorageCreator {
    public static final String TRANSACTION_NAME = "Transaction";
    public static final String DESTINATION_NAME = "Destination";
    public static final String SUBSCRIPTION_NAME = "Subscription";
    public static final String RELATION_NAME = "Relation";
    public static final String MESSAGE_NAME = "Message";
    public static final String CONTROL_NAME = "Control";
    protected static final JeusLogger logger = JMSLogger.getLogger(StorageCreator.class);

    public static StorageCreator getStorageCreator(StorageType storageType) throws Exception {
        if (storageType == null) {
            return new NullStorageCreator();
        } else if (storageType.isSetFileStorage()) {
            FileStorageType fileStorage = storageType.getFileStorage();
            return new FileStorageCreator(fileStorage);
        } else if (storageType.isSetDbStorage()) {
            DbStorageType dbStorage = storageType.getDbStorage();
            // Database creators come from a static factory method rather than a constructor; any
            // exception it throws propagates to the caller.
            return DBStorageCreator.createDBStorageCreator(dbStorage);
        } else {
            return new NullStorageCreator();
        }
    }

    public abstract AbstractStorage createMessageStorage() throws SQLException, IOException;

    public abstract AbstractStorage createTransactionStorage() throws SQLException, IOException;

    public abstract AbstractStorage createDestinationStorage() throws SQLException, IOException;

    public abstract AbstractStorage createSubscriptionStorage() throws SQLException, IOException;
}
