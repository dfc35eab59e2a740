/*
 * Base class for moving security realm data to and from a database over JDBC. Subclasses open conn
 * and stmt in connect(), and the execute methods run SQL text built by the get...Query helpers
 * through an SQLBuilder. Each execute method calls connect() first and shares the conn, stmt and
 * pstmt fields, so one instance serves one operation at a time. Update methods commit explicitly.
 * Every failure is logged under message _36 and swallowed, and close() releases the handles. A
 * successful query leaves the connection open because the returned ResultSet depends on it, so the
 * caller must call close() after reading.
 */
package jeus.security.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import jeus.util.message.JeusMessage_Security;

public abstract class DBRealmConverter {
    /**
     * Set by connect(). executeUpdate and executeQuery(String) need both conn and stmt to be
     * non-null after it returns, and close() nulls all three handles.
     */
    protected Connection conn;
    protected Statement stmt;
    protected PreparedStatement pstmt;

    protected String domainName;
    protected String dsExportName; 
    protected String vendor = "oracle"; //default is oracle
    protected Properties prop;

    /**
     * Closes whichever handles are open and clears all three fields in finally, so a repeated call
     * is harmless and the next connect() starts from empty fields. A close failure is logged and
     * skips the remaining closes, but the fields are still nulled.
     */
    public void close() {        
        try {
            if (stmt != null)
                stmt.close(); //close statement
            if (conn != null)
                conn.close(); //close connection
            if (pstmt != null)
                pstmt.close(); //close statement
        } catch (Exception e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
            	LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL,JeusMessage_Security._36, e);
            }
        } finally {
            stmt = null;
            conn = null;
            pstmt = null;
        }
    }
        
    /**
     * Must leave conn and stmt open, because executeUpdate and executeQuery(String) use stmt
     * directly. Any exception it throws is logged by the caller, which then closes.
     */
    protected abstract void connect() throws Exception;
    
    /**
     * Runs the statements in array order and commits once at the end, then closes. An SQLException
     * from any statement or from the commit triggers a rollback and a close. Any other exception,
     * such as a connect() failure, closes without rollback. Nothing is rethrown, so a caller
     * cannot tell success from failure.
     */
    public void executeUpdate(String sqlArray[]) {
        try {
            connect();
            for (int i = 0; i < sqlArray.length; i++)
                stmt.executeUpdate (sqlArray[i]);
            conn.commit();
            close();
        } catch (SQLException e) {
        	if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
        		LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL,JeusMessage_Security._36, e);
        	}
            try {
                // conn can still be null here if connect() itself threw the SQLException. The
                // resulting exception is caught and logged just below, and close() still runs.
                conn.rollback();
            } catch (Exception ex) {
                if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
                	LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL,JeusMessage_Security._36, ex);
                }
            } 
            close();
        } catch (Exception e) {
        	if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
        		LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL,JeusMessage_Security._36, e);
        	}
            close();
        }
    }
   
    /**
     * On success, returns the ResultSet and leaves conn and stmt open. If connecting or querying
     * fails, it logs, closes and returns null, so callers must check for null and call close()
     * when done.
     */
    public ResultSet executeQuery(String sql) {
        ResultSet result = null;

        try {
            connect();
                result = stmt.executeQuery(sql);
        } catch (SQLException e) {
        	if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
        		LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL,JeusMessage_Security._36, e);
        	}
            close();
        } catch (Exception e) {
        	if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
        		LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL,JeusMessage_Security._36, e);
        	}
            close();
        }
        return result;
    }
    public ResultSet executeQuery(String sql, String[] key) {
        ResultSet result = null;
        
        try {
            connect();            
            pstmt = conn.prepareStatement(sql);
            // JDBC parameters are 1-based, so key[0] binds the first '?'. For example, key
            // {"u1","u2"} fills parameters 1 and 2. A marker left unbound makes executeQuery fail,
            // and the method then returns null.
            for (int i = 1; i <= key.length; i++) {
                pstmt.setString(i, key[i-1]);
            }            
            result = pstmt.executeQuery();
        } catch (SQLException e) {
        	if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
        		LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL,JeusMessage_Security._36, e);
        	}
            e.printStackTrace();
            close();
        } catch (Exception e) {
        	if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
        		LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL,JeusMessage_Security._36, e);
        	}
            e.printStackTrace();
            close();
        }
        return result;
    }
    /**
     * Binds val the same way as executeQuery(String, String[]) and commits a single update. Unlike
     * executeUpdate, it does not close on success, so the caller must call close(). On failure it
     * logs, prints the stack trace and closes without rollback.
     */
    public void executeUpdateQuery(String sql, String[] val) {

        try {
            connect();            
            pstmt = conn.prepareStatement(sql);
            for (int i = 1;	i <= val.length; i++) {
                pstmt.setString(i, val[i-1]);
            }            
            pstmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
        	if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
        		LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL,JeusMessage_Security._36, e);
        	}
            e.printStackTrace();
            close();
        } catch (Exception e) {
        	if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
        		LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL,JeusMessage_Security._36, e);
        	}
            e.printStackTrace();
            close();
        }
    }

    /**
     * Every column named in notNull gets a NOT NULL constraint right after its declaration. The
     * whole notNull list then becomes the primary key, in that list's order. type is read at the
     * same index as columnName, so it needs at least as many entries. Example: columns {id, name}
     * with notNull {id} declare id NOT NULL, then name, then a primary key on id.
     */
    protected String getCreateQuery (String tableName, String[] columnName, String[] type, String[] notNull) {

        SQLBuilder sb = new SQLBuilder();
        sb.initCreateTableSQL();
        sb.setTableName(tableName);
        sb.beginColumnDeclaration();
        for (int i = 0; i < columnName.length; i++) {
            sb.addColumnDeclaration(columnName[i], type[i]);
            for (int i2 = 0; i2 < notNull.length; i2++) {
                if (columnName[i].equals(notNull[i2])) 
                    sb.addNotNullConstraint();
            }
        }
        sb.beginPrimaryKeyConstraint();
        for (int i = 0; i < notNull.length; i++)
            sb.addColumnName(notNull[i]);
        sb.finishPrimaryKeyConstraint();
        sb.finishColumnDeclaration();
        
        return sb.getSQL();
    }

    protected String getInsertQuery (String tableName, String[] columnName, String[] val) {

        SQLBuilder sb = new SQLBuilder();
        sb.initInsertSQL();
        sb.setTableName(tableName);
        sb.beginColumnName();
        sb.addColumnName(columnName);
        sb.finishColumnName();
        sb.beginValues();
        sb.addValueList(columnName.length, val);
        sb.finishValues();
        
        return sb.getSQL();
    }

    protected String getSelectQuery( String tableName, String[] columnName, String[] keyColumn, String[] key) {

        SQLBuilder sb = new SQLBuilder();
        sb.initSelectSQL();
        sb.addColumnName(columnName);
        sb.beginFromClause();
        sb.setTableName(tableName);
        sb.finishFromClause();
        sb.beginWhereClause();
        sb.addWhereQuestion(keyColumn, key);
        sb.finishWhereClause();
        
        return sb.getSQL();
    }

    /**
     * The cascade suffix is appended whatever value vendor holds.
     */
    protected String getDropQuery(String tableName) {

        SQLBuilder sb = new SQLBuilder();
        sb.initDeleteTableSQL();
        sb.setTableName(tableName);
        sb.addString("cascade constraints");
        
        return sb.getSQL();
    }

    protected String getUpDateQuery(String tableName, String[] columnName, String[] val, String[] keyColumn, String[] key) {

        SQLBuilder sb = new SQLBuilder();
        sb.initUpdateSQL();
        sb.setTableName(tableName);
        sb.beginSetClause();
        // The loop starts at index 1, so columnName[0] and val[0] never appear in the SET clause.
        // val needs at least columnName.length entries.
        for (int i = 1; i < columnName.length; i++)
            sb.addSetColumn(columnName[i], val[i]);
        sb.finishSetClause();
        sb.beginWhereClause();
        sb.addWhereQuestion(keyColumn, key);
        sb.finishWhereClause();
        
        return sb.getSQL();
    }

    /**
     * No WHERE clause is added here, unlike the overload below, which filters by the key columns.
     */
    protected String getDeleteQuery (String tableName) {

        SQLBuilder sb = new SQLBuilder();
        sb.initDeleteSQL();
        sb.setTableName(tableName);
        
        return sb.getSQL();
    }

    protected String getDeleteQuery (String tableName, String[] keyColumn, String[] key) {

        SQLBuilder sb = new SQLBuilder();
        sb.initDeleteSQL();
        sb.setTableName(tableName);
        sb.beginWhereClause();
        sb.addWhereQuestion(keyColumn, key);
        sb.finishWhereClause();
        
        return sb.getSQL();
    }
}
