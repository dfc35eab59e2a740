/*
 * Contract for persisting three kinds of consumers: non-durable subscribers, durable subscribers
 * and receivers. Each record is identified by a long global consumer ID. Implementations save,
 * look up, delete and renumber these records, and copy their state to or from a ServerMetaData1.
 * Durable records also carry client ID, subscription name and selector.
 */
package jeus.jms.server.persistent;

import java.util.ArrayList;

import jeus.jms.common.admin.ServerMetaData1;

public interface ConsumerStorable {
  /**
   * Names for the three consumer tables, one per consumer kind, shared by all implementations.
   */
  static final String tableNameNonDurable = "NONDURABLECONSUMER";
  static final String tableNameDurable = "DURABLECONSUMER";
  static final String tableNameReceiver = "RECEIVERCONSUMER";

  public  ArrayList        getNonDurableConsumersList();

  public  ArrayList        getDurableConsumersList();

  public  ArrayList        getReceiverConsumersList();

  public  boolean          saveNonDurable(long   GConsumerID, int clientEntryID,
                                          int LConsumerID, String destName);

  public  boolean          saveReceiver(long   GConsumerID, int clientEntryID,
                                        int LConsumerID, String destName);

  public  boolean          saveDurable(long   GConsumerID, int    clientEntryID,
                                       int LConsumerID, String destName,
                                       String clientID, String durableSubscriptionName,
                                       String messageSelector);
 
  /**
   * Durable lookup goes by client ID, subscription name and destination, while the other two kinds
   * are found by client entry ID and local consumer ID.
   */
  public  long             getDurableGConsumerID(String clientID, String durableName, String destName);
  
  public  long             getNonDurableGConsumerID(int clientEntryID, int localConsumerID);

  public  long             getReceiverGConsumerID(int clientEntryID, int localConsumerID);

  public  boolean          deleteNonDurable(long GConsumerID);

  public  boolean          deleteDurable(long GConsumerID);

  public  boolean          deleteReceiver(long GConsumerID);

  public  boolean          deleteNonDurable(long[]  GConsumerIDs);

  public  boolean          deleteReceiver(long[]  GConsumerIDs);

  public  void             initPersistentConsumers();

  /**
   * Old and new client entry IDs are passed as two parallel arrays.
   */
  public  boolean          replaceClientEntryIDs(int[] oldClientEntryIDs, int[] newClientEntryIDs);
  
  /**
   * Takes separate old/new global ID array pairs for each of the three consumer kinds, so each
   * table can be renumbered in one call.
   */
  public  boolean          replaceGConsumerIDs(long[] oldIDs,  long[] newIDs, 
                                               long[] oldDurableIDs, long[] newDurableIDs,
                                               long[] oldReceiverIDs, long[] newReceiverIDs);
                                               
  public void              setToMetaData1(ServerMetaData1 metaData);
  
  public void              setFromMetaData1(ServerMetaData1 metaData);
  
  public boolean           isExistingSubscriber(long gconsumerID);
}
