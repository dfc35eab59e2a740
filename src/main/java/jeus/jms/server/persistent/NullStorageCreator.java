/*
 * Hands out one NullStorage, created in the constructor, as the message, transaction, destination
 * and subscription storage alike, so none of them persists anything.
 */
package jeus.jms.server.persistent;

public class NullStorageCreator extends StorageCreator {
    private NullStorage entityStorage;

    public NullStorageCreator() {
        entityStorage = new NullStorage();
    }

    public AbstractStorage createMessageStorage() {
        return entityStorage;
    }

    public AbstractStorage createTransactionStorage() {
        return entityStorage;
    }

    public AbstractStorage createDestinationStorage() {
        return entityStorage;
    }

    public AbstractStorage createSubscriptionStorage() {
        return entityStorage;
    }
}
