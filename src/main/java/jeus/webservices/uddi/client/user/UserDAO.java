/*
 * Manages the USER_PASSWORD row that holds a user's password, keyed by the same user id as the
 * PUBLISHER row. As in PublisherDAO, the SQL is built once in the static block. Each call
 * prepares, binds and runs one statement on the caller's connection without committing. An
 * SQLException is logged and turned into a 0 row count or false rather than thrown, so the
 * caller's row-count checks decide success.
 */
package jeus.webservices.uddi.client.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class UserDAO {
    private static final String TABLE = "USER_PASSWORD";
      
    private static String		insertSQL  = null;
    private static String		updateSQL  = null;
    private static String		deleteSQL  = null;
    private static String		selectSQL  = null;

    private Connection        connection               = null;
    /**
     * Only its id and password are read here; the name, email and admin flag are ignored by every
     * statement in this class.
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
        sql.append("USERID,");
        sql.append("PASSWORD");
        sql.append(") ");
        sql.append("VALUES (?,?) ");

        insertSQL = sql.toString();

        //---------------------------------------------
        // UPDATE SQL
        //---------------------------------------------
        sql = new StringBuffer(100);
        sql.append("UPDATE ");
        sql.append(TABLE + " ");
        // No statement here changes USERID, so a user's id stays fixed once the row is inserted;
        // only the password can change.
        sql.append("SET PASSWORD = ? ");
        sql.append("WHERE USERID = ? ");

        updateSQL = sql.toString();
        
        //---------------------------------------------
        // DELETE SQL
        //---------------------------------------------
        sql = new StringBuffer(100);
        sql.append("DELETE FROM ");
        sql.append(TABLE + " ");
        sql.append("WHERE USERID = ? ");

        deleteSQL = sql.toString();

        //---------------------------------------------
        // SELECT SQL
        //---------------------------------------------
        sql = new StringBuffer(100);
        sql.append("SELECT ");
        sql.append("PASSWORD ");
        sql.append("FROM ");
        sql.append(TABLE + " ");
        sql.append("WHERE USERID = ? ");

        selectSQL= sql.toString();
    }
     
     public UserDAO(Connection connection, User user) {
    
        this.connection = connection;
        this.user = user;

    }
 
/**
 * Returns 1 when the row was inserted and 0 when the statement threw, which
 * UserManager.registerUser turns into FAIL_UNEXPECTED_RESULT.
 */
public int insert() {
        PreparedStatement pstmt = null;
        int rowCnt = 0;
        
        try {
            pstmt = connection.prepareStatement(insertSQL);

            pstmt.setString(1,user.getUserId());
            pstmt.setString(2,user.getPassword());
            
            rowCnt = pstmt.executeUpdate();
            
        } catch (SQLException e) {
        	log("SQL=[" + insertSQL + "]: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
	            pstmt.close();
	        } catch (Exception e) {}
        }
        
	    return rowCnt;
    }

    public int update() {
        PreparedStatement pstmt = null;
        int rowCnt = 0;

        try {
            pstmt = connection.prepareStatement(updateSQL);

            // The password is parameter 1 and the id parameter 2, matching the SET-before-WHERE
            // order of updateSQL.
            pstmt.setString(1,user.getPassword());
            pstmt.setString(2,user.getUserId());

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

    /**
     * Returns the number of rows removed for the id. This is 0 when none exists or when the
     * statement failed, and UserManager.removeUser requires exactly 1.
     */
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
     * Reports whether a row exists for the id. The selected PASSWORD value is never read, so this
     * does not compare passwords, and false covers both the no-row case and a failed query.
     */
    public boolean select() {
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	boolean isExist = false;
    	
	    try {
		    pstmt = connection.prepareStatement(selectSQL);
		    pstmt.setString(1,user.getUserId());
		    
		    rs = pstmt.executeQuery();

		    if(rs.next()) {
		        isExist = true;
		    }
		} catch (SQLException e) {
		    log("SQL=[" + selectSQL + "]: " + e.getMessage());
		    e.printStackTrace();
		} finally {
	    	// Each resource is closed in its own try block, so a failure closing the result set
	    	// still lets the statement be closed.
	    	try {
	            rs.close();
	        } catch (Exception e) {}
	    	try {
	            pstmt.close();
	        } catch (Exception e) {}
	    }
	    
	    return isExist;
    }
    
    private void log (String log) {
        System.out.println("[UDDI Explorer][UserDAO] " + log);
    }
}
