/*
 * Reads and writes one row of the PUBLISHER table for a single User, keyed by that user's id. The
 * static block builds the four SQL statements once, when the class loads. Each instance then binds
 * the given User's fields into one of them on the Connection it was handed. It never commits,
 * rolls back or closes that connection, so transaction control stays with the caller. Every method
 * catches SQLException, logs it and returns a 0 count or null instead of throwing, and callers
 * read that as failure.
 */
package jeus.webservices.uddi.client.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

class PublisherDAO {
    private static final String TABLE = "PUBLISHER";
    
    private static String		insertSQL  = null;
    private static String		updateSQL  = null;
    private static String		deleteSQL  = null;
    private static String		selectSQL  = null;

    private Connection        connection               = null;
    /**
     * Its id is the key for every statement, and its name and email fill the insert and update; it
     * is fixed at construction.
     */
    private final User		user;
    
    static{
        StringBuffer sql			  = null;
        
        //---------------------------------------------
        // INSERT SQL
        //---------------------------------------------
        sql = new StringBuffer(100);
        sql.append("INSERT INTO ");
        sql.append(TABLE + " ");
        sql.append("(");
        sql.append("PUBLISHER_ID,");
        sql.append("PUBLISHER_NAME,");
        sql.append("EMAIL_ADDRESS,");
        sql.append("ADMIN ");
        sql.append(") ");
        // New rows always get the literal 'false' in ADMIN, so no path in this class creates an
        // admin; select turns the text back into a boolean.
        sql.append("VALUES (?,?,?,'false') ");

        insertSQL = sql.toString();

        //---------------------------------------------
        // UPDATE SQL
        //---------------------------------------------
        sql = new StringBuffer(100);
        sql.append("UPDATE ");
        sql.append(TABLE + " ");
        sql.append("SET ");
        sql.append("PUBLISHER_NAME = ?,");
        sql.append("EMAIL_ADDRESS = ? ");
        // The placeholder order is name, email, id, and update binds the parameters in that order,
        // so changing this column list means changing the setString indexes there too.
        sql.append("WHERE PUBLISHER_ID = ? ");

        updateSQL = sql.toString();
        
        //---------------------------------------------
        // DELETE SQL
        //---------------------------------------------
        sql = new StringBuffer(100);
        sql.append("DELETE FROM ");
        sql.append(TABLE + " ");
        sql.append("WHERE PUBLISHER_ID = ? ");

        deleteSQL = sql.toString();

        //---------------------------------------------
        // SELECT SQL
        //---------------------------------------------
        sql = new StringBuffer(100);
        sql.append("SELECT ");
        sql.append("PUBLISHER_ID,");
        sql.append("PUBLISHER_NAME,");
        sql.append("EMAIL_ADDRESS, ");
        sql.append("ADMIN ");
        sql.append("FROM ");
        sql.append(TABLE + " ");
        sql.append("WHERE PUBLISHER_ID = ? ");

        selectSQL= sql.toString();
    }
     
     public PublisherDAO(Connection connection, User user) {
        
        this.connection = connection;
        this.user = user;

    }
    
    /**
     * Returns the affected row count: 1 after a normal insert, 0 when preparing or executing the
     * statement threw SQLException, because the exception is logged and not rethrown.
     */
    public int insert() {
        PreparedStatement pstmt = null;
        int rowCnt = 0;
        
        try {
            pstmt = connection.prepareStatement(insertSQL);

            pstmt.setString(1,user.getUserId());
            pstmt.setString(2,user.getUserName());
            pstmt.setString(3,user.getEmail());
            
            rowCnt = pstmt.executeUpdate();
            
        } catch (SQLException e) {
        	log("SQL=[" + insertSQL + "]: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Exceptions from close are ignored so they cannot escape the finally block and
            // replace the count already computed.
            try {
	            pstmt.close();
	        } catch (Exception e) {}
        }
        
	    return rowCnt;
    }

    /**
     * Returns 0 when no row has the user's id, and UserManager.modifyUserInfo treats any count
     * other than 1 as FAIL_MODIFY.
     */
    public int update() {
        PreparedStatement pstmt = null;
        int rowCnt = 0;

        try {
            pstmt = connection.prepareStatement(updateSQL);

            pstmt.setString(1,user.getUserName());
            pstmt.setString(2,user.getEmail());
            pstmt.setString(3,user.getUserId());

            rowCnt = pstmt.executeUpdate();
        } catch (SQLException e) {
        	log("SQL=[" + updateSQL + "]: " + e.getMessage());
            e.printStackTrace();
        } finally{
            try {
  	            pstmt.close();
  	        } catch (Exception e) {}
        }
        
	    return rowCnt;
    }

    public int delete() {
        PreparedStatement pstmt = null;
        int rowCnt = 0;
        
        try {      
            pstmt = connection.prepareStatement(deleteSQL);           
            pstmt.setString(1,user.getUserId());
            
            rowCnt = pstmt.executeUpdate();
            
        } catch (SQLException e) {
        	log("SQL=[" + deleteSQL + "]: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
	            pstmt.close();
	        } catch (Exception e) {}
        }

	    return rowCnt;
    }

    /**
     * Returns a one-element Vector holding a new User built from the row, or null both when no row
     * matches and when the query fails, so callers cannot tell these two cases apart; only the
     * first row is read.
     */
    protected Collection select() {
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	Collection result = null;
    	
	    try {
		    pstmt = connection.prepareStatement(selectSQL);
		    pstmt.setString(1,user.getUserId());

		    rs = pstmt.executeQuery();

		    if(rs.next()) {
		        result = new Vector();
		        // The password is left empty because this table has no password column. ADMIN
		        // becomes true only for the text "true" in any letter case; anything else,
		        // including null, gives false.
		        User user = new User(rs.getString("PUBLISHER_ID"), "", rs.getString("PUBLISHER_NAME"), 
		                rs.getString("EMAIL_ADDRESS"), Boolean.valueOf(rs.getString("ADMIN")).booleanValue());
		        result.add(user);
		    }
		} catch (SQLException e) {
		    log("SQL=[" + selectSQL + "]: " + e.getMessage());
		    e.printStackTrace();
		} finally {
	    	try {
	            // rs and pstmt are closed in separate try blocks, so a failure closing the result
	            // set still lets the statement close.
	            if (rs != null) rs.close();
	        } catch (Exception e) {}
	    	try {
	            if (pstmt != null) pstmt.close();
	        } catch (Exception e) {}
	    }
	    
	    return result;
    }
    
    private void log (String log) {
        System.out.println("[UDDI Explorer][PulisherDAO] " + log);
    }
}
