/*
 * Declares the operations of a message store: add, fetch, list and remove messages by ID,
 * optionally within a transaction context. It also marks messages delivered, renames IDs in bulk,
 * reports the backing table name and closes the store.
 */
package jeus.jms.server.persistent;

import java.util.ArrayList;

import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.server.transaction.txContext;

public interface MessageStorable{

    public boolean addMessage(MessageImpl messageInfo);
    public boolean setDelivered(String messageID);
    public boolean removeMessage(String messageID);
    public java.util.ArrayList getMessages();
    public boolean replaceID(String[] oldMessageIDs, String[] newMessageIDs);
    public boolean removeMessage(String messageID, txContext txContext);
    public String getTableName();
    public boolean addMessage(MessageImpl messageInfo, txContext TxContext);
    public MessageImpl getMessage(String MessageID);
    public void close();
    
}
