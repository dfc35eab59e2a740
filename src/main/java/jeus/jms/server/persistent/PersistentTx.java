/*
 * Declares storage of transaction context bytes keyed by message ID, with save, remove, bulk
 * restore of saved contexts, and close.
 */
package jeus.jms.server.persistent;

import java.util.ArrayList;

import javax.jms.JMSException;

public interface PersistentTx {

    public static final String StorageTargetName = "TX_CONTEXTCONTENT";
    public void save(String messageID, byte[] contents) throws JMSException;
    public void remove(String messageID) throws JMSException;
    public ArrayList getRestoredtxContext() throws JMSException;
    public void close();
}
