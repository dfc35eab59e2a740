/*
 * Stores, loads and removes serialized objects in a remote session manager, using each long key's
 * decimal string as the session name. Connections are SessionManagerClient instances wrapped in
 * SMStub and kept in a fixed-size stack pool guarded by sync. getSMStub pops a stub or creates
 * one; returnSMStub pushes it back, or destroys it when the pool is full. When a remote call
 * fails, each operation destroys its stub, swaps primary and backup through changeManager and
 * retries once. With no backup, the failure is rethrown, and failures reach callers wrapped in
 * FileDBException.
 */
package jeus.ejb.container.filedb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import javax.naming.NamingException;

import jeus.sessionserver.central.SessionManagerClient;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB5;

public final class RemoteFileDB implements FileDB {

	/*
	 * logger
	 */
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.container.fileDB");

	/*
	 * classloader
	 */
	private ClassLoader loader;

	/*
	 * manager Name 
	 */
	private String sesManName;

	/*
	 * manager backup name
	 */
	private String backup;

	/*
	 * stub pool
	 */
	private Object[] stubpool;

	/*
	 * stub pool size
	 */
	private int poolsize;

	/*
	 * number of stubs currently in the pool
	 */
	private int num;

	/*
	 * internal object for synchronization
	 */
	private Object sync = new Object();

	public RemoteFileDB(
		ClassLoader loader,
		String primary,
		String backup,
		int initCap) {
		this.loader = loader;
		this.sesManName = primary;
		this.backup = backup;

		// The pool starts empty and initCap fixes its capacity; num is the next free slot, so
		// stubs are taken from the top like a stack.
		stubpool = new Object[initCap];
		poolsize = initCap;
		num = 0;
	}

	private SMStub getSMStub() throws NamingException {

		synchronized (sync) {
			// Stubs are reused last in, first out; with num at 3, the stub in slot 2 is handed out
			// and num becomes 2.
			if (num != 0) {
				num--;
				return (SMStub) stubpool[num];
			}
		}

		// The new client is built outside the lock, so a slow connect does not block other threads
		// using the pool.
		String SMName = sesManName;

		SessionManagerClient client =
			new SessionManagerClient(SMName, 5000, 20000);

		try {
			client.initialize();
		} catch (Exception e) {
			// A client whose initialize fails is destroyed, and the failure is rethrown as a
			// NamingException, so callers never get an uninitialized stub.
			client.destroy();
			throw new NamingException(e.toString());
		}

		SMStub smStub = new SMStub(SMName, client);

		return smStub;
	}

	private void returnSMStub(SMStub stub) {
		// A stub destroyed after a failed call has a null manager and is dropped instead of being
		// pooled.
		if (stub == null || stub.manager == null) {
			return;
		}

		synchronized (sync) {
			if (num < poolsize) {
				stubpool[num] = stub;
				num++;
			} else {
				// When all poolsize slots are taken, the surplus stub is closed rather than kept.
				stub.destroy();
				stub = null;
			}
		}
	}

	/*
	 * swap to the backup session manager
	 */
	private SMStub changeManager(SMStub stub) throws NamingException {
		synchronized (sync) {
			// Swaps only when the failing stub belongs to the current primary, so a swap already
			// made by another thread is not undone. Destroying the pooled stubs makes getSMStub connect to
			// the new primary.
			if (stub.managerName.equals(sesManName)) {
				String previous = sesManName;
				sesManName = backup;
				backup = previous;
				while (num > 0) {
					num--;
					((SMStub) stubpool[num]).destroy();
				}
			}
		}

		// After a swap the pool is empty, so this opens a connection to the new primary; without a
		// swap it may reuse a pooled stub.
		return getSMStub();
	}

	public long size() {
		return 0;
	}

	public void store(long key, Object obj) throws FileDBException {

		try {
			// Serialization runs before a stub is taken, so a serialization failure never removes
			// a stub from the pool.
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ObjectOutputStream ser = new ObjectOutputStream(bOut);
			ser.writeObject(obj);

			byte[] serializedObj = bOut.toByteArray();
			ser.close();

			SMStub man = getSMStub();

			try {
				man.manager.addSession(new Long(key).toString(), serializedObj);
			} catch (Throwable t) {

				// Destroying the failed stub makes returnSMStub discard it rather than pool it.
				if (man != null)
					man.destroy();

				if (backup != null) {
					// One retry against the swapped manager. If it also fails, that exception
					// propagates, and the finally block still returns the replacement stub to the
					// pool.
					man = changeManager(man);
					man.manager.addSession(
						new Long(key).toString(),
						serializedObj);
				} else {
					throw t;
				}
			} finally {
				returnSMStub(man);
			}

		} catch (Throwable ex) {

			if (logger.isLoggable(JeusMessage_EJB5._3752_LEVEL)) {
				logger.logp(
					JeusMessage_EJB5._3752_LEVEL,
					"RemoteFileDB",
					"store",
					JeusMessage_EJB5._3752,
					new Object[] { obj, String.valueOf(key)},
					ex);
			}

			throw new FileDBException(
				JeusMessage_EJB5._3752,
				new String[] { obj.toString(), String.valueOf(key)},
				ex);
		}
	}

	public Object load(long key) throws FileDBException {
		try {
			byte[] serializedObj = null;

			SMStub man = getSMStub();
			try {
				serializedObj =
					man.manager.getSession(new Long(key).toString());
			} catch (Throwable t) {

				if (man != null)
					man.destroy();

				if (backup != null) {
					man = changeManager(man);
					serializedObj =
						man.manager.getSession(
							new Long(key).toString());
				} else {
					throw t;
				}
			} finally {
				returnSMStub(man);
			}

			// When getSession returns null, the FileDBException thrown here is caught below and
			// rewrapped with the general load-failure message.
			if (serializedObj == null) {
				if (logger.isLoggable(JeusMessage_EJB5._3753_LEVEL)) {
					logger.logp(
						JeusMessage_EJB5._3753_LEVEL,
						"RemoteFileDB",
						"load",
						JeusMessage_EJB5._3753,
						String.valueOf(key));
				}
				throw new FileDBException(
					JeusMessage_EJB5._3753,
					String.valueOf(key));
			}

			ByteArrayInputStream bIn = new ByteArrayInputStream(serializedObj);
			ObjectDeserializer deser = new ObjectDeserializer(bIn);
			// The classloader given to the constructor is handed to the deserializer before the
			// object is read.
			deser.setLoader(loader);
			Object obj = deser.readObject();
			deser.close();

			return obj;

		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB5._3754_LEVEL)) {
				logger.logp(
					JeusMessage_EJB5._3754_LEVEL,
					"RemoteFileDB",
					"load",
					JeusMessage_EJB5._3754,
					String.valueOf(key),
					ex);
			}

			throw new FileDBException(
				JeusMessage_EJB5._3754,
				String.valueOf(key),
				ex);
		}
	}

	public void remove(long key) throws FileDBException {
		try {
			SMStub man = getSMStub();
			try {
				// Removal follows the same destroy, swap and single-retry pattern as store and
				// load.
				man.manager.removeSession(new Long(key).toString());

			} catch (Throwable t) {
				if (man != null)
					man.destroy();

				if (backup != null) {
					man = changeManager(man);
					man.manager.removeSession(new Long(key).toString());
				} else {
					throw t;
				}
			} finally {
				returnSMStub(man);
			}

		} catch (Throwable ex) {

			if (logger.isLoggable(JeusMessage_EJB5._3755_LEVEL)) {
				logger.logp(
					JeusMessage_EJB5._3755_LEVEL,
					"RemoteFileDB",
					"remove",
					JeusMessage_EJB5._3755,
					String.valueOf(key),
					ex);
			}
			throw new FileDBException(
				JeusMessage_EJB5._3755,
				String.valueOf(key),
				ex);
		}
	}

	public void clear() {
		// The unlocked check skips locking once the pool is cleared; the check is repeated under
		// the lock in case another thread cleared it meanwhile.
		if (stubpool != null) {
			synchronized (sync) {
				if (stubpool != null) {
					for (int i = 0; i < stubpool.length; i++)
						if (stubpool[i] instanceof SMStub) {
							SMStub stub = (SMStub) stubpool[i];
							stub.destroy();
							stub = null;
						}
					stubpool = null;
				}
			}
		}
	}

	/*
	 * internal class for seesion manager client stub
	 */
	private static class SMStub {
		/**
		 * The manager this client was opened against; changeManager compares it with the current
		 * primary to decide whether to swap.
		 */
		public String managerName;
		public SessionManagerClient manager;

		public SMStub(String managerName, SessionManagerClient manager) {
			this.managerName = managerName;
			this.manager = manager;
		}

		public void destroy() {
			// Repeated calls are harmless: the first closes the client and nulls manager, and
			// later calls do nothing.
			if (manager != null) {
				manager.destroy();
				manager = null;
			}
		}
	}
}
