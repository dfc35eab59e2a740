/*
 * Runs each account operation as one transaction over the PUBLISHER and USER_PASSWORD tables,
 * using connections from the JdbcManager singleton. Every public method follows the same order:
 * get a connection, begin a transaction, run one or two DAO calls, check the row counts, and
 * commit. On any exception it calls rollback, and the connection is released in finally. Outcomes
 * come back as the integer codes below, or as a Vector for lookups, instead of as exceptions.
 */
package jeus.webservices.uddi.client.user;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import jeus.webservices.uddi.client.util.JdbcManager;

public class UserManager {
    private User                user               = null;
    /**
     * This field is reassigned at the start of every operation and is only used within that call.
     */
    private Connection          connection         = null;
    
    // Return code for userManager
    public static final int		SUCCESS_EXECUTE			= 0;
    public static final int		FAIL_UNEXPECTED_RESULT	= 10;
    public static final int		FAIL_REGISTERED_USER	= 11;
    public static final int		FAIL_MODIFY				= 12;
    public static final int		FAIL_REMOVE				= 13;
    
    public UserManager(User user) {
        this.user = user;
    }
    

    /**
     * Returns FAIL_REGISTERED_USER when a publisher row already exists. Otherwise it inserts the
     * publisher row, then the password row, and commits only if each insert reported exactly one
     * row. For example, pCnt=1 and uCnt=0 throws, calls rollback and returns
     * FAIL_UNEXPECTED_RESULT.
     */
    public int registerUser() {
    	int resultCode = SUCCESS_EXECUTE;
    	JdbcManager jm = JdbcManager.getInstance();
        
    	connection = jm.getConnection();

        try {
        	jm.beginTrans(connection);

        	PublisherDAO pDao = new PublisherDAO(connection, user);
        	
        	// select returns null when no row matches, so a non-null result means the id is
        	// already taken.
        	if (pDao.select() != null) {
        	    resultCode = FAIL_REGISTERED_USER;
        	    throw new Exception("Exception: A register already exists in UDDI Registry.");
        	}
        		
        	UserDAO uDao = new UserDAO(connection, user); 
 
            int pCnt = pDao.insert();
            int uCnt = uDao.insert();
            
            if (pCnt != 1 || uCnt != 1) {
            	resultCode = FAIL_UNEXPECTED_RESULT;
            	throw new Exception("Exception: Unexpected result: pCnt=" + pCnt + ", uCnt=" + uCnt);
            }

            jm.commit();
        } catch (Exception e) {
          	log(e.getMessage());
          	// A code already set before the throw, such as FAIL_REGISTERED_USER, is kept; any
          	// other exception, for example from beginTrans, maps to FAIL_UNEXPECTED_RESULT.
          	if (resultCode == SUCCESS_EXECUTE) {
          		resultCode = FAIL_UNEXPECTED_RESULT;
          	}
            try {
            	jm.rollback();
            } catch (SQLException ex){
               	log(ex.getMessage());
                ex.printStackTrace();
            }
        }
        finally {
        	jm.releaseConnection(connection);
        }

        return resultCode;
    }

    /**
     * Returns the one-element Vector from PublisherDAO.select. When no publisher row exists,
     * select gives null, so size() throws into the rollback path and null is returned.
     */
    public Vector lookupUser() {
    	Vector result = null;
    	JdbcManager jm = JdbcManager.getInstance();
        
    	connection = jm.getConnection();

        try {
        	jm.beginTrans(connection);

        	PublisherDAO puDao = new PublisherDAO(connection, user);
        	result = (Vector)puDao.select();
        	
            if (result.size() != 1) {   
            	throw new Exception("Exception: A registered user doesn't exist in UDDI Registry.");
            }
            
            jm.commit();
        } catch (Exception e) {
       		log(e.getMessage());
            e.printStackTrace();
            try{
            	jm.rollback();
            } catch (SQLException ex){
               	log(ex.getMessage());
                ex.printStackTrace();
            }
        } finally {
        	jm.releaseConnection(connection);
        }

    	return result;
    }
    
    /**
     * Updates only the name and email on the publisher row. Any exception, including a row count
     * other than 1, yields FAIL_MODIFY.
     */
    public int modifyUserInfo() {
    	int resultCode = SUCCESS_EXECUTE;
    	JdbcManager jm = JdbcManager.getInstance();
        
    	connection = jm.getConnection();

        try {
        	jm.beginTrans(connection);

        	PublisherDAO pDao = new PublisherDAO(connection, user);  
            int rCnt = pDao.update();
            if (rCnt != 1) {
            	resultCode = FAIL_MODIFY;
            	throw new Exception("Exception: Unexpected result: updated row count=" + rCnt);
            }
            
            jm.commit();
        } catch (Exception e) {
           	log(e.getMessage());
           	resultCode = FAIL_MODIFY;
            try{
            	jm.rollback();
            } catch (SQLException ex){
               	log(ex.getMessage());
                ex.printStackTrace();
            }
        } finally {
        	jm.releaseConnection(connection);
        }

    	return resultCode;    	
    }
    
    /**
     * Same shape as modifyUserInfo but on the password row, so when both are changed they commit
     * in separate transactions.
     */
    public int modifyPassword() {
    	int resultCode = SUCCESS_EXECUTE;
    	JdbcManager jm = JdbcManager.getInstance();
        
    	connection = jm.getConnection();

        try {
        	jm.beginTrans(connection);

           UserDAO uDao = new UserDAO(connection, user);
           int rCnt = uDao.update();
           if (rCnt != 1) {
           	resultCode = FAIL_MODIFY;
           	throw new Exception("Exception: Unexpected result: updated row count=" + rCnt);
           }

        	jm.commit();
        } catch (Exception e) {
        	log(e.getMessage());
        	resultCode = FAIL_MODIFY;
            try{
            	jm.rollback();
            } catch (SQLException ex){
               	log(ex.getMessage());
                ex.printStackTrace();
            }
        } finally {
        	jm.releaseConnection(connection);
        }
    	
    	return resultCode;
    }
    
    public int removeUser() {
    	int resultCode = SUCCESS_EXECUTE;
    	JdbcManager jm = JdbcManager.getInstance();
        
    	connection = jm.getConnection();

        try {
        	jm.beginTrans(connection);
        	PublisherDAO pDao = new PublisherDAO(connection, user);
            UserDAO uDao = new UserDAO(connection, user);
           
            // Deletes the password row before the publisher row. Both must report exactly one row;
            // otherwise rollback is called and FAIL_UNEXPECTED_RESULT is returned.
            int uCnt = uDao.delete();
            int pCnt = pDao.delete();

            if (pCnt != 1 || uCnt != 1) {
            	resultCode = FAIL_UNEXPECTED_RESULT;
            	throw new Exception("Exception: Unexpected result: pCnt=" + pCnt + ", uCnt=" + uCnt);
            }
            
            jm.commit();
        } catch (Exception e) {
            log(e.getMessage());
            e.printStackTrace();
            // Every exception here maps to the same code, so callers see no difference between a
            // missing row and a database error.
            resultCode = FAIL_UNEXPECTED_RESULT;
            try{
            	jm.rollback();
            } catch (SQLException ex){
                log(ex.getMessage());
                ex.printStackTrace();
            }
        } finally {
        	jm.releaseConnection(connection);
        }

    	return resultCode;
    }
    
    private void log(String log) {
    	System.out.println("[UDDI Explorer][UserManager] " + log);
    }
}
