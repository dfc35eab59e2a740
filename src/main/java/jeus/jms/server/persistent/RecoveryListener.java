/*
 * Callback contract that storage recovery invokes while replaying records, with one method for
 * each kind of record added or removed.
 */
package jeus.jms.server.persistent;

interface RecoveryListener {
    void entityAdded(Record record) throws Exception;

    void relationAdded(Record record) throws Exception;

    void compositeAdded(Record record) throws Exception;

    void entityRemoved(Record record) throws Exception;

    void relationRemoved(Record record) throws Exception;

    void compositeRemoved(Record record) throws Exception;
}
