/*
 * Public field holder for one consumer: its global ID, client entry ID, local consumer ID and
 * destination name, filled by the constructor or set directly.
 */
package jeus.jms.server.persistent;

public class ConsumerInfo {
  public long   GConsumerID;
  public int    ClientEntryID;
  public int    LocalConsumerID;
  public String DestName;

  public ConsumerInfo(long _GConsumerID, int _ClientEntryID,
      int _LocalConsumerID, String _DestName) {
    GConsumerID = _GConsumerID;
    ClientEntryID = _ClientEntryID;
    LocalConsumerID = _LocalConsumerID;
    DestName = _DestName;
  }

  public ConsumerInfo() {
  }
  
  public void setGConsumerID(long _GConsumerID) {
    GConsumerID = _GConsumerID;
  }
}
