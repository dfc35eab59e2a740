/*
 * Stores serialized transaction contexts as rows of the TX_CONTEXTCONTENT table, keyed by a
 * transaction key ID, over one JDBC connection held in manual-commit mode. save inserts one row
 * and commits, remove deletes matching rows and commits, and getRestoredtxContext reads every row
 * back, rebuilding a txContext from the stored bytes and reapplying the key taken from the row.
 * The table is created lazily by the first save through PersistentUtil, guarded by a static flag
 * shared by all instances. close releases the connection.
 */
package jeus.jms.server.persistent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.jms.JMSException;

import jeus.jms.common.message.DataIO;
import jeus.jms.server.JMSServer;
import jeus.jms.server.transaction.txContext;

public class PersistentTxTable implements PersistentTx {
  /**
   * Static, so it is shared by every instance; each constructor resets it to false, so the next
   * save on any instance rechecks the table.
   */
  private static boolean isTableCreated;
  
  private Connection conn;

  /**
   * Turning off auto-commit makes each save or remove durable only at its explicit commit; if that
   * fails, a JMSException is thrown and the object is not built.
   */
  public PersistentTxTable(Connection _conn) throws JMSException {
     conn = _conn;
    try {
      conn.setAutoCommit(false);
    } catch(SQLException ex) {
      throw new JMSException("[JMS] PersistentTxTable cannot set java.sql.Connection to be not-autocommit mode");
    }

    // The reset is harmless when the table already exists, because createTable_notClose checks for
    // it and returns early.
    isTableCreated = false;
  }
  
  public void save(String txKeyID, byte[] data) throws JMSException {
    PreparedStatement insert = null;

    // once it is called createTable method, table should be created if it doesn't exist.
    // so next time, dont have to call again.
    if ( !isTableCreated ) {
      // createTable_notClose logs rather than throws, so the flag is set even when creation
      // failed; the insert below then raises JMSException.
      PersistentUtil.createTable_notClose("TX_CONTEXTCONTENT", conn);
      isTableCreated = true;
    }    
    
    //1. insert the contex content.
    String sql = "insert into TX_CONTEXTCONTENT VALUES (?,?)";

    try {
      insert = conn.prepareStatement(sql);
      insert.setString(1, txKeyID);
      // The blob is streamed with an explicit length of data.length; a null array fails here with
      // NullPointerException rather than JMSException.
      ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
      insert.setBinaryStream(2, bytearrayinputstream, data.length);      
      insert.executeUpdate();
      insert.close();
    } catch (SQLException ex) {
      throw new JMSException("[JMS] PersistentTxTable cannot insert trasaction data to table TX_CONTEXTCONTENT");
    } finally {
      if (insert != null) {
        try {
          insert.close();
        } catch (SQLException ex) {
          // nothing to do
        }
      }
    }
    
    // The commit sits outside the insert try, so it runs only after a successful insert; a failed
    // insert throws before reaching it.
    try{
      conn.commit();
    }catch(SQLException ex){
      throw new JMSException("[JMS] PersistentTxTable cannot commit trasaction data to table TX_CONTEXTCONTENT");
    }
  }
  
  /**
   * Delete errors are only logged and printed, not thrown, so removing an absent key still reaches
   * commit; only a failed commit raises JMSException.
   */
  public void remove(String txKeyID) throws JMSException{
    JMSServer.log("[JMS] PersistentTxTable remove txKeyID:"+txKeyID);

    PreparedStatement delete = null;
    try {
      delete = conn.prepareStatement("delete from TX_CONTEXTCONTENT where TXKEYID = ?");
      delete.setString(1, txKeyID);
      delete.executeUpdate();
    } catch (SQLException ex) {
      JMSServer.log("[JMS] PersistentTxTable Error while removing " + txKeyID + " from " + "TX_CONTEXTCONTENT");
      ex.printStackTrace();
    } finally {
      if (delete != null) {
        try {
          delete.close();
        } catch (SQLException ex) {
          // nothing to do
        }
      }
    }
    
    try{
      conn.commit();
    }catch(SQLException ex){
      throw new JMSException("[JMS] PersistentTxTable cannot commit trasaction data to table TX_CONTEXTCONTENT");
    }
  }
  
  /**
   * Returns an empty list when the table does not exist, such as before any save ran; otherwise
   * one txContext per row, in result order.
   */
  public ArrayList getRestoredtxContext() throws JMSException{
    PreparedStatement query = null;
    ResultSet result = null;
    String sql = null;
    ArrayList restoredTxCxts = new ArrayList();
    
    try {
      if(!PersistentUtil.isTableExist_notClose("TX_CONTEXTCONTENT",conn)){
        return restoredTxCxts;
      }
      
      sql = "select * from TX_CONTEXTCONTENT";

      query = conn.prepareStatement(sql);
      result = query.executeQuery();

      while (result.next()) {
        String keyID = result.getString("txKeyID");
        // The bytes are decoded by txContext.JreadExternal through DataIO; an IOException while
        // decoding any row becomes a JMSException and aborts the whole restore.
        byte[] data = result.getBytes("Contents");
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataIO dio = new DataIO(bis);
        txContext tpCxt = new txContext();
        tpCxt.JreadExternal(dio);
        //re-set the txKeyID.
        tpCxt.setTxKeyID(keyID);
        restoredTxCxts.add(tpCxt);
      }        
      return restoredTxCxts;
    }catch (SQLException e) {
      throw new JMSException("[JMS] PersistentTxTable cannot get stored transaction context content for possibly db connection");
    }catch (IOException ex) {
      throw new JMSException("[JMS] PersistentTxTable cannot get stored transaction context content for possibly data curruption");
    } finally {
      if (result != null) {
        try {
          result.close();
        } catch (SQLException ex) {
          // nothing to do
        }
      }
      if (query != null) {
        try {
          query.close();
        } catch (SQLException ex) {
          // nothing to do
        }
      }
    }
  }
  
  /**
   * A close failure is only logged; the field keeps its reference.
   */
  public void close() {
    if ( conn != null ) {
      try {
        conn.close();
      } catch(SQLException ex) {
        JMSServer.log("[JMS] PersistentTxTable cannot close java.sql.Connection " + conn);
      }
    }
  }  

}
