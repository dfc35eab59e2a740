/*
 * Stores the JMS messages of one destination as rows in a database table and rebuilds them for
 * recovery. The constructor resolves the table name, applies the server prefix, and creates the
 * table and a messageID index. Writes go through savePersistentMessage, either on a fresh
 * data-source connection that the caller closes or on a transaction's storage connection that is
 * left open. The contents column holds the body followed by the serialized property table, and the
 * property length is stored separately so makeMessage can split them again. The DataSource is
 * static and shared by every instance, and the writers and getMessages synchronize on the
 * instance.
 */
package jeus.jms.server.persistent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.sql.DataSource;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.message.BytesMessageImpl;
import jeus.jms.common.jms.message.MapMessageImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.message.ObjectMessageImpl;
import jeus.jms.common.jms.message.StreamMessageImpl;
import jeus.jms.common.jms.message.TextMessageImpl;
import jeus.jms.server.JMSServer;
import jeus.jms.server.config.DataSourceConfig;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.transaction.txContext;
import jeus.util.JeusException;
import jeus.util.Serializer;

public class PersistentMessageTable implements MessageStorable {
	/**
	 * Destination name given to the constructor; it is used only to look up the table name.
	 */
	private String DestinationName;
	/**
	 * Each constructor reassigns this from JMSServer, so all instances use the most recent data
	 * source; while it is null, operations return false, an empty list or null.
	 */
	private static DataSource ds;
	private Context ctx;
	/**
	 * Fields from here to MessageID are scratch copies of the header of the message being saved,
	 * and each savePersistentMessage call overwrites them.
	 */
	String CorrelationID;
	String JMSReplyTo;
	int DeliveryMode;
	boolean Redelivered;
	String JMSType;
	long Expiration;
	int Priority;
	String Destination;
	long timestamp;
	String MessageID;
	int typeMsgClass;
	private String tableName;
	/**
	 * Passed to makeMessage through the one-argument overload; getMessages replaces it with null
	 * once a full load finishes.
	 */
	HashMap destCash = new HashMap();

	/**
	 * If the data source is null, or the connection or table-name lookup fails, this logs and
	 * returns with tableName left null and nothing created.
	 */
	public PersistentMessageTable(String Dest) {
		ds = JMSServer.getDataSource();
		DestinationName = Dest;

		if (ds != null) {
			Connection tpConn = null;
			try {
				tpConn = ds.getConnection();
			} catch (Throwable ex) {
				PersistentUtil.close(tpConn);
				JMSServer.log("[JMS] PersistentMessageTable could not get java.sql.Connection from datasource for " + Dest);
				return;
			} 

			try {
				try {
					tableName = PersistentUtil.getMessageTableName(tpConn, DestinationName);
				} catch (Exception ex) {
					JMSServer.log("[JMS] PersistentMessageTable. cannot get message table name", ex);
					return;
				}

				// The prefix is prepended after lookup, so a looked-up name T becomes prefix + T,
				// and every statement uses the prefixed name.
				if (JMSServer.dbTableNamePrefix != null) {
					tableName = JMSServer.dbTableNamePrefix + tableName;
				}

				// The _notClose variant leaves the connection open, and the enclosing finally
				// closes it.
				PersistentUtil.createTable_notClose(tableName, tpConn);
			} finally {
				PersistentUtil.close(tpConn);
			}

			// The index is built through the data source after the connection is released; it
			// serves the messageID = ? condition used by every update, delete and single-row
			// select.
			DataSourceConfig.createIndex(ds, tableName, "messageID");

		} 

	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Renames rows pairwise, oldIDs[i] to newIDs[i], and returns false without touching the
	 * database when either array is null, empty or of a different length.
	 */
	public synchronized boolean replaceID(String[] oldIDs, String[] newIDs) {
		PreparedStatement stmt = null;
		boolean success = false;
		if (oldIDs == null || newIDs == null || oldIDs.length != newIDs.length || oldIDs.length == 0) {
			return false; 
		} else {
			if (ds == null) {
				return false;
			}
			Connection conn = null;
			try {
				conn = ds.getConnection();
				// Clear the flag first so each row is renamed at most once
				String sql = "UPDATE " + tableName + " SET Flag = 0 WHERE messageID <> '-1' ";
				PersistentUtil.doUpdateQuery(conn, sql);
				// The Flag = 0 condition stops chained renames from cascading: with oldIDs {A,B}
				// and newIDs {B,C}, A becomes B with Flag 1, so the next update moves only the
				// original B row to C.
				sql = "UPDATE " + tableName + " SET messageID = ?" + " , Flag = 1" + " WHERE Flag = 0 and messageID = ?";
				stmt = conn.prepareStatement(sql);
				try {
					for (int i = 0; i < oldIDs.length; i++) {
						stmt.setString(1, newIDs[i]);
						stmt.setString(2, oldIDs[i]);
						// An ID with no matching row updates zero rows without error, so the
						// method still reports success.
						stmt.executeUpdate();
					}
				} finally {
					stmt.close();
				}
				success = true;
			} catch (Throwable ex) {
				ex.printStackTrace();
				JMSServer.log(4605, ex, 0);
				success = false;
			} finally {
				try {
					PersistentUtil.close(conn);
				} catch (Throwable ex) {
					JMSServer.log(4608, ex, 0);
				}
			}

			return success;
		} 
	}

	/**
	 * Does nothing, because each method opens and closes its own connection or borrows a
	 * transaction's.
	 */
	public synchronized void close() {
		
	}

	/**
	 * Takes a fresh connection, saves on it, and always closes it; it returns false on any
	 * exception or when savePersistentMessage reports failure.
	 */
	public synchronized boolean addMessage(MessageImpl message) {
		boolean success = false;
		if (ds == null) {
			return false;
		}
		Connection conn = null;
		try {
			conn = ds.getConnection();
			success = savePersistentMessage(message, conn);
		} catch (SQLException ex) {
			ex.printStackTrace();
			JMSServer.log(4592, ex, 0);
		} catch (Throwable ex) {
			ex.printStackTrace();
			JMSServer.log(4599, ex, 0);
		} finally {
			try {
				PersistentUtil.close(conn);
			} catch (Throwable ex) {
				JMSServer.log(4608, ex, 0);
			}
		}

		return success;
	}

	/**
	 * Writes on the transaction's storage connection and does not close it, so commit or rollback
	 * stays with the txContext holder.
	 */
	public synchronized boolean addMessage(MessageImpl message, txContext _txCxt) {
		boolean success = false;
		
		JMSServer.log("[JMS] PersisMsgTable addMessage starts " + message);
		
		if (ds == null) {
			return false;
		}
		try {
			// savePersistentMessage catches SQLException itself and returns false, so only
			// JMSException from the message getters reaches this catch.
			success = savePersistentMessage(message, _txCxt.getStorageCon());
		} catch (JMSException ex) {
			ex.printStackTrace();
			JMSServer.log(4599, ex, 0);
		}

		return success;
	}

	/**
	 * Sets the row's Redelivered column to 1 so makeMessage restores JMSRedelivered as true; it
	 * returns true even when no row matched.
	 */
	public synchronized boolean setDelivered(String messageID) {
		boolean success = false;
		PreparedStatement delete = null;
		if (ds == null) {
			return false;
		}
		Connection conn = null;
		try {
			conn = ds.getConnection();
			String sql = "UPDATE " + tableName + " SET Redelivered = 1 WHERE messageID = ?";
			delete = conn.prepareStatement(sql);
			try {
				delete.setString(1, messageID);
				delete.executeUpdate();
			} finally {
				delete.close();
			}
			success = true;
		} catch (Throwable ex) {
			System.out.println("[JMS]PersistentMessageTable Error while setDelivered " + messageID + " from " + tableName);
			JMSServer.log(4609, new String[] { messageID }, ex, 0);
		} finally {
			try {
				PersistentUtil.close(conn);
			} catch (Throwable ex) {
				JMSServer.log(4608, ex, 0);
			}
		}

		return success;
	}

	/**
	 * Opens its own connection and delegates with enforceClose true, so the delegate closes it on
	 * every path.
	 */
	public synchronized boolean removeMessage(String MessageID) {
		if (ds == null) {
			return false;
		}
		Connection conn = null;
		try {
			conn = ds.getConnection();
		} catch (Throwable ex) {
			JMSServer.log(4604, ex, 0);
			PersistentUtil.close(conn);
			return false;
		} 
		
		return removeMessage(MessageID, conn, true);
	}

	/**
	 * Passes enforceClose false so the transaction's connection stays open; there is no
	 * data-source check here, and a null storage connection makes the delegate return false.
	 */
	public synchronized boolean removeMessage(String MessageID, txContext _txCxt) {
		Connection _conn = _txCxt.getStorageCon();
		return removeMessage(MessageID, _conn, false);
	}

	/**
	 * Deletes the row with this ID; it returns true even if no row matched, and false after
	 * logging any exception.
	 */
	private synchronized boolean removeMessage(String MessageID, Connection _conn, boolean enforceClose) {
		boolean success = false;
		PreparedStatement delete = null;
		if (_conn == null) {
			return false;
		}
		try {
			String sql = "delete from " + tableName + " where messageID = ?";
			delete = _conn.prepareStatement(sql);
			try {
				delete.setString(1, MessageID);
				delete.executeUpdate();
			} finally {
				delete.close();
			}
			success = true;
		} catch (Throwable ex) {
			
			JMSServer.log(4604, ex, 0);
		} finally {
			try {
				// Transaction connections are left open for the transaction owner
				if (enforceClose && _conn != null)
					PersistentUtil.close(_conn);
			} catch (Throwable ex) {
				JMSServer.log(4608, ex, 0);
			}
		}

		return success;
	}

	/**
	 * Copies the header, serializes properties and body, inserts one 14-parameter row and records
	 * an estimated byte size on the message; JMSException from the header getters propagates.
	 */
	private boolean savePersistentMessage(MessageImpl message, Connection conn) throws JMSException {
		int totalByteSize = 0;

		// The cast requires the destination to be a DestinationImpl; the stored name is what
		// makeMessage later resolves through JMSServer.getDestinationManager.
		Destination = ((DestinationImpl) message.getJMSDestination()).getName();
		String table = null;
		table = tableName;

		PreparedStatement insert = null;
		Object Contents = null;
		byte[] message_contents = null;
		byte[] PropertyTable = null;
		Serializer serObj = null;
		boolean isMsgContentsSet = false;

		CorrelationID = message.getJMSCorrelationID();

		if (message.getJMSReplyTo() != null) {
			JMSReplyTo = ((DestinationImpl) message.getJMSReplyTo()).getName();
		} else {
			JMSReplyTo = null;
		}
		DeliveryMode = message.getJMSDeliveryMode();
		Redelivered = message.getJMSRedelivered();
		JMSType = message.getJMSType();
		Expiration = message.getJMSExpiration();
		Priority = message.getJMSPriority();
		timestamp = message.getJMSTimestamp();
		MessageID = message.getJMSMessageID();
		typeMsgClass = message.typeMsgClass;

		// Properties are serialized only when present; otherwise the property-size column gets 0
		// and contents hold only the body.
		boolean isSetProperty = message.sizeOfProperty() > 0;
		if (isSetProperty) {
			try {
				serObj = new Serializer();
			} catch (IOException ex) {
				JMSServer.log(4593, ex, 0);
			}
			try {
				PropertyTable = serObj.serialize(message.getPropertyTable());
			} catch (JeusException ex) {
				JMSServer.log(4594, ex, 0);
			}

		}

		// Text and map bodies are objects that are serialized below, while bytes, object and
		// stream messages already supply raw bytes through getData; any other code stores no body.
		switch (typeMsgClass) {
		case 0x10:
			Contents = ((TextMessageImpl) message).getText();
			break;
		case 0x11:
			message_contents = ((BytesMessageImpl) message).getData();
			isMsgContentsSet = true;
			break;
		case 0x12:
			message_contents = ((ObjectMessageImpl) message).getData();
			isMsgContentsSet = true;
			break;
		case 0x13:
			message_contents = ((StreamMessageImpl) message).getData();
			isMsgContentsSet = true;
			break;
		case 0x14:
			Contents = ((MapMessageImpl) message).getMap();
			break;
		default:
			Contents = null;
			break;
		}

		if (!isMsgContentsSet) {
			if (Contents != null) {
				try {
					serObj = new Serializer();
				} catch (IOException ex) {
					JMSServer.log(4593, ex, 0);
				}
				try {
					message_contents = serObj.serialize(Contents);
				} catch (JeusException ex) {
					JMSServer.log(4594, ex, 0);
				}
			} else {
				message_contents = null;
			}
		}

		try {
			// The insert lists no columns, so the parameter order must match the column order of
			// the table that PersistentUtil.createTable_notClose creates.
			insert = conn.prepareStatement("insert into " + table + " VALUES " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			insert.setString(1, MessageID);
			// totalByteSize adds default-charset byte lengths of the string columns and fixed 4 or
			// 8 per number; for ID "ID:1", destination "Q" and no optional strings or properties
			// it gives 4+4+8+4+1+8+4 = 33.
			totalByteSize += MessageID.getBytes().length;

			if (CorrelationID == null) {
				insert.setNull(2, 12);
			} else {
				insert.setString(2, CorrelationID);
				totalByteSize += CorrelationID.getBytes().length;
			}
			

			if (JMSReplyTo == null) {
				insert.setNull(3, 12);
			} else {
				insert.setString(3, JMSReplyTo);
				totalByteSize += JMSReplyTo.getBytes().length;
			}
			
			insert.setInt(4, DeliveryMode);
			
			// Stored as an int, and makeMessage treats only 1 as redelivered.
			if (Redelivered == true) {
				insert.setInt(5, 1);
			} else {
				insert.setInt(5, 0);
			}
			
			totalByteSize += 4;
			if (JMSType == null) {
				insert.setNull(6, 12);
			} else {
				insert.setString(6, JMSType);
				totalByteSize += JMSType.getBytes().length;
			}
			
			// Expiration and timestamp are stored as decimal strings that makeMessage parses back
			// with Long.parseLong.
			insert.setString(7, String.valueOf(Expiration));
			totalByteSize += 8;

			insert.setInt(8, Priority);
			totalByteSize += 4;

			insert.setString(9, Destination);
			totalByteSize += Destination.getBytes().length;

			insert.setString(10, String.valueOf(timestamp));
			totalByteSize += 8;

			if (isSetProperty) {
				// This length is what lets makeMessage cut the property bytes off the end of the
				// contents column.
				insert.setInt(11, PropertyTable.length);
				totalByteSize += PropertyTable.length;
			} else {
				insert.setInt(11, 0);
			}

			insert.setInt(12, typeMsgClass);
			totalByteSize += 4;

			// The contents column holds the body followed by the serialized property table
			if (isSetProperty) {
				if (message_contents == null) {
					byte[] dataArray = new byte[PropertyTable.length];
					System.arraycopy(PropertyTable, 0, dataArray, 0, PropertyTable.length);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(dataArray);
					insert.setBinaryStream(13, bytearrayinputstream, dataArray.length);

				} else {
					// Body first, then properties: a 10-byte body and 6 property bytes give a
					// 16-byte array with properties at offsets 10 to 15 and 6 in the size column.
					byte[] dataArray = new byte[message_contents.length + PropertyTable.length];
					System.arraycopy(message_contents, 0, dataArray, 0, message_contents.length);
					System.arraycopy(PropertyTable, 0, dataArray, message_contents.length, PropertyTable.length);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(dataArray);
					insert.setBinaryStream(13, bytearrayinputstream, dataArray.length);
					totalByteSize += message_contents.length;
				} 

			} else {
				if (message_contents == null) {
					// With neither body nor properties the column is SQL NULL, and makeMessageBody
					// receives null when the row is read back.
					insert.setNull(13, -4);
				} else {
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(message_contents);
					insert.setBinaryStream(13, bytearrayinputstream, message_contents.length);
				}
			}

			insert.setInt(14, 0);
			insert.executeUpdate();

			insert.close();

			// The size is recorded only after the row has been inserted.
			message.setByteSize(totalByteSize);

		} catch (SQLException ex) {
			ex.printStackTrace();
			JMSServer.log(4592, ex, 0);
			return false;
		} finally {
			if (insert != null) {
				try {
					insert.close();
				} catch (SQLException ex) {
					JMSServer.log(4595, ex, 0);
				}
			}
		}

		return true;
	}

	/**
	 * Loads every row in the table in whatever order the database returns; a row that fails to
	 * convert is logged and skipped, and a database failure returns whatever was collected so far.
	 */
	public synchronized ArrayList getMessages() {
		ArrayList messageList = new ArrayList();
		PreparedStatement query = null;
		MessageImpl message = null;
		ResultSet result = null;

		if (ds == null) {
			return messageList;
		}
		Connection conn = null;

		try {
			conn = ds.getConnection();
			String messageTable = tableName;
			String sql = "select * from " + messageTable;
			query = conn.prepareStatement(sql);
			result = query.executeQuery();
			while (result.next()) {
				try {
					message = makeMessage(result);
					messageList.add(message);
				} catch (Exception ex) {
					ex.printStackTrace();
					JMSServer.log(4596, ex, 0);
				} 
			}

			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception ex) {
				JMSServer.log(4598, ex, 0);
			}

			if (query != null) {
				try {
					query.close();
				} catch (SQLException ex) {
					JMSServer.log(4595, ex, 0);
				}
			}
		} catch (Throwable ex) {
			JMSServer.log(4597, ex, 0);
		} finally {
			try {
				PersistentUtil.close(conn);
			} catch (Exception ex) {
				JMSServer.log(4608, ex, 0);
			}
		}

		destCash = null;
		return messageList;
	}

	/**
	 * Looks up by ID in this instance's table through the static variant.
	 */
	public MessageImpl getMessage(String messageID) {
		return getMessage(messageID, tableName);
	}

	/**
	 * Uses the server's current data source and context rather than instance fields, and returns
	 * null when there is no data source, the table is missing, no row matches or the query fails.
	 */
	private static MessageImpl getMessage(String messageID, String _tableName) {
		PreparedStatement query = null;
		MessageImpl message = null;
		ResultSet result = null;
		Connection _conn = null;
		DataSource _ds = JMSServer.getDataSource();
		Context _ctx = JMSServer.getContext();

		if (_ds == null) {
			return null;
		}
		try {
			_conn = _ds.getConnection();
			String messageTable = _tableName;
			// Checking first makes a missing table yield null instead of an SQL error.
			if (!PersistentUtil.isTableExist_notClose(messageTable, _conn)) {
				PersistentUtil.close(_conn);
				return null;
			}
			String sql = "select * from " + messageTable + " where messageID = ?";

			query = _conn.prepareStatement(sql);
			query.setString(1, messageID);
			result = query.executeQuery();

			// If several rows share the ID, the last one read wins.
			while (result.next()) {
				try {
					message = makeMessage(result, _ctx, null);
				} catch (Exception ex) {
					ex.printStackTrace();
					JMSServer.log(4596, ex, 0);
				}
			}

			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception ex) {
				JMSServer.log(4598, ex, 0);
			}

			if (query != null) {
				try {
					query.close();
				} catch (SQLException ex) {
					JMSServer.log(4595, ex, 0);
				}
			}

			return message;
		} catch (Throwable ex) {
			
			JMSServer.log(4597, ex, 0);
		} finally {
			try {
				PersistentUtil.close(_conn);
			} catch (Throwable ex) {
				JMSServer.log(4608, ex, 0);
			}
		}

		return message;
	}

	private MessageImpl makeMessage(ResultSet result) throws SQLException, JMSException, JeusException {
		return makeMessage(result, ctx, destCash);
	}

	/**
	 * Rebuilds a message from the current row, choosing the class by the same type codes the save
	 * path writes; an unknown code gives a plain MessageImpl with only headers, properties and
	 * whatever makeMessageBody sets.
	 */
	public static MessageImpl makeMessage(ResultSet result, Context _ctx, HashMap _destCash) throws SQLException, JMSException, JeusException {
		MessageImpl message = null;
		String type = result.getString("JMSTYPE");
		int DtypeMsgClass = result.getInt("typeMsgClass");
		Serializer serObj = null;
		switch (DtypeMsgClass) {
		case 0x10:
			message = new TextMessageImpl();
			break;
		case 0x11:
			message = new BytesMessageImpl();
			break;
		case 0x12:
			message = new ObjectMessageImpl();
			break;
		case 0x13:
			message = new StreamMessageImpl();
			break;
		case 0x14:
			message = new MapMessageImpl();
			break;
		default:
			message = new MessageImpl();
			break;
		}

		message.typeMsgClass = (byte) DtypeMsgClass;
		message.setJMSType(type);

		message.setJMSCorrelationID(result.getString("CorrelationID"));

		DestinationManager _destMgrReply;
		String dest = result.getString("JMSReplyTo");
		// A null reply-to column leaves reply-to unset, and a name with no DestinationManager sets
		// it to null.
		if (dest != null) {
		        _destMgrReply = JMSServer.getDestinationManager(dest);
			
			if (_destMgrReply != null) {
				message.setJMSReplyTo(_destMgrReply.getDestination());
			} else {
				message.setJMSReplyTo(null);
			}
		}

		message.setJMSDeliveryMode(result.getInt("DeliveryMode"));

		if (result.getInt("Redelivered") == 1) {
			message.setJMSRedelivered(true);
		} else {
			message.setJMSRedelivered(false);
		}

		String expiration = result.getString("Expiration");
		// Parses the decimal string written at save time; a null or non-numeric value throws
		// NumberFormatException, which both callers log.
		message.setJMSExpiration(Long.parseLong(expiration));

		message.setJMSPriority(result.getInt("Priority"));

		dest = result.getString("Destination");

		_ctx = JMSServer.getContext();
		
		
		// The destination is resolved by name to the live destination, and a name the server no
		// longer knows leaves it null.
		if (dest != null) {
			DestinationManager _destMgr = JMSServer.getDestinationManager(dest);
			
			if (_destMgr != null) {
				message.setJMSDestination(_destMgr.getDestination());
			} else {
				message.setJMSDestination(null);
			}
		}

		String stamp = result.getString("time_stamp");
		message.setJMSTimestamp(Long.parseLong(stamp));

		message.setJMSMessageID(result.getString("MessageID"));

		int propertySize = result.getInt("PropertyTableSize");

		if (propertySize > 0) {
			// Split the stored bytes into body and trailing property table
			byte[] allData = result.getBytes("Contents");
			byte[] propertyData = new byte[propertySize];
			// Contents shorter than the recorded property size cannot hold a valid layout, so the
			// row is rejected.
			if (allData.length - propertySize < 0) {
				System.out.println("[JMS] MessageFormat is not valid");
				throw new JMSException("[JMS] MessageFormat is not valid");
			}

			// This mirrors the save layout: 16 stored bytes with a property size of 6 give a
			// 10-byte body from offsets 0 to 9 and properties from 10 to 15.
			byte[] contentData = new byte[allData.length - propertySize];

			System.arraycopy(allData, 0, contentData, 0, contentData.length);
			System.arraycopy(allData, contentData.length, propertyData, 0, propertyData.length);

			try {
				serObj = new Serializer();
			} catch (IOException ex) {
				JMSServer.log(4595, ex, 0);
			}
			// The deserialized property bytes must be a HashMap, or the cast throws.
			message.setPropertyTable((HashMap) serObj.deserialize(propertyData));

			makeMessageBody(contentData, message);
		} else {
			// Without properties the whole column, which may be null, is the body.
			makeMessageBody(result.getBytes("Contents"), message);
		}

		return message;
	}

	/**
	 * Body decoding is shared with PersistentMessageFile.makeMessageBody.
	 */
	private static MessageImpl makeMessageBody(byte[] cont, MessageImpl message) {
		return PersistentMessageFile.makeMessageBody(cont,message);
	}
}
