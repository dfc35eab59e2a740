/*
 * Contract for recording, per message ID, the global consumers it is still bound for, with a
 * delivered flag per pair. Records can be deleted by message, consumer or pair, and IDs can be
 * renamed in bulk. The overloads that take a txContext or a JDBC Connection with an autoCommit
 * flag let a write take part in the caller's transaction.
 */
package jeus.jms.server.persistent;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

import jeus.jms.server.transaction.txContext;

public interface DeliverListStorabe {

  public boolean      deleteGConsumerID(long gconsumerID);

  public boolean      deleteMessageID(String messageID);

  public boolean      deleteMessageIDGConsumerID(String messageID, long gconsumerID);

  public Hashtable    getMessagesGConsumerIDs();
  
  public boolean      replaceMessageIDs(String[] oldMessageIDs, String[] newMessageIDs);

  public boolean      save(String messageID, long[] gConsumerIDs, ArrayList consumers);

  public boolean      setDelivered(String messageID, long gConsumerID);

  public ArrayList    getDeliveredMsgIDsGConsumerIDs();

  public void         freeDeliveredMsgIDsGConsumerIDs();

  public boolean      replaceGConsumerIDsTables(ArrayList oldIDs, ArrayList newIDs);
  
  public boolean      save(String messageID, long[] gConsumerIDs, ArrayList consumers, txContext tx);
  
  public boolean      deleteMessageIDGConsumerID(String messageID, long gconsumerID, Connection conn, boolean autoCommit);
  
  public void         close();

}
