/*
 * Stores persistent timer handles in one of two places, chosen once by initialize. One is a JDBC
 * table reached through a JNDI data source. The other is an in-memory map, used when no data
 * source is named or it cannot be used. In both modes persist takes a new id from an AtomicLong;
 * in database mode the counter is seeded from the highest stored id, so ids keep rising across
 * restarts. Persist, update and remove keep the handle's persisted flag and next expiration in
 * line with the store. Until initialize runs, dataSource is null and every method uses the map.
 */
package jeus.ejb.timer.persistent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.DatabaseSettingType;

/**
 * The store of persistent timers. With a data source (its JNDI name in the system property
 * "jeus.ejb.timer.datasource") the handles are kept in the table JEUS_EJB_TIMER and survive a
 * restart of the server; without one they are kept in memory for the life of the server.
 */
public class EJBTimerDatabaseManager {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.timer");
	public static final String DATASOURCE_PROPERTY = "jeus.ejb.timer.datasource";
	public static final String TABLE = "JEUS_EJB_TIMER";

	private final DatabaseSettingType setting;
	private volatile boolean initialized;
	/**
	 * Null means memory mode. It is set only in initialize, and reset to null there when the
	 * database cannot be used.
	 */
	private DataSource dataSource;
	/**
	 * The last id handed out. incrementAndGet makes ids start at 1 in an empty store and stay
	 * distinct across threads.
	 */
	private final AtomicLong sequence = new AtomicLong();
	private final Map<Long, TimerHandleImpl> memoryStore = new ConcurrentHashMap<Long, TimerHandleImpl>();

	public EJBTimerDatabaseManager(DatabaseSettingType setting) {
		this.setting = setting;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** Finds the data source and makes the table if it is missing; without one, works in memory. */
	public synchronized void initialize() {
		// Together with synchronized, this guard makes later calls no-ops, so the lookup and table
		// creation happen once.
		if (initialized)
			return;
		String dsName = System.getProperty(DATASOURCE_PROPERTY);
		if (dsName != null && dsName.trim().length() > 0) {
			try {
				dataSource = (DataSource) new InitialContext().lookup(dsName.trim());
				createTable();
				// Seeding from MAX(ID) keeps new ids above those already stored. An empty table
				// yields SQL NULL, which getLong reads as 0.
				sequence.set(maxId());
			} catch (Exception e) {
				logger.log(java.util.logging.Level.WARNING,
						"the timer database " + dsName + " cannot be used; persistent timers are kept in memory", e);
				// A failure in the lookup, the table creation or the id query sends this server to
				// memory mode for the rest of its life.
				dataSource = null;
			}
		}
		// initialized is set even after the fallback, so a database that failed is not tried
		// again.
		initialized = true;
	}

	private void createTable() throws SQLException {
		Connection con = dataSource.getConnection();
		try {
			Statement st = con.createStatement();
			try {
				// A failing CREATE TABLE is taken to mean the table already exists. The serialized
				// handle sits in a BLOB next to queryable copies of its server, module, bean and
				// next expiration.
				st.executeUpdate("CREATE TABLE " + TABLE + " (ID BIGINT PRIMARY KEY, SERVER_NAME VARCHAR(256), "
						+ "MODULE_ID VARCHAR(256), BEAN_NAME VARCHAR(256), NEXT_EXPIRATION BIGINT, HANDLE BLOB)");
			} catch (SQLException exists) {
				// the table is there already
			} finally {
				st.close();
			}
		} finally {
			con.close();
		}
	}

	private long maxId() throws SQLException {
		Connection con = dataSource.getConnection();
		try {
			Statement st = con.createStatement();
			try {
				ResultSet rs = st.executeQuery("SELECT MAX(ID) FROM " + TABLE);
				return rs.next() ? rs.getLong(1) : 0;
			} finally {
				st.close();
			}
		} finally {
			con.close();
		}
	}

	/**
	 * Standard Java serialization of the whole handle. getTimerHandles reads the same bytes back
	 * with ObjectInputStream.
	 */
	private static byte[] serialize(TimerHandleImpl handle) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(handle);
		oos.close();
		return bos.toByteArray();
	}

	/** Gives the handle a new id and stores it. */
	public void persistTimerHandleToDatabase(TimerHandleImpl handle) throws EJBException {
		// The id is assigned before the insert, so a failed insert still uses up that id and
		// leaves it on the handle.
		handle.setId(sequence.incrementAndGet());
		if (dataSource == null) {
			memoryStore.put(Long.valueOf(handle.getId()), handle);
		} else {
			try {
				Connection con = dataSource.getConnection();
				try {
					PreparedStatement ps = con.prepareStatement("INSERT INTO " + TABLE
							+ " (ID, SERVER_NAME, MODULE_ID, BEAN_NAME, NEXT_EXPIRATION, HANDLE) VALUES (?,?,?,?,?,?)");
					try {
						ps.setLong(1, handle.getId());
						ps.setString(2, handle.getServerName());
						ps.setString(3, handle.getModuleId());
						ps.setString(4, handle.getBeanName());
						ps.setLong(5, handle.getNextExpirationTime());
						ps.setBytes(6, serialize(handle));
						ps.executeUpdate();
					} finally {
						ps.close();
					}
				} finally {
					con.close();
				}
			} catch (Exception e) {
				throw new EJBException("Storing the timer " + handle + " failed.", e);
			}
		}
		// Reached only after a successful store. An exception above leaves the persisted flag as
		// it was.
		handle.setPersisted(true);
	}

	/** Records the next expiration of a stored timer. */
	public void updateTimerHandleOnDatabase(TimerHandleImpl handle, Date nextExpiration) throws EJBException {
		// A null next expiration keeps the old value, which is still written again with the rest
		// of the handle.
		if (nextExpiration != null)
			handle.setNextExpirationTime(nextExpiration.getTime());
		// Memory mode writes nothing, since the map keeps the object that persist stored.
		if (dataSource == null)
			return;
		try {
			Connection con = dataSource.getConnection();
			try {
				PreparedStatement ps = con.prepareStatement("UPDATE " + TABLE
						+ " SET NEXT_EXPIRATION = ?, HANDLE = ? WHERE ID = ?");
				try {
					ps.setLong(1, handle.getNextExpirationTime());
					ps.setBytes(2, serialize(handle));
					ps.setLong(3, handle.getId());
					ps.executeUpdate();
				} finally {
					ps.close();
				}
			} finally {
				con.close();
			}
		} catch (Exception e) {
			throw new EJBException("Updating the timer " + handle + " failed.", e);
		}
	}

	public void removeTimerHandleFromDatabase(TimerHandleImpl handle) throws EJBException {
		// The flag is cleared first, so it reads false even when the delete below fails.
		handle.setPersisted(false);
		if (dataSource == null) {
			memoryStore.remove(Long.valueOf(handle.getId()));
			return;
		}
		try {
			Connection con = dataSource.getConnection();
			try {
				PreparedStatement ps = con.prepareStatement("DELETE FROM " + TABLE + " WHERE ID = ?");
				try {
					ps.setLong(1, handle.getId());
					ps.executeUpdate();
				} finally {
					ps.close();
				}
			} finally {
				con.close();
			}
		} catch (Exception e) {
			throw new EJBException("Removing the timer " + handle + " failed.", e);
		}
	}

	/** The stored timers of a bean, to be made again when its container starts. */
	public List<TimerHandleImpl> getTimerHandles(String moduleId, String beanName) throws EJBException {
		List<TimerHandleImpl> list = new ArrayList<TimerHandleImpl>();
		if (dataSource == null) {
			for (TimerHandleImpl h : memoryStore.values()) {
				// Memory mode filters the whole map, while database mode matches on the MODULE_ID
				// and BEAN_NAME columns.
				if (moduleId.equals(h.getModuleId()) && beanName.equals(h.getBeanName()))
					list.add(h);
			}
			return list;
		}
		try {
			Connection con = dataSource.getConnection();
			try {
				PreparedStatement ps = con.prepareStatement("SELECT HANDLE FROM " + TABLE
						+ " WHERE MODULE_ID = ? AND BEAN_NAME = ?");
				try {
					ps.setString(1, moduleId);
					ps.setString(2, beanName);
					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(1)));
						TimerHandleImpl h = (TimerHandleImpl) in.readObject();
						// Handles read back from the table are marked persisted, like those
						// persist stored.
						h.setPersisted(true);
						list.add(h);
					}
				} finally {
					ps.close();
				}
			} finally {
				con.close();
			}
		} catch (Exception e) {
			// One unreadable row or class fails the whole read, and no partial list is returned.
			throw new EJBException("Reading the timers of " + moduleId + "/" + beanName + " failed.", e);
		}
		return list;
	}

	public DatabaseSettingType getSetting() {
		return setting;
	}
}
