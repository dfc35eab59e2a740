/*
 * Prepares the four tables of the database store and hands out a DBStorage for each. The
 * constructor runs init at once, which probes each table and creates any that are missing, so the
 * tables exist before any storage is made. createDBStorageCreator gets the DataSource through a
 * JNDI lookup of the configured name. Every table has the same eight columns and differs only in
 * the type and size of content.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jeus.xml.binding.jeusDD.DbStorageType;

public class DBStorageCreator extends StorageCreator {

	static final String DB_PREFIX="JEUSMQ_";
	/**
	 * The order here matches DBStorage's INSERT. entityID and ObjectID are VARCHAR(24), which fits
	 * an EntityID string of two characters plus a decimal long of at most 20 characters, as in
	 * -9223372036854775808 (22 in all).
	 */
	static final String[] COLUMNS={"status",    "target",    "sequence",    "relation",    "contextID",    "entityID",    "ObjectID",    "content"};
	static final String TABLE_DESTINATION="JEUSMQ_Destination";
	static final String TABLE_TRANSACTION="JEUSMQ_Transaction";
	static final String TABLE_SUBSCRIPTION="JEUSMQ_Subscription";
	static final String TABLE_MESSAGES="JEUSMQ_Message";

	private final DataSource ds;

	public DBStorageCreator(DataSource ds) throws SQLException {
		super();

		this.ds=ds;

		init();
	}

	public void init() throws SQLException {
		Connection conn=null;
		Statement stmt=null;
		// One connection and one statement serve every probe and CREATE. Both are closed in
		// finally, and close errors are ignored so they do not replace an earlier exception.
		try {
			conn=ds.getConnection();
			stmt = conn.createStatement();
			String query=null;

			// Tables are created in the order destination, message, subscription, transaction; a
			// failing CREATE stops init with SQLException and leaves the later tables untouched.
			if (!checkExistingTable(stmt, TABLE_DESTINATION)) {
				query=getCreateDestinationTable();
				logger.debug(" ------ [DBStorageCreator/init] "+query);
				stmt.execute(query);
			}

			if(!checkExistingTable(stmt, TABLE_MESSAGES)) { // TODO: MUST CHANGE TO BLOB TYPE.
				query=getCreateMessageTable();
				logger.debug(" ------ [DBStorageCreator/init] "+query);
				stmt.execute(query);
			}

			if(!checkExistingTable(stmt, TABLE_SUBSCRIPTION)) {
				query=getCreateSubscriptionTable();
				logger.debug(" ------ [DBStorageCreator/init] "+query);
				stmt.execute(query);
			}
			if(!checkExistingTable(stmt, TABLE_TRANSACTION)) {
				query=getCreateTransactionTable();
				logger.debug(" ------ [DBStorageCreator/init] "+query);
				stmt.execute(query);
			}

		}
		finally {
			if(stmt!=null) {
				try {
					stmt.close();
				}
				catch(SQLException ignore) {
				}
			}
			if(conn!=null) {
				try {
					conn.close();
				}
				catch(SQLException ignore) {
				}
			}
		}
	}

	/**
	 * sequence is NUMBER(20,0), enough for any long. content is RAW(1024) here and in the
	 * subscription table, RAW(256) for transactions and LONG RAW for messages.
	 */
	protected String getCreateDestinationTable() { // FIXME: BLOB FOR DESTINATION - 1KB IS ENOUGH?
		return new StringBuffer("CREATE TABLE ").append(TABLE_DESTINATION).append(" ( ").
			append(COLUMNS[0]).append(" NUMBER (5,0), ").append(COLUMNS[1]).append(" NUMBER (5,0), ").
			append(COLUMNS[2]).append(" NUMBER (20,0), ").
			append(COLUMNS[3]).append(" NUMBER (5,0), ").append(COLUMNS[4]).append(" NUMBER (10,0), ").
			append(COLUMNS[5]).append(" VARCHAR (24), ").append(COLUMNS[6]).append(" VARCHAR (24), ").
			append(COLUMNS[7]).append(" RAW(1024) )").toString();
	}

	protected String getCreateSubscriptionTable() {
		return new StringBuffer("CREATE TABLE ").append(TABLE_SUBSCRIPTION).append(" ( ").
			append(COLUMNS[0]).append(" NUMBER (5,0), ").append(COLUMNS[1]).append(" NUMBER (5,0), ").
			append(COLUMNS[2]).append(" NUMBER (20,0), ").
			append(COLUMNS[3]).append(" NUMBER (5,0), ").append(COLUMNS[4]).append(" NUMBER (10,0), ").
			append(COLUMNS[5]).append(" VARCHAR (24), ").append(COLUMNS[6]).append(" VARCHAR (24), ").
			append(COLUMNS[7]).append(" RAW(1024) )").toString();
	}

	protected String getCreateTransactionTable() {
		return new StringBuffer("CREATE TABLE ").append(TABLE_TRANSACTION).append(" ( ").
			append(COLUMNS[0]).append(" NUMBER (5,0), ").append(COLUMNS[1]).append(" NUMBER (5,0), ").
			append(COLUMNS[2]).append(" NUMBER (20,0), ").
			append(COLUMNS[3]).append(" NUMBER (5,0), ").append(COLUMNS[4]).append(" NUMBER (10,0), ").
			append(COLUMNS[5]).append(" VARCHAR (24), ").append(COLUMNS[6]).append(" VARCHAR (24), ").
			append(COLUMNS[7]).append(" RAW(256) )").toString();
	}

	protected String getCreateMessageTable() {
		return new StringBuffer("CREATE TABLE ").append(TABLE_MESSAGES).append(" ( ").
			append(COLUMNS[0]).append(" NUMBER (5,0), ").append(COLUMNS[1]).append(" NUMBER (5,0), ").
			append(COLUMNS[2]).append(" NUMBER (20,0), ").
			append(COLUMNS[3]).append(" NUMBER (5,0), ").append(COLUMNS[4]).append(" NUMBER (10,0), ").
			append(COLUMNS[5]).append(" VARCHAR (24), ").append(COLUMNS[6]).append(" VARCHAR (24), ").
			append(COLUMNS[7]).append(" LONG RAW )").toString();
	}

	/**
	 * Any SQLException from the probe counts as a missing table, whatever its cause, and the
	 * entityID filter limits the rows returned. Executing the shared statement again closes the
	 * previous probe's ResultSet.
	 */
	private boolean checkExistingTable(Statement stmt, String _tableName) {
		String query=new StringBuffer("select * from ").append(_tableName).append(" where entityID='0'").toString();
		try {
			stmt.executeQuery(query); // succeeds only if the table exists
			return true;
		}
		catch(SQLException ex) {
			return false;
		}
	}

	/**
	 * A missing JNDI name raises NamingException, and table setup failures raise SQLException.
	 */
	public static DBStorageCreator createDBStorageCreator(DbStorageType storage) throws NamingException, SQLException {
		String dbExportName = storage.getDataSourceName(); //get the jndi name of datasource
		InitialContext ctx = new InitialContext();
		DataSource ds = (DataSource)ctx.lookup(dbExportName);
		return new DBStorageCreator(ds);
	}

	/**
	 * Each factory call opens a new DBStorage, and so a new connection, over the shared DataSource
	 * for its table.
	 */
	public AbstractStorage createMessageStorage() throws SQLException, IOException {
		return new DBStorage(ds, TABLE_MESSAGES);
	}

	public AbstractStorage createTransactionStorage() throws SQLException, IOException {
		return new DBStorage(ds, TABLE_TRANSACTION);
	}

	public AbstractStorage createDestinationStorage() throws SQLException, IOException {
		return new DBStorage(ds, TABLE_DESTINATION);
	}

	public AbstractStorage createSubscriptionStorage() throws SQLException, IOException {
		return new DBStorage(ds, TABLE_SUBSCRIPTION);
	}
}
