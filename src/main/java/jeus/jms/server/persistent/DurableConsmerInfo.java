/*
 * Extends the consumer holder with client ID and durable subscription name. It reads and writes
 * all six fields through DataIO.
 */
package jeus.jms.server.persistent;

import java.io.IOException;

import jeus.jms.common.message.DataIO;

public class DurableConsmerInfo extends ConsumerInfo {
  public  String         ClientID;
  public  String         DurableName;  

  public DurableConsmerInfo(long _GConsumerID, 
                            int _ClientEntryID, 
                            int _LocalConsumerID,  
                            String _DestName,
                            String _ClientID, 
                            String _DurableName) {
    super(_GConsumerID, _ClientEntryID, _LocalConsumerID, _DestName);

    ClientID = _ClientID;
    DurableName = _DurableName;
  }
  
  public DurableConsmerInfo() {
  }
  
  public void JreadExternal(DataIO dio) throws IOException {
    // Fields are read in the same order JwriteExternal writes them: one long, two ints, then three
    // strings. Changing one method without the other misreads every stored record.
    GConsumerID = dio.getLong();
    ClientEntryID = dio.getInt();
    LocalConsumerID = dio.getInt();
    DestName = dio.getString();
    ClientID = dio.getString();
    DurableName = dio.getString();
  }

  public void JwriteExternal(DataIO dio) throws IOException {
    dio.writeLong(GConsumerID);
    dio.writeInt(ClientEntryID);
    dio.writeInt(LocalConsumerID);
    dio.writeString(DestName);
    dio.writeString(ClientID);
    dio.writeString(DurableName);
  }
}
