/*
 * Holds the four persistence archives (message, destination, subscription, transaction) in static
 * fields for the whole server and hands them out through getters. initStorage must run first,
 * since it builds each archive from the storage the given creator supplies; until then every
 * method except shutdown dereferences a null field. After that, the destination and subscription
 * archives are initialized by their own calls. startRecovery initializes the transaction archive
 * before the message archive. Connection and message IDs come from the message archive.
 */
package jeus.jms.server.manager;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.server.persistent.DestinationArchive;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.MessageArchive;
import jeus.jms.server.persistent.StorageCreator;
import jeus.jms.server.persistent.SubscriptionArchive;
import jeus.jms.server.persistent.TransactionArchive;
import jeus.util.logging.JeusLogger;

public class StorageManager {

    private static MessageArchive msgArchive;

    private static TransactionArchive txArchive;

    private static DestinationArchive dmArchive;

    private static SubscriptionArchive smArchive;

    /**
     * The Class passed to the logger is resolved by name once through loadClass and cached in
     * storageManagerClass.
     */
    private static JeusLogger logger = JMSLogger.getLogger(StorageManager.storageManagerClass == null ? (StorageManager.storageManagerClass = loadClass("jeus.jms.server.manager.StorageManager")) : StorageManager.storageManagerClass);

    public static void initStorage(StorageCreator storageCreator) throws Exception {
        logger.debug(" -- [StorageManager/initStorage] " + storageCreator);
        msgArchive = new MessageArchive(storageCreator.createMessageStorage());
        dmArchive = new DestinationArchive(storageCreator.createDestinationStorage());
        smArchive = new SubscriptionArchive(storageCreator.createSubscriptionStorage());
        txArchive = new TransactionArchive(storageCreator.createTransactionStorage());
    }

    public static void initDestination() throws Exception {
        logger.debug(" -- [StorageManager/initDestination] ");
        dmArchive.initialize();
    }

    public static void initSubscription() throws Exception {
        logger.debug(" -- [StorageManager/initSubscription] ");
        smArchive.initialize();
    }

    public static void startRecovery() throws Exception {
        logger.debug(" -- [StorageManager/startRecovery] recovery from storage start");
        txArchive.initialize();
        msgArchive.initialize();
        logger.debug(" -- [StorageManager/startRecovery] recovery from storage completed");
    }

    /**
     * Each archive is null-checked, so shutdown does nothing for archives that were never created,
     * for example before initStorage or after it threw midway; subscription and destination
     * archives close before the transaction and message ones.
     */
    public static void shutdown() {
        if (smArchive != null) smArchive.shutdown();
        if (dmArchive != null) dmArchive.shutdown();
        if (txArchive != null) txArchive.shutdown();
        if (msgArchive != null) msgArchive.shutdown();
    }

    public static long getNextConnectionID() {
        return msgArchive.getNextConnectionID();
    }

    public static EntityID getNextMessageID(byte arrivedWay) {
        return msgArchive.createMessageID(arrivedWay);
    }

    public static MessageArchive getMessageStorage() {
        return msgArchive;
    }

    public static TransactionArchive getTransactionStorage() {
        return txArchive;
    }

    public static DestinationArchive getDestinationStorage() {
        return dmArchive;
    }

    public static SubscriptionArchive getSubscriptionStorage() {
        return smArchive;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException exception) {
            // A missing class surfaces as NoClassDefFoundError, an Error, with the lookup failure
            // kept as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
        }
    }

    static Class storageManagerClass;
}
