/*
 * Stores client callback entries (entry ID, IP address, port) in a database table reached through
 * the server's DataSource, and keeps them in the ClientCallBackEntries list. When client fail-over
 * is on, the constructor loads existing rows into that list. sendResumeMessage then probes each
 * client and drops and deletes those that do not answer. save and delete add and remove rows, and
 * replaceClientEntryID renumbers rows using a Flag column. Each database method returns false, or
 * an empty list, when no DataSource is available.
 */
package jeus.jms.server.persistent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import jeus.jms.client.ClientManager;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.ClientCallBackInfo;
import jeus.jms.server.JMSServer;
import jeus.jms.server.config.DataSourceConfig;

public class PersistentClientEntryTable {

    private final String Default_tableName = "CLIENTENTRY";

    private String tableName;

    private DataSource ds;

    /**
     * List of ClientCallBackInfo. save does not add to it, and sendResumeMessage replaces it with
     * the entries that answered.
     */
    public ArrayList ClientCallBackEntries;

    public static boolean UseClientFailOver = 
        ThreadPool.getBooleanParamValue("jeus.jms.server.clientFailOver",false);

    public PersistentClientEntryTable(){
	ds = JMSServer.getDataSource();
	// For example, a prefix "JMS_" gives the table name "JMS_CLIENTENTRY".
	if(JMSServer.dbTableNamePrefix != null){
	    tableName = JMSServer.dbTableNamePrefix + Default_tableName;
	}else{
	    tableName = Default_tableName;
	}
	if(UseClientFailOver) {
	    ClientCallBackEntries = getClientEntries();
	}else {
	    ClientCallBackEntries = new ArrayList();
	}
    }

    /**
     * The first pass records -1 for clients that answer the check message and the entry ID for
     * those that do not, deleting their rows. The second pass compacts those IDs. For entries 4, 7
     * and 9 where only 7 fails, tmp is [-1,7,-1], the method returns [7] and the list keeps 4 and
     * 9.
     */
    public synchronized int[] sendResumeMessage() {
	
	int length = ClientCallBackEntries.size();
	int[] tmp = new int[length];
	int n = 0;
	ArrayList tmpClientCallBackEntries = new ArrayList();
	for (int i=0; i<length; i++) {
	    ClientCallBackInfo clientCallBackInfo 
            = (ClientCallBackInfo)ClientCallBackEntries.get(i);
	    if (ClientManager.sendCheckMessageTo(clientCallBackInfo.ipAddress, 
				      clientCallBackInfo.port,
				      (byte)0x01, (byte)0x02)) {
		tmp[i] = -1;
		tmpClientCallBackEntries.add(clientCallBackInfo);
	    } else {
		tmp[i] = clientCallBackInfo.clientEntryId;
		++n;
		// The result of delete is ignored, so the entry leaves the list even when the row deletion
		// fails.
		delete(clientCallBackInfo.clientEntryId);
	    }
	}
	ClientCallBackEntries = tmpClientCallBackEntries;
	int[] deleteEntryList = new int[n];
	n = 0;
	for (int i=0; i<tmp.length; i++) {
	    if (tmp[i] != -1) {
		deleteEntryList[n++] = tmp[i];
	    }
	}
	return deleteEntryList;
    }

    /**
     * When table checking is enabled and the table is missing, this returns false without
     * inserting. The fourth inserted value is always 0.
     */
    public synchronized boolean save(int ClienetEntryID, String IpAddress, int port) {

        Connection conn = null;
        PreparedStatement pstmt = null;
        String query = null;
        boolean success = false;
	if (ds == null){ 
            return success;
        }

        try {
            // get Connection and preparedStatement
            conn = ds.getConnection();
	    if(!DataSourceConfig.table_exist_check ||
                PersistentUtil.isTableExist_notClose(tableName, conn)) {
                    
                // set query
                query = "insert into " + tableName + " VALUES (?,?,?,?)";
                pstmt = conn.prepareStatement(query);

                // execute
                pstmt.setInt(1, ClienetEntryID);
                pstmt.setString(2, IpAddress);
                pstmt.setInt(3, port);
                pstmt.setInt(4, 0);
                pstmt.executeUpdate();
                pstmt.close();
		pstmt = null;	
                success = true;
            }
        } 
        catch (Throwable ex) {
            success = false;
            // Any failure is logged and reported as false.
            JMSServer.log(4650, ex, 0);
        }
        finally {
            // The connection is closed on every path.
            PersistentUtil.close(conn);			
        }
        return success;
    }


    /**
     * Returns true even when no row matched, because the update count is not checked.
     */
    public synchronized boolean delete(int ClienetEntryID){

        Connection conn = null;
        PreparedStatement pstmt = null;
        String query = null;
        boolean success = false;

        if (ds == null) {
            return success;
        }
	try{
	    // get Connection and preparedStatement
	    conn = ds.getConnection();

	    // set query
	    query = "delete from " + tableName + " where ClientEntryID = "
	      	+ ClienetEntryID + " ";
	    pstmt = conn.prepareStatement(query);

	    // execute
	    pstmt.executeUpdate();
	    pstmt.close();
	    pstmt = null;	
	    success = true;
		
	}
	catch (Throwable ex) {
	    success = false;
	    JMSServer.log(4650, ex, 0);
	}finally {
                try {
                    PersistentUtil.close(conn);		
                } catch (Throwable t) {
                    // A close failure is logged under its own code and does not change the result.
                    JMSServer.log(4651, t, 0);
                }
            }
        return success;
    }

    /**
     * All flags are first reset to 0. Each pair then renames only rows that still have Flag 0 and
     * sets Flag 1, so a row that was already renamed is not matched again. With ids [1,2] and
     * newIds [2,3], row 1 becomes 2 with Flag 1, and only the original row 2 becomes 3.
     */
    public synchronized boolean replaceClientEntryID(int[] ids, int[] newIds) {

	Connection conn = null;
	PreparedStatement pstmt = null;
	String query = null;
	boolean success = false;

	if (ds == null) {
	    return false;
	}
	if (ids == null || newIds == null || ids.length != newIds.length || newIds.length == 0) {
	    return false;
	}

	try{
	    // get Connection and preparedStatement
	    conn = ds.getConnection();
	    
	//set Flag 0
	    query = "UPDATE " + tableName +
	       	" SET Flag = 0 " + " WHERE ClientEntryID > -1 ";
	    pstmt = conn.prepareStatement(query);

	    pstmt.executeUpdate();
	    pstmt.close();
	    pstmt = null;
	    
    	    for (int i=0; i<ids.length; i++) {
		query = "UPDATE " + tableName +
		   	" SET ClientEntryID = " + newIds[i] + 
			" , Flag = 1 WHERE Flag = 0 and ClientEntryID = " + ids[i];
		// All updates share one connection, and this method does nothing to undo earlier ones if a
		// later one fails.
		PersistentUtil.doUpdateQuery(conn, query);
	    }
	    success = true;
  	}
	catch (SQLException ex) {
	    success = false;
	    JMSServer.log(4652, ex, 0);
	}
        finally {
            PersistentUtil.close(conn);			
        }

	return success;

    }

    /**
     * Reads every row into a ClientCallBackInfo. On any failure, it logs and returns the rows read
     * so far.
     */
    private synchronized ArrayList getClientEntries(){

	Connection conn = null;
	PreparedStatement pstmt = null;
	String query = null;
	ArrayList clientEntries = new ArrayList();
	ResultSet result = null;

	if (ds == null) {
	    return clientEntries;
	}	
	try{
	    // get Connection and preparedStatement
	    conn = ds.getConnection();
	    if(!DataSourceConfig.table_exist_check ||
                PersistentUtil.isTableExist_notClose(tableName, conn)){
                    
                // set query
                query = "select * from " + tableName;
                pstmt = conn.prepareStatement(query);

                // execute
                result = pstmt.executeQuery();

                // add
                while(result.next()){
                    clientEntries.add(new ClientCallBackInfo(result.getInt("ClientEntryID"), result.getString("IpAddress"), 
                        result.getInt("Port") ));
                }
                // Close failures are logged without discarding the entries already collected.
                try {
                    if(result != null)
                        result.close();
                }
                catch(Exception ex) {
                    JMSServer.log(4654, ex, 0);
                }
                result = null;
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    }
                    catch (java.sql.SQLException ex) {
                        JMSServer.log(4655, ex, 0);
                    }
                    pstmt = null;
                }
		    }
	}
	catch (Throwable ex) {
	    JMSServer.log(4653, ex, 0);
	    return clientEntries;
	}
        finally {
            try {
                PersistentUtil.close(conn);			
            } catch (Throwable t) {
                JMSServer.log(4651, t, 0);
            }			
        }
	return clientEntries;
    }

}
