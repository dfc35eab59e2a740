/*
 * Keeps the physical connections made by one ManagedConnectionFactory and hands them out through
 * per-request pools held in a ConnectionPoolTable. Each handler it creates is recorded in validMap
 * when pooled or in disposableMap when disposable, both keyed by its ManagedConnection; the
 * statistics counters are raised on creation and lowered in clearMapping. registerConnection ties
 * application connection handles to their handlers in usingHandles, and
 * checkoutRegisteredConnection looks them up again when the application hands a handle back. A
 * ConnectorTimer is started when a shrink, dissociation or invalidation timeout is set, and
 * shrink, dissociate and invalidate pass to the pool table only when that setting allows it.
 */
package jeus.connector;

import java.util.Hashtable;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.security.auth.Subject;

import jeus.util.ObjectBaseHashMap;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;
import jeus.xml.binding.connectorHelper.ConnectionDefinitionsDescriptor;

public final class ManagedConnectionPool {
	/**
	 * Zero-length arrays passed to toArray only to fix the element type, so toArray allocates a
	 * correctly sized array of that type.
	 */
	private static final ManagedConnectionHandler[] EMPTY_MANAGED_CONNECTION_HANDLER_ARRAY = new ManagedConnectionHandler[0]; 
	private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");
	private final ConnectionPoolTable poolTable;
	private final ConnectionPoolInfo poolInfo;
	private final ConnectionPoolStats poolStats;
	private final ManagedConnectionFactory mcf;
	private final ClassLoader classLoader;
	/**
	 * Interface of the application-facing connection; getInterfaces returns it together with
	 * handleInterface.
	 */
	private final Class connectionInterface;
	/**
	 * Loaded lazily by initHandleInterface and never reset; it stays null until wrapper use is
	 * turned on.
	 */
	private Class handleInterface;
	/**
	 * Pooled handlers keyed by their ManagedConnection; its size is the pool size used for the min
	 * and max limits, shrink checks and the console's size figure.
	 */
	private final Hashtable validMap;
	/**
	 * Disposable handlers keyed by their ManagedConnection, bounded separately by
	 * getMaxDisposableCount.
	 */
	private final Hashtable disposableMap;
	/**
	 * Maps each connection handle given to the application to the handler that produced it.
	 */
	private final ObjectBaseHashMap usingHandles;
	/**
	 * Null until startTimer first runs, and set back to null by destroy so a later start makes a
	 * new one.
	 */
	private ConnectorTimer timer;

	public ManagedConnectionPool(String appName, ConnectionDefinitionsDescriptor desc, ManagedConnectionFactory factory, ClassLoader cl, Class cxInterface)
	throws ClassNotFoundException {

		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.dev("[ManagedConnectionPool.ManagedConnectionPool][IN ] "
					+ appName + ", " + desc + ", " + factory + ", " + cl + ", " + cxInterface);
		}

		if (logger.isLoggable(JeusMessage_JCA0._1101_LEVEL)) logger.logp(JeusMessage_JCA0._1101_LEVEL, "ConnectionPoolInfo", "<init>", JeusMessage_JCA0._1101);

		// The factory, loader and interface are stored before the pool objects are built, because
		// initHandleInterface below needs classLoader.
		mcf = factory;
		classLoader = cl;
		connectionInterface = cxInterface;

		poolInfo = new ConnectionPoolInfo(appName, desc);
		poolStats = new ConnectionPoolStats(poolInfo);
		// Table capacity is a third of the maximum pool size, but at least 11: max 30 gives 10,
		// raised to 11; max 60 gives 20.
		poolTable = new ConnectionPoolTable(Math.max(poolInfo.getMax() / 3, 11),this);
		validMap = new Hashtable();
		disposableMap = new Hashtable();
		usingHandles = new ObjectBaseHashMap();

		if (poolInfo.isUseWrapper()) {
			initHandleInterface();
		}

		// The timer is started here when any timeout is active, so setEnabled below finds timer
		// non-null and does not start a second one.
		if (isUseShrink() || isUseDissociation() || isUseInvalidation()) {
			startTimer();
		}

		setEnabled();

		if (logger.isLoggable(JeusMessage_JCA0._1102_LEVEL)) logger.logp(JeusMessage_JCA0._1102_LEVEL, "ConnectionPoolInfo", "init", JeusMessage_JCA0._1102);

		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.dev("[ManagedConnectionPool.ManagedConnectionPool][OUT] " + this);
		}
	}

	/**
	 * Connection이 끝났을 때 connection을 반환한다.
	 * @param mch ManagedConnectionHandler
	 */
	public void returnConnection(ManagedConnectionHandler mch) {
		if (logger.isLoggable(JeusMessage_JCA1._1661_LEVEL)) logger.logp(JeusMessage_JCA1._1661_LEVEL, "ManagedConnectionPool", "returnConnection", JeusMessage_JCA1._1661, mch.getIdentity());

		poolTable.putConnectionHandler(mch);
	}


	/**
	 * CONNECTION에 문제가 생겨 폐기되어야 할 때 사용한다.
	 * @param mch ManagedConnectionHandler
	 */
	void removeConnection(ManagedConnectionHandler mch) {
		if (logger.isLoggable(JeusMessage_JCA1._1662_LEVEL))
			logger.logp(JeusMessage_JCA1._1662_LEVEL, "ManagedConnectionPool", "removeConnection", JeusMessage_JCA1._1662, mch.getIdentity());

		if (logger.isLoggable(JeusMessage_JCA1._1705_LEVEL))
			logger.logp(JeusMessage_JCA1._1705_LEVEL, "ManagedConnectionPool", "remove", JeusMessage_JCA1._1705, mch.getIdentity());

		// The request info the handler was created with selects which per-request pool holds it.
		ConnectionRequestInfo info = mch.getResuestInfo();

		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.dev("---[NAVIS/removeConnection] " + mch.getIdentity() + " : " + info);
		}

		ConnectionPool pool = poolTable.getConnectionPool(info);

		// When no pool matches the request info, nothing is removed here.
		if (pool != null) {
			pool.removeConnection(true, mch);
		}
	}


	/**
	 * 어플리케이션에서 더 이상 커넥션을 사용하지 않도록 매핑 정보를 관리하는 HashMap 에 있는 매핑 정보를 삭제한다.
	 * @param mch ManagedConnectionHandler
	 */
	void clearMapping(ManagedConnectionHandler mch) {
		if (logger.isLoggable(JeusMessage_JCA1._1664_LEVEL)) logger.logp(JeusMessage_JCA1._1664_LEVEL, "ManagedConnectionPool", "clearMapping", JeusMessage_JCA1._1664, mch.getIdentity());
		// The handler's ManagedConnection is the key under which createManagedConnectionHandler
		// stored it.
		ManagedConnection mc = mch.getRealConnection();

		// The map and counter are chosen from the disposable flag as it reads now, not as it was
		// at creation.
		if (mch.isDisposable()) {
			disposableMap.remove(mc);
			poolStats.getDisposableConnections().decrease();
		} else {
			validMap.remove(mc);
			poolStats.getPooledConnections().decrease();
		}
	}	

	/**
	 * ConnectionPool을 destroy한다. 1) 모든 핸들에 disposable flag 설정,
	 * 2) 모든 풀 소멸, 3) 맵 clear
	 */
	public void destroy() {
		if (logger.isLoggable(JeusMessage_JCA1._1665_LEVEL)) logger.logp(JeusMessage_JCA1._1665_LEVEL, "ManagedConnectionPool", "destroy", JeusMessage_JCA1._1665);

		// The pool is marked not working before anything is torn down.
		poolInfo.setWorking(false);
		// Stopping and nulling the timer lets a later setEnabled or timeout setter start a fresh
		// one through startTimer.
		if (timer != null) {
			timer.stopTimer();
			timer = null;
		}

		// Handlers are flagged disposable before their pools are destroyed, and validMap is
		// emptied last.
		invalidateAllConnectionHandlers();
		poolTable.destroyPools();
		validMap.clear();
	}	


	/**
	 * 모든 커넥션 핸들에 disposable 플래그를 설정하도록 한다.
	 */
	private void invalidateAllConnectionHandlers() {
		if (logger.isLoggable(JeusMessage_JCA1._1708_LEVEL)) logger.logp(JeusMessage_JCA1._1708_LEVEL, "ManagedConnectionPool", "invalidateAllConnections", JeusMessage_JCA1._1708);

		if (validMap.size() > 0) {
			// The values are copied into an array in one call, so the loop below works on a
			// snapshot even if the map changes meanwhile.
			ManagedConnectionHandler[] handlers = (ManagedConnectionHandler[])
			validMap.values().toArray(EMPTY_MANAGED_CONNECTION_HANDLER_ARRAY);

			for (int i = 0; i < handlers.length; i++) {
				ManagedConnectionHandler handler = handlers[i];
				handler.setDisposable(true);
			}
		}		
	}

	/**
	 * non-XA Connection 새치기 로직을 수행한다.
	 * @param mc - ManagedConnection
	 */
	public void lazyEnlist(ManagedConnection mc) throws ResourceException {
		// Only pooled handlers are found here; a disposable connection or an unknown one gets
		// ResourceAdapterInternalException.
		ManagedConnectionHandler mch = (ManagedConnectionHandler) validMap.get(mc);
		if (mch == null) {
			throw new ResourceAdapterInternalException("Invalid ManagedConnection");
		}
		mch.lazyEnlist();		
	}


	/**
	 * ManagedConnectionHandler에 대응되는 Connection을 어플리케이션에게 넘길시 등록하도록 한다.
	 * @param con Connection
	 * @param mch ManagedConnectionHandler
	 */
	public void registerConnection(Object con, ManagedConnectionHandler mch) {
		if (logger.isLoggable(JeusMessage_JCA1._1666_LEVEL)) logger.logp(JeusMessage_JCA1._1666_LEVEL, "ManagedConnectionPool", "registerConnection", JeusMessage_JCA1._1666);

		usingHandles.put(con, mch);
	}

	public void unregisterConnection(Object con) {
		if (logger.isLoggable(JeusMessage_JCA1._1667_LEVEL)) logger.logp(JeusMessage_JCA1._1667_LEVEL, "ManagedConnectionPool", "unregisterConnection", JeusMessage_JCA1._1667);

		usingHandles.remove(con);
	}	

	public void unregisterConnection(Set cons) {
		if (logger.isLoggable(JeusMessage_JCA1._1668_LEVEL)) logger.logp(JeusMessage_JCA1._1668_LEVEL, "ManagedConnectionPool", "unregisterConnection", JeusMessage_JCA1._1668);

		// Handles are copied into an array before removal, so the loop does not depend on the
		// caller's set staying unchanged.
		Object[] conArr = cons.toArray(EMPTY_OBJECT_ARRAY);

		for (int i = 0; i < conArr.length; i++) {
			usingHandles.remove(conArr[i]);
		}		
	}


	/**
	 * Connection을 close에 의해 반환하고자 하는 application에게 어떤 ManagedConnection을 반환할 것인지
	 * 이 method에 의해 결정된다.
	 * @param con Connection
	 * @return 어떤 ManagedConnectionHandler를  반환할 것인지.
	 * @throws ResourceException ResourceException
	 */
	public ConnectionHandler checkoutRegisteredConnection(Object con) throws ResourceException {
		if (logger.isLoggable(JeusMessage_JCA1._1669_LEVEL)) logger.logp(JeusMessage_JCA1._1669_LEVEL, "ManagedConnectionPool", "checkoutRegisteredConnection", JeusMessage_JCA1._1669, con);

		// An unknown handle or one already unregistered fails here; a known handle is not removed
		// from usingHandles by this method.
		ManagedConnectionHandler mch = (ManagedConnectionHandler)usingHandles.get(con);

		if(mch == null) {
			logger.logp(JeusMessage_JCA1._1670_LEVEL, "ManagedConnectionPool", "checkoutRegisteredConnection", JeusMessage_JCA1._1670, con);
			throw new javax.resource.spi.IllegalStateException("invalid connection handle : " + con);
		}

		// The handler itself must also accept the handle; a null result is treated as invalid just
		// like an unknown handle.
		ConnectionHandler wrapper = mch.checkRegisteredConnection(con);

		if (wrapper != null) {
			if (logger.isLoggable(JeusMessage_JCA1._1672_LEVEL)) logger.logp(JeusMessage_JCA1._1672_LEVEL, "ManagedConnectionPool", "checkoutRegisteredConnection", JeusMessage_JCA1._1672);

			return wrapper;

		} else {
			logger.logp(JeusMessage_JCA1._1671_LEVEL, "ManagedConnectionPool", "checkoutRegisteredConnection", JeusMessage_JCA1._1671, new Object[] {con, mch.getIdentity()});
			throw new javax.resource.spi.IllegalStateException("invalid connection handle : " + con);
		}
	}

	// CM MBean Methods

	/**
	 * Management Console (CM) MBean
	 * ConnectionPool에서 사용하지 않는(unused) Connection을 삭제(shrink)을 시도한다.
	 */
	public synchronized void shrink() {
		if (logger.isLoggable(JeusMessage_JCA1._1673_LEVEL)) logger.logp(JeusMessage_JCA1._1673_LEVEL, "ManagedConnectionPool", "shrink", JeusMessage_JCA1._1673);
		if (logger.isLoggable(JeusLevel.DEV)) logger.dev("shrink managed connection pool by request");

		// Only pooled connections count: with min 5, a pool of 5 is not shrunk and a pool of 6 is.
		if (checkShrinkAllowed()) {
			poolTable.shrinkPools();
		}	
	}

	/**
	 * 커넥션을 사용하지 않는 어플리케이션이 연결을 모두 끊는 것을 시도한다.
	 */
	public synchronized void dissociate() {
		if (logger.isLoggable(JeusMessage_JCA1._1674_LEVEL)) logger.logp(JeusMessage_JCA1._1674_LEVEL, "ManagedConnectionPool", "dissociate", JeusMessage_JCA1._1674);
		if (logger.isLoggable(JeusLevel.DEV)) logger.dev("dissociate managed connection pool by request");

		// Runs only when the dissociation timeout is non-zero, so a call with the feature off does
		// nothing.
		if (isUseDissociation()) {
			poolTable.dissociatePools();
		}
	}

	/**
	 * 모든 커넥션에 대해서 invalidate 하도록 한다. 
	 */
	public synchronized void invalidate() {
		if (logger.isLoggable(JeusMessage_JCA1._1675_LEVEL)) logger.logp(JeusMessage_JCA1._1675_LEVEL, "ManagedConnectionPool", "invalidate", JeusMessage_JCA1._1675);
		if (logger.isLoggable(JeusLevel.DEV)) logger.dev("invalidate managed connection pool by request");

		// Runs only when the invalidation timeout is non-zero.
		if (isUseInvalidation()) {
			poolTable.invalidatePools();
		}
	}

	/**
	 * Management Console (CM) MBean
	 * ConnectionPool에서 사용하지 않는(unused) Connection을 삭제(shrink)하는 인터벌을 설정한다.
	 * @param t long
	 */
	public synchronized void setPooledTimeout(long t) {
		if (logger.isLoggable(JeusMessage_JCA1._1676_LEVEL)) logger.logp(JeusMessage_JCA1._1676_LEVEL, "ManagedConnectionPool", "setPooledTimeout", JeusMessage_JCA1._1676, String.valueOf(t));

		// Negative values are ignored with no change; zero is stored and still starts or updates
		// the timer.
		if(t >= 0) {
			poolInfo.setPooledTimeout(t);
			startTimer();
		}
	}

	/**
	 * Management Console (CM) MBean
	 * ConnectionPool에서 사용하지 않는(unused) Connection을 사용 안함(dissociate)을 시도하는 인터벌을 설정한다.
	 * @param t long
	 */
	public synchronized void setDissociationTimeout(long t) {
		if (logger.isLoggable(JeusMessage_JCA1._1677_LEVEL)) logger.logp(JeusMessage_JCA1._1677_LEVEL, "ManagedConnectionPool", "setDissociationtimeout", JeusMessage_JCA1._1677, String.valueOf(t));

		// Same rule as setPooledTimeout: negatives ignored, zero and above stored and the timer
		// started or updated.
		if( t >= 0) {
			poolInfo.setDissociationTimeout(t);
			startTimer();
		}
	}


	/**
	 * Management Console (CM) MBean
	 * ConnectionPool에서 사용하지 않는(unused) Connection을 무효화 시키는 인터벌을 설정한다.
	 * @param t long
	 */
	public synchronized void setInvalidationTimeout(long t) {
		if (logger.isLoggable(JeusMessage_JCA1._1678_LEVEL)) logger.logp(JeusMessage_JCA1._1678_LEVEL, "ManagedConnectionPool", "setInvalidationtimeout", JeusMessage_JCA1._1678, String.valueOf(t));

		// Same rule as the other timeout setters.
		if (t >= 0) {
			poolInfo.setInvalidationTimeout(t);				
			startTimer();				
		}
	}

	/**
	 * 타이머가 없으면 새로 만들어 시작하고, 이미 있으면 변경된 설정을 반영하도록 한다.
	 */
	private void startTimer() {
		// One timer runs per pool until destroy stops it. Later calls only ask it to pick up the
		// changed settings.
		if (timer == null) {
			if (logger.isLoggable(JeusMessage_JCA1._1679_LEVEL)) logger.logp(JeusMessage_JCA1._1679_LEVEL, "ManagedConnectionPool", "startTimer", JeusMessage_JCA1._1679);

			timer = new ConnectorTimer(this);
			timer.startTimer();

		} else {
			// Only an already running timer reaches this branch.
			timer.change();
		}
	}


	/**
	 * 현재 커넥션 수가 ConnectionPool의 최소 크기(min)보다 클 때만 shrink를 허용한다.
	 * @return shrink 허용 여부
	 */
	boolean checkShrinkAllowed() {
		if (logger.isLoggable(JeusLevel.DEV)) logger.dev("checkShrinkAllowed : " + validMap.size() + ", " + poolInfo.getMin());

		// Strictly greater: a pool exactly at its minimum is not allowed to shrink. Disposable
		// connections are not counted.
		boolean allowed = validMap.size() > poolInfo.getMin();

		if (logger.isLoggable(JeusMessage_JCA1._1680_LEVEL)) logger.logp(JeusMessage_JCA1._1680_LEVEL, "ManagedConnectionPool", "checkShrinkAllowed", JeusMessage_JCA1._1680, allowed ? "" : "not ");

		return allowed;
	}	

	/**
	 * 미리 할당해놓은 웜업(최소치) 크기보다 작을 때 커넥션을 풀에 추가된다.
	 * @param reqInfo ConnectionRequestInfo
	 * @return ManagedConnectionHandler
	 * @throws ResourceException ResourceException
	 */
	ManagedConnectionHandler createManagedConnectionHandlerBelowMinSize(
			ConnectionRequestInfo reqInfo, Subject subject) throws ResourceException {    

		// The unlocked size check is a fast path; it is repeated under the validMap lock because
		// another thread may fill the gap between the check and the lock. With min 5 and size 4,
		// the first thread in creates one and makes size 5, and a second thread waiting on the
		// lock then sees 5 and returns null.
		if (validMap.size() < poolInfo.getMin()) {
			synchronized(validMap) {
				// Creation happens while this lock is held, and Hashtable's own methods lock on
				// the same object, so no other put or remove on validMap can run between this
				// check and the insert.
				if (validMap.size() >= poolInfo.getMin()) return null;

				ManagedConnectionHandler mch = createManagedConnectionHandler(reqInfo, subject, false);

				if (logger.isLoggable(JeusLevel.DEV)) {
					logger.dev("-----new connection created for below minimum size");
				}

				return mch;
			}

		} else {
			return null;
		}
	}


	/**
	 * 풀 크기가 최대 크기(max)보다 작을 때 새 커넥션을 생성한다. ResourceException을 throw할 수 있다.
	 * 최대 크기에 도달했으면 null을 반환한다.
	 * @param reqInfo 커넥션 요청에 대한 정보
	 * @return 커넥션에 대한 핸들러/wrapper 클래스
	 * @throws ResourceException ResourceException
	 */
	ManagedConnectionHandler createManagedConnectionHandler(ConnectionRequestInfo reqInfo, Subject subject) throws ResourceException {
		// Same double check as the minimum case, against max: a null return means the pool is
		// full, while a factory failure comes out as ResourceException.
		if (validMap.size() < poolInfo.getMax()) {
			synchronized(validMap) {
				if (validMap.size() >= poolInfo.getMax()) return null;

				ManagedConnectionHandler mch = createManagedConnectionHandler(reqInfo, subject, false);

				if (logger.isLoggable(JeusLevel.DEV)) {
					logger.dev("-----new connection created for below maximum size");
				}

				return mch;
			}

		} else {
			return null;
		}
	}

	/**
	 * 새로운 disposable 커넥션을 생성한다.
	 * @param reqInfo 커넥션 요청에 대한 정보
	 * @return disposable 커넥션에 대한 핸들러/wrapper 클래스
	 */
	ManagedConnectionHandler createDisposableManagedConnectionHandler(ConnectionRequestInfo reqInfo, Subject subject) {

		// Same double check on disposableMap against getMaxDisposableCount.
		if (disposableMap.size() < poolInfo.getMaxDisposableCount()) {
			synchronized(disposableMap) {
				if (disposableMap.size() >= poolInfo.getMaxDisposableCount()) return null;

				try {
					ManagedConnectionHandler mch = createManagedConnectionHandler(reqInfo, subject, true);

					if (logger.isLoggable(JeusLevel.DEV)) {
						logger.dev("-----disposable connection created");
					}

					return mch;

				} catch (ResourceException re) {
					return null;
				}
			}

		} else {
			return null;
		}
	}

	private ManagedConnectionHandler createManagedConnectionHandler(ConnectionRequestInfo reqInfo, Subject subject,
			boolean disposable) throws ResourceException {

		if (logger.isLoggable(JeusMessage_JCA1._1682_LEVEL)) logger.logp(JeusMessage_JCA1._1682_LEVEL, "ManagedConnectionPool", "createManagedConnection", JeusMessage_JCA1._1682, new Object[] {disposable ? "disposable " : "", reqInfo, subject});

		// If the factory throws, nothing is put in either map and no counter changes.
		ManagedConnection mc = mcf.createManagedConnection(subject, reqInfo);
		// The handler gets this pool, its request info and subject; removeConnection later uses
		// that request info to find its per-request pool.
		ManagedConnectionHandler mch = new ManagedConnectionHandler(this, mc, disposable, reqInfo, subject);

		if (disposable) {
			disposableMap.put(mc, mch);
			poolStats.getDisposableConnections().increase();

		} else {
			validMap.put(mc, mch);
			poolStats.getPooledConnections().increase();
		}

		if (logger.isLoggable(JeusMessage_JCA1._1683_LEVEL)) logger.logp(JeusMessage_JCA1._1683_LEVEL, "ManagedConnectionPool", "createManagedConnection", JeusMessage_JCA1._1683);

		return mch;
	}

	public ManagedConnectionFactory getManagedConnectionFactory() {
		return mcf;
	}

	private void initHandleInterface() throws ClassNotFoundException {
		if (handleInterface == null) {
			// Loaded through the pool's class loader rather than by direct class reference, and
			// only once.
			handleInterface = classLoader.loadClass("jeus.connector.ConnectionHandler");
		}
	}

	public void setUseWrapper(boolean useWrapper) throws ClassNotFoundException {
		// Turning wrappers off only changes the setting; an already loaded handleInterface is
		// kept.
		poolInfo.setUseWrapper(useWrapper);

		if (useWrapper) {						
			initHandleInterface();
		}
	}

	Class[] getInterfaces() {
		// When wrapper use has never been turned on, the second entry is null.
		return new Class[]{connectionInterface, handleInterface};
	}

	public void setEnabled() {
		if (logger.isLoggable(JeusMessage_JCA0._1103_LEVEL)) logger.logp(JeusMessage_JCA0._1103_LEVEL, "ConnectionPoolInfo", "enable", JeusMessage_JCA0._1103);
		// a pool enabled again after destroy gets its timer back
		if (timer == null && (isUseShrink() || isUseDissociation() || isUseInvalidation()))
			startTimer();
		poolInfo.setWorking(true);
	}	

	public void setDisabled() {
		// Only the working flag changes; a running timer keeps running.
		poolInfo.setWorking(false);
		if (logger.isLoggable(JeusMessage_JCA0._1104_LEVEL)) logger.logp(JeusMessage_JCA0._1104_LEVEL, "ConnectionPoolInfo", "disable", JeusMessage_JCA0._1104);
	}

	/**
	 * Closes the idle connections of every pool, as the console's refresh asks; new ones are made
	 * as they are asked for.
	 */
	public synchronized void refresh() {
		// The pools are taken from the table as an array, and the whole loop runs under this
		// pool's monitor.
		ConnectionPool[] pools = poolTable.getConnectionPools();
		for (int i = 0; i < pools.length; i++) {
			pools[i].destoy();
		}
	}

	/**
	 * What the console shows of each physical connection, the pooled ones and the disposable ones.
	 */
	public jeus.connector.pool.PhysicalConnectionInfo[] getPhysicalConnectionInfo() {
		// Pooled handlers come first in the result, then disposable ones, each list copied from
		// its map.
		java.util.List handlers = new java.util.ArrayList(validMap.values());
		handlers.addAll(disposableMap.values());
		jeus.connector.pool.PhysicalConnectionInfo[] infos = new jeus.connector.pool.PhysicalConnectionInfo[handlers.size()];
		for (int i = 0; i < infos.length; i++) {
			ManagedConnectionHandler mch = (ManagedConnectionHandler) handlers.get(i);
			infos[i] = new jeus.connector.pool.PhysicalConnectionInfo();
			infos[i].setConnectionId(mch.getIdentity());
			infos[i].setActive(mch.inUse());
			infos[i].setDisposable(mch.isDisposable());
			// An active connection reports when it was handed out, an idle one when it went back
			// to the pool.
			infos[i].setStateChangedTime(mch.inUse() ? mch.getActivatedTime() : mch.getPooledTime());
		}
		return infos;
	}

	public ConnectionPoolStats getPoolStats() {
		return poolStats;
	}

	public ConnectionPoolInfo getPoolInfo() {
		return poolInfo;
	}	

	boolean isUseShrink() {
		// Shrinking counts as on only for a positive timeout.
		return poolInfo.getPooledTimeout() > 0;
	}

	boolean isUseDissociation() {
		// Any non-zero value, negative as well, counts as dissociation being on.
		return poolInfo.getDissociationTimeout() != 0;
	}	

	boolean isUseInvalidation() {
		// Any non-zero value counts as invalidation being on.
		return poolInfo.getInvalidationTimeout() != 0;
	}	

	ConnectionPoolTable getPoolTable() {
		return poolTable;
	}

	public void printPools() {
		poolTable.printPools();
	}

	public CMInfo getCMInfo() {
		CMInfo cmInfo = new CMInfo();
		cmInfo.setMax(poolInfo.getMax());
		// The idle count comes from the per-request pools, while size below counts validMap, so
		// disposable connections appear in neither.
		cmInfo.setIdle(poolTable.getNumOfIdleConnections());
		cmInfo.setName(poolInfo.getExportName());
		// The console's resizing period is the shrink timeout.
		cmInfo.setResizingPeriod(poolInfo.getPooledTimeout());
		cmInfo.setSize(validMap.size());
		cmInfo.setWaiting(poolInfo.isWaitConnection());
		cmInfo.setWaitingTime(poolInfo.getWaitingTime());
		cmInfo.setWorking(poolInfo.isWorking());
		return cmInfo;
	}
}
