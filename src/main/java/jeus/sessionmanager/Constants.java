/*
 * Holds shared constants for the session manager: loggers, placeholder router and configs, size
 * limits for session output streams, per-thread reusable streams, and shared empty collections and
 * listener arrays. The stream limits are read from system properties once, when the class loads.
 * Each thread's streams are created on that thread's first use.
 */
package jeus.sessionmanager;

import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionListener;

import jeus.sessionmanager.util.SessionByteArrayOutputStream;
import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.logging.JeusLogger;

/**
 * Defines some constants.
 */
public class Constants {
	public static final JeusLogger SESSION_LOGGER = (JeusLogger) JeusLogger.getLogger("jeus.session");
	public static final JeusLogger CENTRAL_SESSION_LOGGER = (JeusLogger) JeusLogger.getLogger("jeus.session.central");
	public static final JeusLogger DISTRIBUTED_SESSION_LOGGER = (JeusLogger) JeusLogger.getLogger("jeus.session.distributed");

	public static final int DISTRIBUTED_SESSION_MANAGER_VERSION = 1;

	public static final Router DUMMY_ROUTER = new DummyRouter();
	public static final SessionConfig DUMMY_SESSION_CONFIG = new DummySessionConfig();
	public static final WebSessionConfig DUMMY_WEB_SESSION_CONFIG = new DummyWebSessionConfig();
	
	/**
	 * When the property is unset, the limit defaults to 1048576 bytes (1 MB) for session streams
	 * and 10485760 bytes (10 MB) for backup streams.
	 */
	public static final int SESSION_OUTPUTSTREAM_LIMIT_SIZE = JeusBootstrapPropertyValues.getIntSystemPropertyWithoutCatchException("jeus.sessionserver.outputstream.limit.size", 1024 * 1024); //1M
	public static final int BACKUP_SESSION_OUTPUTSTREAM_LIMIT_SIZE = JeusBootstrapPropertyValues.getIntSystemPropertyWithoutCatchException("jeus.sessionserver.backup.outputstream.limit.size", 1024 * 1024 * 10); //10M
	
	/**
	 * Each thread gets its own stream on its first get, starting at 1024 bytes (64 KB for backup)
	 * with the limit above as the second argument. Later calls on the same thread return that same
	 * stream.
	 */
	public static final ThreadLocal SESSION_OUTPUT_STREAM = new ThreadLocal() {
		protected Object initialValue() {
			return new SessionByteArrayOutputStream(1024, SESSION_OUTPUTSTREAM_LIMIT_SIZE);
		}
	};
	
	public static final ThreadLocal BACKUP_OUTPUT_STREAM = new ThreadLocal() {
		protected Object initialValue() {
			return new SessionByteArrayOutputStream(64 * 1024, BACKUP_SESSION_OUTPUTSTREAM_LIMIT_SIZE);
		}
	};

	/**
	 * Name of the URL parameter that carries the session id.
	 */
	public static final String SESSION_URL_PARAM_NAME = "jsessionid";

	public static final int SESSION_TIMEOUT_NO_CONFIGURATION = Integer.MAX_VALUE;

	/*
	 * Useful constants
	 */
	public static final Hashtable EMPTY_HASHTABLE = new Hashtable();
	/**
	 * These empty instances are shared by every caller. The Hashtable and the list are mutable, so
	 * nothing may be added to them.
	 */
	public static final CopyOnWriteArrayList EMPTY_COPY_ON_WRITE_ARRAY_LIST = new CopyOnWriteArrayList();

	public static final HttpSessionListener[] EMPTY_HTTP_SESSION_LISTENER_ARRAY = new HttpSessionListener[0];
	public static final HttpSessionAttributeListener[] EMPTY_HTTP_SESSION_ATTRIBUTE_LISTENER_ARRAY = new HttpSessionAttributeListener[0];
	public static final HttpSessionActivationListener[] EMPTY_HTTP_SESSION_ACTIVATION_LISTENER_ARRAY = new HttpSessionActivationListener[0];

}
