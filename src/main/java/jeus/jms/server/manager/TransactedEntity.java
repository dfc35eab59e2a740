package jeus.jms.server.manager;

import jeus.jms.server.transaction.TransactionalWorks;

/**
 * A destination or subscription that takes part in transactions: a transaction branch enlists it
 * when it prepares work on it and delists it when that work is committed or rolled back, so it
 * knows while it is in a transaction.
 */
public interface TransactedEntity {

    public void enlisted(TransactionalWorks branch);

    public void delisted(TransactionalWorks branch);

}
