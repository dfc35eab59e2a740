/*
 * Static JDBC helpers for the JMS store: testing whether a table exists by querying it, creating
 * and dropping tables, running single update statements, mapping destination names to table names
 * within a 30-character limit, and closing connections. Table names are upper-cased before use;
 * deliver-list and destination-map tables get fixed column layouts, and other tables take their
 * DDL from JMSServer. Destination names too long to fit are shortened and recorded in a
 * DestinationTableName table, optionally prefixed by JMSServer.dbTableNamePrefix, so later lookups
 * return the same name. Many failures are logged rather than thrown, so callers see false or a
 * missing table instead of an exception.
 */
package jeus.jms.server.persistent;

import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.jms.JMSException;

import jeus.jms.server.JMSServer;
import jeus.jms.server.config.DataSourceWrapper;
import jeus.server.enginecontainer.InvocationManager;

public class PersistentUtil {
  /**
   * Cached after the first successful fetch; it stays null if the fetch failed, so the next call
   * tries again.
   */
  private static String sql_tableExist = null;

  /**
   * Returns the SQL used to check table existence, fetching it from the server on first use.
   */
  private static String getSQl_tableExist(){
    if(sql_tableExist != null)
      return sql_tableExist;
      
    try{
      // A failure is logged and null is returned.
      sql_tableExist = JMSServer.getCheckExistingTableSql();
    }catch(Exception e){
      JMSServer.log("[JMS] PersistentUtil fail in getting sql for checking table existence");
    }
    
    return sql_tableExist;
  }
    
  /**
   * To check if the table of the specified name is in DB
   * @return result
   */
  public static boolean isTableExist_notClose(String table, Connection conn){
    
    // Existence is decided by running select * on the table: any SQLException during execution
    // counts as absent, so permission or connection errors also yield false.
    boolean isExist = false;
    PreparedStatement  stmt = null;
    Statement st = null;
    String sql = null;
    
    try {

      try{
        // The table name is concatenated into the SQL unquoted, so it must already be valid
        // identifier text.
        sql = "select * from " + table;
        stmt = conn.prepareStatement(sql);
        try{
          // The returned ResultSet is not kept; closing stmt in finally also closes it under JDBC
          // rules.
          stmt.executeQuery();
          isExist = true;
        }catch(SQLException ex){
          isExist = false;
        }
      
      }catch(SQLException ex){

        // preparing the statement failed; try once more
        try{
          // If this retry also fails, the table is reported absent and both stack traces are
          // printed.
          stmt = conn.prepareStatement("select * from " + table);
          stmt.executeQuery();
          isExist = true;
        }
        catch(SQLException  e){
          isExist = false;
          ex.printStackTrace();
          e.printStackTrace();
        } 
      }
    } finally {
      try{
        if(stmt != null)
          stmt.close();

        if(st != null)
          st.close();          
      }catch(SQLException ex){
        // Close failures are logged with a message code and do not change the result.
        JMSServer.log(4595, ex, 0);      
      }    
    }
    
    return isExist;

  }
  
  /**
   * To drop the table of the specified name from DB
   */
  public static void dropTable_notClose(String[] tableNames , Connection conn){

	// Each name is upper-cased and dropped only if the existence check succeeds; a failed drop is
	// printed and the loop moves on to the next name.
	for(int i =0; i < tableNames.length ; i++){
	  String tableName = tableNames[i].toUpperCase();

	  if(isTableExist_notClose(tableName, conn)){
		  String sql = "DROP TABLE " + tableName;
		  try {
		    doUpdateQuery(conn, sql);
		  } catch(SQLException ex) {
            ex.printStackTrace();
            System.out.println("[JMS] PersistentUtil SQLException while dropTable_notClose with "+sql+" in dropTable_notClose "+ tableName);
		  }
      }
	}
  }

  /**
   * To create the table.
   */
  public static void createTable_notClose(String tableName, Connection conn){
    String sql = null;
  
    // Upper-casing first means the suffix test and existence check see the upper-case name; for
    // example queue1_deliverlist becomes QUEUE1_DELIVERLIST and gets the four-column layout.
    tableName = tableName.toUpperCase();
    if(isTableExist_notClose(tableName, conn)){
      return;
    }

    if(tableName.endsWith("_DELIVERLIST")){
	  sql = "CREATE TABLE " + tableName + " ( "
		     + " messageID VARCHAR(64), "
	         + " GConsumerID VARCHAR(64) , "
	         + " Flag INTEGER , "
	         + " Redelivered INTEGER "
	         + ")";

    }else if(tableName.equalsIgnoreCase("DestinationTableName")){
      // Only an exact case-insensitive match reaches this branch, so a prefixed map-table name
      // falls through to JMSServer.getCreateTableSql.
      sql = "CREATE TABLE DestinationTableName" + " ( "
            + " Destination VARCHAR(64) , "
            + " TableName VARCHAR(50) "       
            + ")";
    }else{
      try{
        // Other names take their DDL from JMSServer; an exception or a null result is logged and
        // no table is made.
        sql = JMSServer.getCreateTableSql(tableName);
      }catch(JMSException ex){
        JMSServer.log("[JMS] PersistentUtil cannot create table " + tableName, ex);
        return;        
      }
    }
    
    if(sql == null){
      JMSServer.log("[JMS] PersistentUtil cannot create table " + tableName);
      return;        
    } 

    try{
      // A creation failure is only logged, so the caller cannot tell it apart from success.
      doUpdateQuery(conn, sql);
    }catch(SQLException ex){
      JMSServer.log("[JMS] PersistentUtil SQLException while doUpdateQuery with "+sql+" in createTable "+ tableName);
    }
  }

  /**
   * To create the table.
   */
  public static void createTable(String tableName, Connection conn){
    // Same steps as createTable_notClose, also leaving conn open.
    String sql = null;
  
    tableName = tableName.toUpperCase();
    if(isTableExist_notClose(tableName, conn)){
      return;
    }

    if(tableName.endsWith("_DELIVERLIST")){
	  sql = "CREATE TABLE " + tableName + " ( "
		     + " messageID VARCHAR(64), "
	         + " GConsumerID VARCHAR(64) , "
	         + " Flag INTEGER , "
	         + " Redelivered INTEGER "
	         + ")";
    }else if(tableName.equalsIgnoreCase("DestinationTableName")){
      sql = "CREATE TABLE DestinationTableName" + " ( "
            + " Destination VARCHAR(64) , "
            + " TableName VARCHAR(50) "       
            + ")";
    }else{
      try{
        sql = JMSServer.getCreateTableSql(tableName);
      }catch(JMSException ex){
        JMSServer.log("[JMS] PersistentUtil cannot create table " + tableName, ex);
        return;        
      }
    }
    
    if(sql == null){
      JMSServer.log("[JMS] PersistentUtil cannot create table " + tableName);
      return;        
    } 

    try{
      doUpdateQuery(conn, sql);
    }catch(SQLException ex){
      JMSServer.log("[JMS] PersistentUtil SQLException while doUpdateQuery with "+sql+" in createTable "+ tableName);
    }
  }


  /**
   * Returns true on success or rethrows the SQLException; the statement is closed in every case
   * and close errors are ignored.
   */
  public static boolean doUpdateQuery(Connection conn, String sql) throws SQLException{
    PreparedStatement stmt = null;

    try {
      stmt = conn.prepareStatement(sql);
      stmt.executeUpdate();
      return true;
    } catch(SQLException ex) {
      throw ex;
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }          
      } catch(Exception ex) {
        // nothing to do
      }
    }
  }
  
  
  /*******************************************************************************
   * Manage matching between the queue name and table name.                      *
   ******************************************************************************/
  private static int MaxLengthTableName = 30;
  
  private static SoftReference tableRef = null;


  /**
   * Resolves the message-table name for a destination, using the _MESSAGE suffix.
   */
  public static String getMessageTableName(Connection conn, String destinationName) throws SQLException, JMSException{
    //destinationName is also going to be in uppercase.
    return getMessageTableName(conn, destinationName.toUpperCase(), "_MESSAGE");
  }

  public static String getDeliverTableName(Connection conn, String destinationName) throws SQLException, JMSException{
    //destinationName is also going to be in uppercase.
    return getMessageTableName(conn, destinationName.toUpperCase(), "_DELIVERLIST");
  }
  
  
  private static String getMessageTableName(Connection conn, String destinationName, String _TablePostFix) throws SQLException, JMSException{
    
    // Short names need no mapping: with _MESSAGE (8 characters), any destination of up to 22
    // characters maps directly, such as ORDERS_MESSAGE; with _DELIVERLIST (12 characters), the
    // limit is 18.
    if(destinationName.length() <= (MaxLengthTableName - _TablePostFix.length())){          
      return destinationName + _TablePostFix;   // _MESSAGE; // _DELIVERLIST
    }
    
    // A connection is needed only from here on, so a null conn is accepted for short names.
    if(conn == null) throw new  IllegalArgumentException("[JMS] PersistentUtil conn is null");

    // Load the mapping of destination names to table names.
    HashMap tableNamesMap;
    Object tpObj;
    // Without a cached map, the map table is created if absent and the whole mapping is read from
    // the database.
    if(tableRef != null && (tpObj=tableRef.get()) != null){
      tableNamesMap = (HashMap)tpObj;
    }else{
      if(JMSServer.dbTableNamePrefix!=null){
        createTable_notClose(JMSServer.dbTableNamePrefix+"DestinationTableName", conn);
      }else  
        createTable_notClose("DestinationTableName", conn);

      tableNamesMap= getTableNameMap(conn);
    }

    // Create table name
    String newTableName = generateNewTableName(destinationName, tableNamesMap, _TablePostFix);

    // Record a new mapping in the map
    if(!tableNamesMap.containsKey(destinationName + _TablePostFix)){

      // Only new mappings are stored: the map key carries the suffix, but the database row holds
      // the bare destination, and getTableNameMap rebuilds the suffix from the stored table name.
      tableNamesMap.put(destinationName + _TablePostFix, newTableName);
 
      // Add newTableName to DestinationTableName
      PreparedStatement insert = conn.prepareStatement("INSERT into " + (JMSServer.dbTableNamePrefix!=null ? JMSServer.dbTableNamePrefix : "") + "DestinationTableName VALUES ( ? , ? )");
      // The insert is not committed here; it becomes durable only when the caller's connection
      // commits.
      try {
        insert.setString(1, destinationName);
        insert.setString(2, newTableName);
        insert.executeUpdate();
      } finally {
        insert.close();
      }

    }

    return newTableName;
  }

  /**********
   * Create table name
   * destName is in uppercase already.
   ********/
  private static String generateNewTableName(String destName, HashMap tableNamesMap, String _TablePostFix) throws JMSException {

    // An existing mapping is reused, so repeated calls for one destination return the same name.
    if(tableNamesMap.containsKey(destName + _TablePostFix)){
      return (String) tableNamesMap.get(destName + _TablePostFix);
    }

    int postFixNum = 0;

    for(; postFixNum < Integer.MAX_VALUE ; postFixNum++){
      String postFix = String.valueOf(postFixNum);
      // The destination is truncated so that name, counter and suffix total 30: a 25-character
      // name with _MESSAGE and counter 0 keeps 30-1-8=21 characters; counter 10 keeps 20. The
      // first candidate not already mapped wins.
      String possibleTableName = destName.substring(0, MaxLengthTableName-postFix.length()-_TablePostFix.length()) + postFix + _TablePostFix;
      if(!tableNamesMap.containsValue(possibleTableName)) return possibleTableName;
    }

    // Reached only after every counter value is taken.
    throw new JMSException("[JMS] PersistentUtil cannot generate possilbe table name for destination, " + destName);

  }

  /**
   * To get table name map from db result set. 
   */
  private static HashMap getTableNameMap(Connection conn){
    PreparedStatement query = null;
    ResultSet result = null;
    HashMap tableNames = new HashMap();

    String sql;
    try{
      // The prefix matches the one used by the insert in getMessageTableName.
      sql = "select * from " + (JMSServer.dbTableNamePrefix!=null ? JMSServer.dbTableNamePrefix : "") + "DestinationTableName";

      query = conn.prepareStatement(sql);
      result = query.executeQuery();

      while (result.next()) {
        try{
          String mapped = result.getString("TableName");
          // Rows are keyed by destination plus a suffix inferred from the stored table name: a
          // name ending in _DELIVERLIST gives the deliver-list key, and anything else, null
          // included, gives the _MESSAGE key. A bad row is logged and skipped.
          tableNames.put(result.getString("Destination") + (mapped != null && mapped.toUpperCase().endsWith("_DELIVERLIST") ? "_DELIVERLIST" : "_MESSAGE"), mapped);
        }catch(Exception ex){
          ex.printStackTrace();

          JMSServer.log(4596, ex, 0);
        }
      }
    }catch (Exception ex) {
      // Any failure is logged, so the returned map may be empty or partial.
      JMSServer.log(4597, ex, 0);      
    }
    
    try {
        if (result != null)
          result.close();
    }catch(Exception ex) {
        JMSServer.log(4598, ex, 0);
    }
      
    try {
        if (query != null)
          query.close();
    }catch(SQLException ex) {
        JMSServer.log(4595, ex, 0);
    }

    return tableNames;  
  }
			
  /** 
   *  Close java.sql.Connection
   */
  static public void close(Connection dbCon){

    // Closes only when isClosed reports the connection open; if isClosed itself throws, close is
    // attempted anyway, and every Throwable is logged.
    if(dbCon != null){
      try{
        if(!dbCon.isClosed()){
          try{
            dbCon.close();            
          }catch(Throwable e1){
            JMSServer.log("Got problem while doing closing db connection"  , 3, e1);
          }
        }
      }catch(Throwable e){
        JMSServer.log("Got problem while checking 'isClosed' from db connection"  , 3, e);

        try{
          dbCon.close();
        }catch(Throwable e1){
          JMSServer.log("Got problem while doing closing db connection"  , 3, e1);
        }
      }finally{
		  
        // When DataSourceWrapper.dbpool_closeError is set, InvocationManager.postInvoke runs after
        // every close attempt, even for an already closed connection.
        if(DataSourceWrapper.dbpool_closeError){
          InvocationManager.postInvoke();
        }
      }        
    }       
  }

}
