/*
 * Runs EJB timers for one engine: each timer's TimerState sits in an in-memory cache keyed by
 * timer id, and each expiration becomes an EJBTimerTask on a shared java.util.Timer. When that
 * task fires, taskExpired hands the timer id to a thread pool, and the pool calls the bean's
 * timeout through its Container. init must run first. It reads the delivery settings and builds
 * the pool, and if a durable setting is present it rewrites, deploys and looks up an entity bean
 * whose local home stores durable timer rows. Inside a transaction, createTimer and cancelTimer
 * register a TimerSynch instead of acting at once; without one they schedule or expunge directly.
 * A failed delivery is retried up to maxRedeliveryCount times; after that, periodic timers move to
 * their next fixed-rate slot and single-action timers are expunged.
 */
package jeus.ejb.container;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.naming.InitialContext;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.timer.containers.TimerLocal;
import jeus.ejb.timer.containers.TimerLocalHome;
import jeus.ejb.timer.containers.TimerPrimaryKey;
import jeus.server.enginecontainer.EngineContainer;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.CommonExecutor;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.PooledExecutorFactory;
import jeus.util.TimerService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB7;
import jeus.xml.binding.jeusDD.CreatingTableType;
import jeus.xml.binding.jeusDD.DurableSettingType;
import jeus.xml.binding.jeusDD.DurableTimerServiceType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusEjbDd;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PoolingType;
import jeus.xml.binding.jeusDD.SchemaInfoType;
import jeus.xml.binding.jeusDD.TimerServiceType;

import org.xml.sax.SAXException;

/**
 * Each TimerState's own monitor guards its state changes; the timerCache Hashtable synchronizes
 * each get, put and remove on its own, so lookups need no extra lock.
 */
public class TimerContainer {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.timer");

	/**
	 * Shared by all instances and only changed inside getNextTimerId under the class lock; zero
	 * means no id has been handed out yet.
	 */
	private static long nextTimerId = 0;

	/** The timer container of the running EJB engine: the last one initialized. */
	private static volatile TimerContainer current;

	/**
	 * Returns null until some init call has run; each later init replaces the value.
	 */
	public static TimerContainer currentTimerContainer() {
		return current;
	}
	
	// minimum # of milliseconds a Timer must delay after creation before delivering an ejbTimeout callback
	private long minDeliveryInterval;
	
	// maximum # of times a single timeout notification should be redelivered to a bean after the initial attempt at delivery fails
	private int maxRedeliveryCount;
	
	// minimum # of milliseconds before a Timeout redelivery should occur again
	private long redeliveryInterval;
	
	// the thread pool that delivers timeouts
	private CommonExecutor executionPool;
	
	// the cache of all current TimerStates
	private Hashtable timerCache = new Hashtable();
	
	// the EJB java.util.Timer object
	private Timer ejbTimer = TimerService.getTimer();
	
	// the transaction manager
	private TransactionManager txManager = new TransactionManagerImpl();;
	
	// flag that indicates whether the EJB Timer Service supports durable timers
	private boolean supportDurable;
	/**
	 * Used twice: as the path name/name of the embedded archive whose descriptor is rewritten, and
	 * with ".jar" appended as the system app that is deployed.
	 */
	private static final String TIMER_BEAN_NAME = "JeusTimerBean";
	/**
	 * The local home is looked up under this name in init, which only works after deployTimerBean
	 * has deployed the bean.
	 */
	private static final String TIMER_BEAN_JNDI_NAME = "_JeusTimerBean_";

	/**
	 * Stays null unless init found a durable setting; createTimer marks timers durable only when
	 * supportDurable is set, and every use below sits behind an isEnableDurable or supportDurable
	 * check.
	 */
	private TimerLocalHome timerBeanHome; // durable timer

	private static final boolean debug = false;


	/**
	 * The static current is assigned before any setting is read, so it points at this instance
	 * even when the durable setup below throws.
	 */
	public void init(TimerServiceType timerD) throws EJBServerException {
		current = this;
		if (logger.isLoggable(JeusMessage_EJB7._4751_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4751_LEVEL, "TimerContainer", "<init>", JeusMessage_EJB7._4751);
		}

		// initialize the delay settings
		// init minDeliveryInterval
		minDeliveryInterval = timerD.getMinDeliveryInterval();
		if (logger.isLoggable(JeusMessage_EJB7._4752_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4752_LEVEL, "TimerContainer", "<init>", JeusMessage_EJB7._4752, String.valueOf(minDeliveryInterval));
		}
		// init maxRedeliveryCount
		maxRedeliveryCount = timerD.getMaxRedeliveryCount();
		if (logger.isLoggable(JeusMessage_EJB7._4753_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4753_LEVEL, "TimerContainer", "<init>", JeusMessage_EJB7._4753, String.valueOf(maxRedeliveryCount));
		}
		// init redeliveryInterval
		redeliveryInterval = timerD.getRedeliveryInterval();
		if (logger.isLoggable(JeusMessage_EJB7._4754_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4754_LEVEL, "TimerContainer", "<init>", JeusMessage_EJB7._4754, String.valueOf(redeliveryInterval));
		}
		// init pooledExecutor
		PoolingType poolType = timerD.getThreadPool();
		// The pool that runs every TimeWorker; getThreadPool must not return null here, and its
		// max, min and period size the pool.
		executionPool = PooledExecutorFactory.createPooledExecutor("EJBTimerExecutor", poolType.getMax(), poolType.getMin(), poolType.getPeriod());

		// With no durable setting, supportDurable stays false, and createTimer turns every
		// requested durable timer into a plain in-memory one.
		DurableSettingType durableSetting = timerD.getDurableSetting();
		if(durableSetting != null) {
			if (logger.isLoggable(JeusMessage_EJB7._4755_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4755_LEVEL, "TimerContainer", "<init>", JeusMessage_EJB7._4755);
			}

			supportDurable = true;
			// Order matters: the descriptor is rewritten before deployment so the deployed bean
			// already carries the configured data source and table, and the JNDI lookup can only
			// succeed after deployment.
			try {
				// initiate durable setting
				setTimerBeanDDFile(durableSetting);

				// deploy the JeusTimerBean
				deployTimerBean();

				InitialContext ctx = new InitialContext();
				timerBeanHome = (TimerLocalHome) ctx.lookup(TIMER_BEAN_JNDI_NAME);
				if(logger.isLoggable(JeusMessage_EJB7._4757_LEVEL)) {
					logger.logp(JeusMessage_EJB7._4757_LEVEL, "TimerContainer", "<init>", JeusMessage_EJB7._4757);
				}
			}
			catch (Exception ex) {
				// Any failure while rewriting, deploying or looking up is wrapped in one
				// EJBServerException, which aborts init.
				throw new EJBServerException(JeusMessage_EJB7._4758, ex);
			}
		}
	}

	/**
	 * JEUSMAIN 특성상 EngineContainer.deployer obj 없기때문에,
	 * EngieContainer static obj를 통해서 배포함.
	 * 
	 * @throws Exception, JAXBException
	 */
	private void deployTimerBean() throws Exception, JAXBException {

		// Must follow setTimerBeanDDFile so the deployed bean picks up the rewritten schema
		// settings.
		EngineContainer.deploySystemApp(TIMER_BEAN_NAME + ".jar");

		if (logger.isLoggable(JeusMessage_EJB7._4760_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4760_LEVEL, "TimerContainer", "deployTimerBean", JeusMessage_EJB7._4760);
		}
	}

	/**
	 * Loads the runtime descriptor from the embedded archive, overwrites the first bean's engine
	 * type and schema info with the durable setting's values, and marshals the result back into
	 * the same archive.
	 */
	private void setTimerBeanDDFile(DurableSettingType durableSetting) throws IOException, JAXBException, SAXException {

		String dataSourceName = durableSetting.getDataSourceName();
		String dbVendor = durableSetting.getDbVendor();
		String tableName = durableSetting.getTableName();
		String engineType = durableSetting.getEngineType();

		// The archive path is the bean name twice, joined by the platform separator, so on Unix it
		// is name/name.
		FileArchive earHomeArchive = (FileArchive)EngineContainer.containerModuleArchive.getEmbeddedArchive(TIMER_BEAN_NAME+File.separator+TIMER_BEAN_NAME);
		EjbRuntimeDDFile runtimeFile = new EjbRuntimeDDFile();

		// get JeusEjbDD
		JeusEjbDd ejbDD = (JeusEjbDd) runtimeFile.getDeploymentDescriptor(earHomeArchive);

		// get JeusBeanType
		JeusBeanType bean = ejbDD.getBeanlist().getJeusBean().get(0);

		ObjectFactory objectFactory =  new ObjectFactory();

		// alter some xml elements
		bean.getPersistenceOptimize().setEngineType(engineType);

		// A fresh SchemaInfoType replaces any schema the bean already had, so only data source,
		// vendor, table and table-creation policy remain.
		SchemaInfoType schema = objectFactory.createSchemaInfoType();
		schema.setDataSourceName(dataSourceName);
		schema.setDbVendor(dbVendor);
		schema.setTableName(tableName);

		// The empty useExistingTable element acts as a flag: the store expects the table to exist
		// already.
		CreatingTableType creatingTable = objectFactory.createCreatingTableType();
		creatingTable.setUseExistingTable(objectFactory.createEmptyType());
		schema.setCreatingTable(creatingTable);

		// The first bean in the list is assumed to be the timer bean; a descriptor with no beans
		// would make get(0) throw before this point.
		bean.setSchemaInfo(schema);

		// marshaling
		runtimeFile.marshalDescriptor(ejbDD, earHomeArchive);

		if (logger.isLoggable(JeusMessage_EJB7._4762_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4762_LEVEL, "TimerContainer", "setTimerBeanDDFile", JeusMessage_EJB7._4762);
		}
	}

	/**
	 * Removes all timers for the container.
	 */
	public void destroyTimers(String moduleName, String beanName, DurableTimerServiceType durableSetting) {
		// Cancels pending tasks for every timer the bean's Container knows, drops them from the
		// cache and, if the module asks for it, deletes their durable rows.
		if (logger.isLoggable(JeusMessage_EJB7._4763_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4763_LEVEL, "TimerContainer", "destroyTimers", JeusMessage_EJB7._4763, new Object[] { beanName, moduleName });
		}

		// This local nextTimerId hides the static id counter of the same name.
		TimerState nextTimerState = null;
		Long nextTimerId = null;

		// Get the Container for this bean
		Container container = getContainer(moduleName, beanName);

		// An unknown module and bean pair yields a null Container, and then nothing is cancelled
		// or removed.
		if(container != null) {
			// Enumerates the ids over every primary key of this bean, not just one instance.
			Enumeration e = container.getTimerIds();

			while (e.hasMoreElements()) {
				try {
					nextTimerId = (Long) e.nextElement();
					nextTimerState = getTimerState(nextTimerId);

					if(nextTimerState != null) {
						// Holding the state's lock keeps the scheduled check and the cancel
						// together against taskExpired, which locks the same state before moving
						// it to delivered.
						synchronized (nextTimerState) {
							if (nextTimerState.isScheduled()) {
								if (logger.isLoggable(JeusMessage_EJB7._4764_LEVEL)) {
									logger.logp(JeusMessage_EJB7._4764_LEVEL, "TimerContainer", "destroyTimers", JeusMessage_EJB7._4764, nextTimerId);
								}
								EJBTimerTask timerTask = nextTimerState.getCurrentTimerTask();
								// Only a scheduled task is cancelled; a timer already being
								// delivered keeps running its callback.
								timerTask.cancel();
							}
						}
					}

					if (logger.isLoggable(JeusMessage_EJB7._4765_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4765_LEVEL, "TimerContainer", "destroyTimers", JeusMessage_EJB7._4765);
					}
				}
				catch (Exception ex) {
					// A failure for one timer is logged and the loop moves on to the next id.
					if (logger.isLoggable(JeusMessage_EJB7._4766_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4766_LEVEL, "TimerContainer", "destroyTimers", JeusMessage_EJB7._4766, ex);
					}
				}
				finally {
					// remove the cancelled timers from cache.
					if(nextTimerState != null) {
						// Runs in finally, so the cache entry goes even when cancelling threw;
						// only the cache is touched here, not the Container's own id list.
						timerCache.remove(nextTimerId);

						// if the timer is durable, its stored record must be destroyed
						if (nextTimerState.isEnableDurable()) {
							// DeleteDurableTimersAtUndeploy configure in jeus-ejb-dd
							if(durableSetting.isDeleteDurableTimersAtUndeploy()) {
								// Reached only when the undeploy setting asks for deletion;
								// otherwise the durable row stays, and initDurableTimers can read
								// it back on a later deployment. durableSetting must not be null
								// once a durable timer is found.
								try {
									if (logger.isLoggable(JeusMessage_EJB7._4767_LEVEL)) {
										logger.logp(JeusMessage_EJB7._4767_LEVEL, "TimerContainer", "destroyTimers", JeusMessage_EJB7._4767, nextTimerId);
									}
									timerBeanHome.remove(new TimerPrimaryKey(nextTimerId));
									printTimerIdsInDB();

									if (logger.isLoggable(JeusMessage_EJB7._4768_LEVEL)) {
										logger.logp(JeusMessage_EJB7._4768_LEVEL, "TimerContainer", "destroyTimers", JeusMessage_EJB7._4768);
									}
								}
								catch (Exception e1) {
									if (logger.isLoggable(JeusMessage_EJB7._4769_LEVEL)) {
										logger.logp(JeusMessage_EJB7._4769_LEVEL, "TimerContainer", "destroyTimers", JeusMessage_EJB7._4769, e1);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void printTimerIdsInDB() {
	}

	/**
	 * The redelivery path: skips the minimum delay and moves the state through rescheduled rather
	 * than scheduled.
	 */
	public void rescheduleTask(Long timerId, Date expiration) {
		scheduleTask(timerId, expiration, true);
	}

	/**
	 * The path for new and periodic schedules: the minimum delivery delay is applied.
	 */
	public void scheduleTask(Long timerId, Date expiration) {
		scheduleTask(timerId, expiration, false);
	}

	/**
	 * Schedules an EJBTimerTask
	 */
	public void scheduleTask(Long timerId, Date expiration, boolean rescheduled) {
		// Builds a new EJBTimerTask for the expiration, records it in the state and hands it to
		// the shared Timer. If the id is no longer cached, nothing is scheduled and only the log
		// entry is written.
		if (logger.isLoggable(JeusMessage_EJB7._4770_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4770_LEVEL, "TimerContainer", "scheduleTask", JeusMessage_EJB7._4770, new Object[] { timerId, expiration });
		}

		TimerState timerState = getTimerState(timerId);
		if (timerState != null) {
			synchronized (timerState) {
				if (!rescheduled) {
					// enforce a minimum timer delay on all new timers. Redelivery timers are exempt
					Date now = new Date();
					// Example with minDeliveryInterval 1000 and now at 10,000 ms: a request for
					// 10,500 is moved to 11,000, while 12,000 is kept as is.
					Date cutoff = new Date(now.getTime() + getMinimumDeliveryInterval());

					// if the requested expiration time is before the cutoff time
					// then move the expiration to the cutoff
					if (expiration.before(cutoff)) {
						expiration = cutoff;
					}
				}

				// A new task is built every time because a java.util.TimerTask can be scheduled
				// only once; the Timer rejects a task that was scheduled or cancelled before.
				EJBTimerTask timerTask = new EJBTimerTask(expiration, timerId, this);
				// The state keeps the task so cancelTask, destroyTimers and getNextTimeout can
				// reach it later.
				if (rescheduled) {
					timerState.rescheduled(timerTask);
				}
				else {
					timerState.scheduled(timerTask);
				}

				// Scheduled while the state lock is held, so taskExpired, which takes the same
				// lock, never sees the task before the state change above. A date already in the
				// past makes the Timer run the task as soon as it can.
				ejbTimer.schedule(timerTask, expiration);
			}
		}
		if (logger.isLoggable(JeusMessage_EJB7._4771_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4771_LEVEL, "TimerContainer", "scheduleTask", JeusMessage_EJB7._4771, timerId);
		}
	}

	/**
	 * Cancels a persistent timer.
	 * Determines what state the timer is in and transitions
	 * it to the next state accordingly.
	 */
	public void cancelTimer(Long timerId) throws NoSuchObjectLocalException, Exception {
		// Works entirely under the state's lock: rejects timers already cancelled for the caller's
		// transaction, waits out a pending cancel, deletes the durable row, cancels the task, then
		// either expunges now or defers to a TimerSynch.
		if (logger.isLoggable(JeusMessage_EJB7._4772_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4772_LEVEL, "TimerContainer", "cancelTimer", JeusMessage_EJB7._4772, String.valueOf(timerId));
		}

		// An id that is no longer cached is reported as a missing object, not as a no-op.
		TimerState timerState = getTimerState(timerId);

		if (timerState == null) {
			if (logger.isLoggable(JeusMessage_EJB7._4773_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4773_LEVEL, "TimerContainer", "cancelTimer", JeusMessage_EJB7._4773);
			}
			throw new NoSuchObjectLocalException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4773));
		}

		synchronized (timerState) {
			Date nextTimeout = null;
			boolean isCreated;

			// Cancellation is checked per transaction, so a cancel done in another, still open
			// transaction may not count as cancelled here.
			Transaction transaction = txManager.getTransaction();
			if (timerState.isCancelled(transaction)) {
				if (logger.isLoggable(JeusMessage_EJB7._4774_LEVEL)) {
					logger.logp(JeusMessage_EJB7._4774_LEVEL, "TimerContainer", "cancelTimer", JeusMessage_EJB7._4774, timerId);
				}
				throw new NoSuchObjectLocalException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4774, timerId));
			}

			// While another cancel is pending, this thread waits on the state's monitor, which
			// releases the lock until another thread calls notify on the state. After each wake-up
			// it checks again whether that cancel took effect.
			while (timerState.isWaitCanceled()) {
				if (logger.isLoggable(JeusMessage_EJB7._4775_LEVEL)) {
					logger.logp(JeusMessage_EJB7._4775_LEVEL, "TimerContainer", "cancelTimer", JeusMessage_EJB7._4775);
				}
				
				timerState.wait();

				if (timerState.isCancelled(transaction)) {
					if (logger.isLoggable(JeusMessage_EJB7._4776_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4776_LEVEL, "TimerContainer", "cancelTimer", JeusMessage_EJB7._4776);
					}
					throw new NoSuchObjectLocalException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4776));
				}
			}

			// remove the durable timer record
			if (timerState.isEnableDurable()) {
				if (logger.isLoggable(JeusMessage_EJB7._4777_LEVEL)) {
					logger.logp(JeusMessage_EJB7._4777_LEVEL, "TimerContainer", "cancelTimer", JeusMessage_EJB7._4777);
				}
				// The row is deleted here, before the transaction branch below, so it goes whether
				// or not a transaction is active.
				timerBeanHome.remove(new TimerPrimaryKey(timerId));
				printTimerIdsInDB();
			}

			// Read before cancelTask, because cancelTask calls cancelled() and changes the state
			// that isCreated reports.
			isCreated = timerState.isCreated();
			nextTimeout = cancelTask(timerState);

			// The manager's nullTransaction sentinel is treated the same as having no transaction.
			if (transaction != null && transaction != TMService.nullTransaction) {
				if (logger.isLoggable(JeusMessage_EJB7._4778_LEVEL)) {
					logger.logp(JeusMessage_EJB7._4778_LEVEL, "TimerContainer", "cancelTimer", JeusMessage_EJB7._4778);
				}

				// createTimer calls the same setter with true; here the cancelling transaction is
				// recorded with false.
				timerState.setTransaction(transaction, false);

				if (isCreated) {
					// the timer has not been scheduled yet, so we can expunge it now.
					expungeTimer(timerId);
				}
				else {
					/* set TransactionSync obj */
					TimerSynch timerSynch = new TimerSynch(timerId, 1, nextTimeout);

					// The synchronization gets the timer id and the timeout the cancelled task
					// would have had. A RollbackException or other failure from registration
					// leaves this method, because it declares Exception.
					transaction.registerSynchronization(timerSynch);
					if (logger.isLoggable(JeusMessage_EJB7._4780_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4780_LEVEL, "TimerContainer", "cancelTimer", JeusMessage_EJB7._4780);
					}
				}
			}
			else {
				// With no transaction the cancel takes effect at once: the timer leaves both the
				// Container and the cache.
				expungeTimer(timerId);
			}
		}

		if (logger.isLoggable(JeusMessage_EJB7._4781_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4781_LEVEL, "TimerContainer", "cancelTimer", JeusMessage_EJB7._4781);
		}
	}
	
	/**
	 * Cancels a currently scheduled EJBTimerTask for a timeout
	 * @return the date the task was next scheduled to expire
	 */
	private Date cancelTask(TimerState timerState) {
		// Returns the date the timer would have fired next: the initial expiration if the timer
		// was never scheduled, the task's timeout if it was scheduled. In any other state it
		// returns null, yet still marks the state cancelled.
		if (logger.isLoggable(JeusMessage_EJB7._4782_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4782_LEVEL, "TimerContainer", "cancelTask", JeusMessage_EJB7._4782, timerState);
		}
		
		Date timeout = null;
		// A created timer has no task on the Timer yet, so there is nothing to cancel.
		if (timerState.isCreated()) {
			if (logger.isLoggable(JeusMessage_EJB7._4783_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4783_LEVEL, "TimerContainer", "cancelTask", JeusMessage_EJB7._4783);
			}
			
			timeout = timerState.getInitialExpiration();
		} 
		else if (timerState.isScheduled()) {
			if (logger.isLoggable(JeusMessage_EJB7._4784_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4784_LEVEL, "TimerContainer", "cancelTask", JeusMessage_EJB7._4784);
			}
			
			// cancel the scheduled timer task
			EJBTimerTask timerTask = timerState.getCurrentTimerTask();
			// The timeout is read before cancel so the date survives the cancel.
			timeout = timerTask.getTimeout();
			timerTask.cancel();
		}
		// mark the timer state as cancelled
		timerState.cancelled();

		if (logger.isLoggable(JeusMessage_EJB7._4785_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4785_LEVEL, "TimerContainer", "cancelTask", JeusMessage_EJB7._4785, String.valueOf(timeout));
		}
		return timeout;
	}

	/**
	 * Get the user object associated with a timer.
	 */
	public Serializable getInfo(Long timerId) throws NoSuchObjectLocalException {
		if (logger.isLoggable(JeusMessage_EJB7._4786_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4786_LEVEL, "TimerContainer", "getInfo", JeusMessage_EJB7._4786, timerId);
		}

		// Only cached timers have info; an expunged id raises NoSuchObjectLocalException.
		TimerState timerState = getTimerState(timerId);

		if (timerState == null) {
			if (logger.isLoggable(JeusMessage_EJB7._4787_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4787_LEVEL, "TimerContainer", "getInfo", JeusMessage_EJB7._4787);
			}
			throw new NoSuchObjectLocalException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4787));
		}

		Serializable info = null;

		synchronized (timerState) {
			// a scheduled or delivering timer is not cancelled, so no transaction check is needed
			if (timerState.isScheduled() || timerState.isBeingDelivered()) {
				info = timerState.getInfo();
			}
			else {
				// A timer in any other state may have been cancelled by the caller's transaction,
				// so that transaction's view decides whether its info is still visible.
				try {
					Transaction tx = txManager.getTransaction();
					if (timerState.isCancelled(tx)) {
						if (logger.isLoggable(JeusMessage_EJB7._4788_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4788_LEVEL, "TimerContainer", "getInfo", JeusMessage_EJB7._4788);
						}
						throw new NoSuchObjectLocalException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4788));
					}
				}
				catch (SystemException e) {
					// A SystemException from the transaction manager is rethrown as the unchecked
					// EJBException, because this method declares only NoSuchObjectLocalException.
					throw new EJBException(e);
				}
			  info = timerState.getInfo();
			}
		}
		if (logger.isLoggable(JeusMessage_EJB7._4789_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4789_LEVEL, "TimerContainer", "getInfo", JeusMessage_EJB7._4789, new Object[] { info, timerId });
		}
		
		return info;
	}

	/**
	 * Removes a TimerState from its container and from the cache
	 */
	public void expungeTimer(Long timerId) {
		if (logger.isLoggable(JeusMessage_EJB7._4790_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4790_LEVEL, "TimerContainer", "expungeTimer", JeusMessage_EJB7._4790, timerId);
		}
		// An unknown id does nothing, so calling this a second time for the same timer is
		// harmless.
		TimerState timerState = getTimerState(timerId);
		if (timerState != null) {
			Container container = timerState.getContainer();

			Object pk = timerState.getPrimaryKey();
			// Both places are cleared: the Container's id list feeds getTimerIds and
			// destroyTimers, and the cache feeds every lookup by id.
			container.remove(pk, timerId);
			timerCache.remove(timerId);
		}
	}
	
	/**
	 * Calculates the next expiration for a periodic timer at a fixed rate.
	 * This next expiration is calculated based on when the initial expiration occurred.
	 */
	private Date calcNextFixedRateExpiration(TimerState timerState) {
		// Finds the next slot on the grid initialExpiration + k * interval that lies after now, so
		// missed slots are skipped, not replayed.
		if (logger.isLoggable(JeusMessage_EJB7._4791_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4791_LEVEL, "TimerContainer", "calcNextFixedRateExpiration", JeusMessage_EJB7._4791, timerState.getTimerId());
		}
		
		// sanity check
		if (!timerState.isPeriodic()) {
			if (logger.isLoggable(JeusMessage_EJB7._4792_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4792_LEVEL, "TimerContainer", "calcNextFixedRateExpiration", JeusMessage_EJB7._4792, timerState.getTimerId());
			}
			// Only periodic timers have an interval to compute with; a zero interval would also
			// make the remainder below throw ArithmeticException.
			throw new IllegalStateException();
		}
		
		Date now = new Date();
		long nowMillis = now.getTime();
		Date initialExpiration = timerState.getInitialExpiration();
		// Elapsed time since the first expiration is the base for the remainder.
		long timeSinceInitialExpire = nowMillis - initialExpiration.getTime();

		// Determine the time until the next expiration from now based on when the initial expiration occurred
		long timeTillNextExpire =  timeSinceInitialExpire % timerState.getIntervalDuration();
		if(timeTillNextExpire != 0) {
			timeTillNextExpire = timerState.getIntervalDuration() - timeTillNextExpire;
		}
		else  {
			// Landing exactly on a slot waits one full interval: with now at 16,000 in the example
			// above the remainder is 0, and the result is again 19,000.
			timeTillNextExpire = timerState.getIntervalDuration();
		}

		// Now that the time-till-next-timeout is calculated based on when the initial
		// expiration occured, we can figure up the real expiration time 
		Date expirationTime = new Date(nowMillis + timeTillNextExpire);

		if (logger.isLoggable(JeusMessage_EJB7._4793_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4793_LEVEL, "TimerContainer", "calcNextFixedRateExpiration", JeusMessage_EJB7._4793, expirationTime);
		}
		
		return expirationTime;
	}

	/**
	 * The relative form: with initialDuration 5000 the timer first expires 5000 ms from now. It
	 * always gets a fresh id and, if durable, a new stored row.
	 */
	public Long createTimer(String moduleName, String beanName, Object primaryKey, long initialDuration, long intervalDuration, Serializable info,boolean isEnableDurable) throws CreateException {
		Date initialExpiration = new Date(System.currentTimeMillis() + initialDuration);
		return createTimer(moduleName, beanName, primaryKey, initialExpiration, intervalDuration, info, isEnableDurable, true, null);
	}

	/**
	 * The full form: initDurableTimers calls it with createTimerForDurable false and the stored
	 * timerId, so a restored timer keeps its id and no second row is inserted.
	 */
	public Long createTimer(String moduleName, String beanName, Object primaryKey, Date initialExpiration, long intervalDuration, Serializable info, boolean isEnableDurable, boolean createTimerForDurable,Long timerId) throws CreateException {
		if (logger.isLoggable(JeusMessage_EJB7._4794_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4794_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4794, new Object[] { beanName, moduleName, initialExpiration, new Long(intervalDuration) });
		}

		// a timer can be durable only if the timer service supports durable timers.
		if(!supportDurable) {
			// The requested durability is silently dropped when init found no durable setting.
			isEnableDurable = false;
		}
		Container container = getContainer(moduleName, beanName);

		if (container == null) {
			if (logger.isLoggable(JeusMessage_EJB7._4795_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4795_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4795, new Object[] { beanName, moduleName });
			}
			throw new CreateException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4795, new Object[] { beanName, moduleName }));
		}

		// Beans without timeout support cannot own timers.
		if (!container.isTimedObject) {
			if (logger.isLoggable(JeusMessage_EJB7._4796_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4796_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4796);
			}
			throw new CreateException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4796));
		}

		// Only new timers draw an id from the counter; restored ones keep the id passed in.
		if(timerId == null) {
			timerId = getNextTimerId();
		}

		// Keep a references to this TimerId in the Container.
		container.addTimerId(primaryKey, timerId);

		String moduledBeanName = container.getModuledBeanName();
		TimerState timerState = new TimerState(timerId, info, initialExpiration, intervalDuration, container, primaryKey, isEnableDurable);

		// If the timer is durable, retain the initiating client classloader
		if(isEnableDurable) {
			// The creating thread's context class loader is stored only for durable timers;
			// getTimerClassLoader returns it.
			timerState.setClassLoader(Thread.currentThread().getContextClassLoader());	
		}

		// No other thread can reach this new state until it is cached, and Java monitors are
		// reentrant, so the scheduleTask call below can take the same lock again.
		synchronized (timerState) {
			try {
				// A row is inserted only for a new durable timer; a restored timer already has its
				// row.
				if (isEnableDurable && createTimerForDurable) {
					if (logger.isLoggable(JeusMessage_EJB7._4797_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4797_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4797, timerId);
					}
					timerBeanHome.create(timerId, moduledBeanName, primaryKey, initialExpiration, intervalDuration, info);

					if (logger.isLoggable(JeusMessage_EJB7._4798_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4798_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4798);
					}
					printTimerIdsInDB();
				}

				Transaction transaction = txManager.getTransaction();
				// Inside a real transaction no task is scheduled here: the state gets the
				// transaction and a TimerSynch gets the id and initial expiration.
				if (transaction != null && transaction != TMService.nullTransaction) {
					if (logger.isLoggable(JeusMessage_EJB7._4799_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4799_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4799, transaction);
					}

					// set the transaction
					timerState.setTransaction(transaction, true);

					/* set TransactionSync */
					TimerSynch timerSynch = new TimerSynch(timerId, 0, initialExpiration);
					transaction.registerSynchronization(timerSynch);
					if (logger.isLoggable(JeusMessage_EJB7._4800_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4800_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4800);
					}

					// The cache put follows registration, so if registerSynchronization throws
					// RollbackException the state is never cached.
					timerCache.put(timerId, timerState);

				}
				else {
					if (logger.isLoggable(JeusMessage_EJB7._4801_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4801_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4801);
					}

					// Must be cached before scheduleTask, which looks the state up by id and
					// schedules nothing when it is missing.
					timerCache.put(timerId, timerState);

					// Without a transaction the timer counts as committed before its first task is
					// scheduled.
					timerState.setCommitted();
					scheduleTask(timerId, initialExpiration);
				}
			}
			catch (SystemException syse) {
				if (logger.isLoggable(JeusMessage_EJB7._4802_LEVEL)) {
					logger.logp(JeusMessage_EJB7._4802_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4802, new Object[] { beanName, moduleName }, syse);
				}
				// SystemException can come from getTransaction or from registering the
				// synchronization; either way the caller gets a CreateException naming the bean
				// and module.
				throw new CreateException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4802, new Object[] { beanName, moduleName }));
			}
			catch (RollbackException rolle) {
				if (logger.isLoggable(JeusMessage_EJB7._4803_LEVEL)) {
					logger.logp(JeusMessage_EJB7._4803_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4803, new Object[] { beanName, moduleName }, rolle);
				}
				throw new CreateException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4803, new Object[] { beanName, moduleName }));
			}
		}
		if (logger.isLoggable(JeusMessage_EJB7._4804_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4804_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4804, timerId);
		}
		return timerId;
	}

	/**
	 * Collects this bean instance's timer ids that are still cached and not cancelled as seen by
	 * the caller's transaction.
	 */
	public Collection getTimerIds(String moduleName, String beanName, Object primaryKey) throws NoSuchObjectLocalException {
		if (logger.isLoggable(JeusMessage_EJB7._4805_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4805_LEVEL, "TimerContainer", "getTimerIds", JeusMessage_EJB7._4805, new Object[] { beanName, primaryKey, moduleName });
		}

		// A HashSet, so an id listed twice by the Container appears once; the result is empty when
		// no timer qualifies.
		Collection timerIds = new HashSet();

		// Get the Container for this bean
		Container container = getContainer(moduleName, beanName);
		Transaction tx;

		try {
			if (logger.isLoggable(JeusMessage_EJB7._4806_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4806_LEVEL, "TimerContainer", "getTimerIds", JeusMessage_EJB7._4806);
			}
			tx = txManager.getTransaction();
			if (logger.isLoggable(JeusMessage_EJB7._4807_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4807_LEVEL, "TimerContainer", "getTimerIds", JeusMessage_EJB7._4807);
			}
		}
		catch (SystemException ex) {
			if (logger.isLoggable(JeusMessage_EJB7._4808_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4808_LEVEL, "TimerContainer", "getTimerIds", JeusMessage_EJB7._4808, ex);
			}
			throw new EJBException(ex);
		}

		// moduleName and beanName must name a deployed container; unlike createTimer, this method
		// has no null check.
		Enumeration e = container.getTimerIds(primaryKey);

		while (e.hasMoreElements()) {
			// collect only the timers not cancelled for the current transaction
			Long timerID = (Long) e.nextElement();
			TimerState state = getTimerState(timerID);
			// Ids whose state has already left the cache are skipped, as are timers cancelled for
			// this transaction.
			if (state != null && !state.isCancelled(tx)) {
				if (logger.isLoggable(JeusMessage_EJB7._4809_LEVEL)) {
					logger.logp(JeusMessage_EJB7._4809_LEVEL, "TimerContainer", "getTimerIds", JeusMessage_EJB7._4809, timerID);
				}
				timerIds.add(timerID);
			}
		}
		if (logger.isLoggable(JeusMessage_EJB7._4810_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4810_LEVEL, "TimerContainer", "getTimerIds", JeusMessage_EJB7._4810, String.valueOf(timerIds.size()));
		}
		return timerIds;
	}

	/**
	 * Picks the date according to the state: a scheduled task's timeout, the current time while
	 * delivering, and otherwise the initial expiration, unless the caller's transaction sees the
	 * timer cancelled.
	 */
	public Date getNextTimeout(Long timerId) throws NoSuchObjectLocalException {
		if (logger.isLoggable(JeusMessage_EJB7._4811_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4811_LEVEL, "TimerContainer", "getNextTimeout", JeusMessage_EJB7._4811, timerId);
		}

		TimerState timerState = getTimerState(timerId);
		if (timerState == null) {
			if (logger.isLoggable(JeusMessage_EJB7._4812_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4812_LEVEL, "TimerContainer", "getNextTimeout", JeusMessage_EJB7._4812);
			}
			throw new NoSuchObjectLocalException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4812));
		}

		Date nextTimeout;
		synchronized (timerState) {
			if (timerState.isScheduled()) {
				EJBTimerTask currentTask = timerState.getCurrentTimerTask();
				// This can be a date the minimum delay pushed back or a redelivery time, not just
				// the requested expiration.
				nextTimeout = currentTask.getTimeout();
			}
			else if (timerState.isBeingDelivered()) {
				// A timer whose callback is running reports the present moment as its next
				// timeout.
				nextTimeout = new Date();
			}
			else {
				// Covers states such as a timer created but not yet scheduled inside an open
				// transaction; its initial expiration stands as the next timeout.
				try {
					if (logger.isLoggable(JeusMessage_EJB7._4813_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4813_LEVEL, "TimerContainer", "getNextTimeout", JeusMessage_EJB7._4813);
					}
					Transaction tx = txManager.getTransaction();
					if (logger.isLoggable(JeusMessage_EJB7._4814_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4814_LEVEL, "TimerContainer", "getNextTimeout", JeusMessage_EJB7._4814);
					}
					if (timerState.isCancelled(tx)) {
						if (logger.isLoggable(JeusMessage_EJB7._4815_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4815_LEVEL, "TimerContainer", "getNextTimeout", JeusMessage_EJB7._4815);
						}
						throw new NoSuchObjectLocalException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB7._4815));
					}
				}
				catch (SystemException e) {
					if (logger.isLoggable(JeusMessage_EJB7._4816_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4816_LEVEL, "TimerContainer", "getNextTimeout", JeusMessage_EJB7._4816, e);
					}
					throw new EJBException(e);
				}
				nextTimeout = timerState.getInitialExpiration();
			}
			if (logger.isLoggable(JeusMessage_EJB7._4817_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4817_LEVEL, "TimerContainer", "getNextTimeout", JeusMessage_EJB7._4817, nextTimeout);
			}
		}
		return nextTimeout;
	}

	/**
	 * Notifies a Timer ejb instance that a timeout has occurred.
	 */
	private void deliverTimeout(Long timerId) {
		// Runs on a pool thread through TimeWorker after taskExpired moved the state to delivered.
		if (logger.isLoggable(JeusMessage_EJB7._4818_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4818_LEVEL, "TimerContainer", "deliverTimeout", JeusMessage_EJB7._4818, timerId);
		}
		
		// A timer expunged or cancelled between expiry and this run is skipped without error.
		TimerState timerState = getTimerState(timerId);
		if (timerState == null) {
			if (logger.isLoggable(JeusMessage_EJB7._4819_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4819_LEVEL, "TimerContainer", "deliverTimeout", JeusMessage_EJB7._4819);
			}
			return;
		}

		Container container = timerState.getContainer();
		try {
			// The whole bean callback runs while holding the state's lock, so cancelTimer, getInfo
			// and getNextTimeout for this timer block until delivery finishes.
			synchronized (timerState) {
				if (container != null) {
					boolean redeliver;
					try {
						if (logger.isLoggable(JeusMessage_EJB7._4820_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4820_LEVEL, "TimerContainer", "deliverTimeout", JeusMessage_EJB7._4820);
						}
						// A true result asks for the same timeout to be delivered again; false
						// means the delivery is done.
						redeliver = container.invokeEJBTimeout(timerState, this);
						if (logger.isLoggable(JeusMessage_EJB7._4821_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4821_LEVEL, "TimerContainer", "deliverTimeout", JeusMessage_EJB7._4821);
						}
					}
					catch (Throwable e) {
						if (logger.isLoggable(JeusMessage_EJB7._4822_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4822_LEVEL, "TimerContainer", "deliverTimeout", JeusMessage_EJB7._4822, container.getBeanName(), e);
						}
						tryRedeliverTimeout(timerState, timerId);
						// The return keeps a failed delivery from also taking the success path
						// below.
						return;
					}

					if (redeliver) {
						tryRedeliverTimeout(timerState, timerId);
					}
					else {
						// After a successful delivery, a periodic timer goes to its next
						// fixed-rate slot and a single-action timer is removed.
						if (timerState.isPeriodic()) {
							prepareNextPeriodicTimeout(timerState, timerId);

						}
						else {
							// it is not repeating. remove timerState from TimerCache.
							expungeTimer(timerId);
						}
					}
				}
				else {
					// With no Container on the state, the timeout cannot be delivered; the durable
					// row is deleted and the timer expunged.
					if (logger.isLoggable(JeusMessage_EJB7._4823_LEVEL)) {
						logger.logp(JeusMessage_EJB7._4823_LEVEL, "TimerContainer", "deliverTimeout", JeusMessage_EJB7._4823, timerId);
					}

					/// remove the durable timer record
					if (timerState.isEnableDurable()) {
						if (logger.isLoggable(JeusMessage_EJB7._4824_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4824_LEVEL, "TimerContainer", "deliverTimeout", JeusMessage_EJB7._4824, timerId);
						}
						timerBeanHome.remove(new TimerPrimaryKey(timerId));
						if (logger.isLoggable(JeusMessage_EJB7._4825_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4825_LEVEL, "TimerContainer", "deliverTimeout", JeusMessage_EJB7._4825);
						}
						printTimerIdsInDB();
					}
					expungeTimer(timerId);
				}
			}
		}
		catch (Throwable e) {
			// Failures from rescheduling, row removal or expunging are logged here and never reach
			// the pool thread.
			if (logger.isLoggable(JeusMessage_EJB7._4826_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4826_LEVEL, "TimerContainer", "deliverTimeout", JeusMessage_EJB7._4826, e);
			}
		}
	}

	/**
	* Requests a redelivery of the same timeout notification, or gives up once the redelivery count is exhausted.
	*/
	private void tryRedeliverTimeout(TimerState timerState, Long timerId) {
		// Example with maxRedeliveryCount 3: failure counts 0, 1 and 2 trigger a retry and a count
		// of 3 gives up; a maximum of 0 never retries.
		if (logger.isLoggable(JeusMessage_EJB7._4827_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4827_LEVEL, "TimerContainer", "tryRedeliverTimeout", JeusMessage_EJB7._4827, timerId);
		}

		// attempt to redeliver the event later if there have not been too many failed attempts.
		Date now = new Date();
		int numFailedDeliveryCount = timerState.getNumFailedDeliveryCount();
		int maxRedeliveryCount = getMaxRedeliveryCount();
		if (numFailedDeliveryCount < maxRedeliveryCount) {
			if (logger.isLoggable(JeusMessage_EJB7._4828_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4828_LEVEL, "TimerContainer", "tryRedeliverTimeout", JeusMessage_EJB7._4828,
						new Object[] { String.valueOf(numFailedDeliveryCount), String.valueOf(maxRedeliveryCount)});
			}

			// With redeliveryInterval 5000 the retry is set for now + 5000 ms; rescheduleTask
			// applies no minimum delay.
			Date redeliveryTimeout = new Date(now.getTime() + getRedeliveryInterval());
			rescheduleTask(timerId, redeliveryTimeout);
		}
		else {
			// Giving up does not end a periodic timer: it skips to its next fixed-rate slot.
			if (timerState.isPeriodic()) {
				prepareNextPeriodicTimeout(timerState, timerId);
			}
			else {
				// remove the durable timer row
				if (timerState.isEnableDurable()) {
					try {
						if (logger.isLoggable(JeusMessage_EJB7._4829_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4829_LEVEL, "TimerContainer", "tryRedeliverTimeout", JeusMessage_EJB7._4829);
						}
						timerBeanHome.remove(new TimerPrimaryKey(timerId));

						if (logger.isLoggable(JeusMessage_EJB7._4830_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4830_LEVEL, "TimerContainer", "tryRedeliverTimeout", JeusMessage_EJB7._4830);
						}
						printTimerIdsInDB();
					}
					catch (Exception e) {
						if (logger.isLoggable(JeusMessage_EJB7._4831_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4831_LEVEL, "TimerContainer", "tryRedeliverTimeout", JeusMessage_EJB7._4831, e);
						}
					}
				}
				expungeTimer(timerId);
			}
		}
		if (logger.isLoggable(JeusMessage_EJB7._4832_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4832_LEVEL, "TimerContainer", "tryRedeliverTimeout", JeusMessage_EJB7._4832);
		}
	}

	/**
	 * Uses scheduleTask, not rescheduleTask, so the minimum delivery delay applies: a slot 200 ms
	 * away with a minimum of 1000 is pushed to now + 1000.
	 */
	private void prepareNextPeriodicTimeout(TimerState timerState, Long timerId) {
		if (logger.isLoggable(JeusMessage_EJB7._4833_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4833_LEVEL, "TimerContainer", "prepareNextPeriodicTimeout", JeusMessage_EJB7._4833, timerId);
		}

		// get the next expiration
		Date expiration = calcNextFixedRateExpiration(timerState);

		// schedule the next timeout
		scheduleTask(timerId, expiration);
		if (logger.isLoggable(JeusMessage_EJB7._4834_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4834_LEVEL, "TimerContainer", "prepareNextPeriodicTimeout", JeusMessage_EJB7._4834);
		}
	}
	
	/**
	 * invoked when an EJBTimerTask is expired
	 */
	void taskExpired(Long timerId) {
		// Package-private, so it is reached from this package, as from the EJBTimerTask built in
		// scheduleTask.
		TimerState timerState = getTimerState(timerId);
		if (timerState != null) {
			synchronized (timerState) {
				// Only a scheduled state proceeds; a task that fires after the timer was cancelled
				// or destroyed finds another state and is only logged.
				if (timerState.isScheduled()) {
					// transition to DELIVERED state.
					timerState.delivered();
					
					// The state becomes delivered under the lock before the worker is queued, so
					// other threads already treat the timer as being delivered.
					TimeWorker tw = new TimeWorker(timerId);
					try {
						// The pool can throw InterruptedException on execute; that case is only
						// logged.
						executionPool.execute(tw);
					}
					catch (InterruptedException ie) {
						if (logger.isLoggable(JeusMessage_EJB7._4847_LEVEL)) {
							logger.log(JeusMessage_EJB7._4847_LEVEL, JeusMessage_EJB7._4847, timerId, ie);
						}
					}
				}
				else {
					if (logger.isLoggable(JeusMessage_EJB7._4848_LEVEL)) {
						logger.log(JeusMessage_EJB7._4848_LEVEL, JeusMessage_EJB7._4848, timerId);
					}
				}
			}
		}
	}

	/**
	 * Reports whether the cached timer is visible to the caller's transaction; an uncached id is
	 * always false.
	 */
	public boolean timerExists(Long timerId) {
		if (logger.isLoggable(JeusMessage_EJB7._4835_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4835_LEVEL, "TimerContainer", "timerExists", JeusMessage_EJB7._4835);
		}
		TimerState state = (TimerState) timerCache.get(timerId);
		if (state == null) {
			if (logger.isLoggable(JeusMessage_EJB7._4836_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4836_LEVEL, "TimerContainer", "timerExists", JeusMessage_EJB7._4836);
			}
			return false;
		}
		try {
			if (logger.isLoggable(JeusMessage_EJB7._4837_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4837_LEVEL, "TimerContainer", "timerExists", JeusMessage_EJB7._4837);
			}
			Transaction transaction = txManager.getTransaction();
			if (logger.isLoggable(JeusMessage_EJB7._4838_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4838_LEVEL, "TimerContainer", "timerExists", JeusMessage_EJB7._4838);
			}
			// TimerState alone decides visibility for the given transaction, which may be null or
			// the manager's nullTransaction.
			boolean visible = state.doesExistForTransaction(transaction);

			if (logger.isLoggable(JeusMessage_EJB7._4839_LEVEL)) {
				// The empty string or "not " is slotted into the log message.
				logger.logp(JeusMessage_EJB7._4839_LEVEL, "TimerContainer", "timerExists", JeusMessage_EJB7._4839, visible ? "" : "not ");
			}
			return visible;
		}
		catch (SystemException e) {
			if (logger.isLoggable(JeusMessage_EJB7._4840_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4840_LEVEL, "TimerContainer", "timerExists", JeusMessage_EJB7._4840, e);
			}
			throw new EJBException(e);
		}
	}
	
	/**
	 * get the Container for the passed in beanName
	 */
	private Container getContainer(String moduleName, String beanName) {
		// Uses the static EJBServer registry; createTimer and destroyTimers check for a null
		// result.
		return EJBServer.getContainer(moduleName, beanName);
	}

	/**
	 * Get the TimerState associated with a given timerId
	 * Null if no Timer record in the cache
	 */
	public TimerState getTimerState(Long timerId) {
		return (TimerState) timerCache.get(timerId);
	}

	/**
	 * Hands out increasing ids shared by all instances: the first call returns the current time in
	 * milliseconds, for example 1,700,000, and each later call returns the previous id plus one,
	 * 1,700,001 and so on.
	 */
	private static Long getNextTimerId() {
		Class c;
		// The Class object is cached so later calls skip the lookup by name.
		if (timerContainerClass == null) {
			c = classForName("jeus.ejb.container.TimerContainer");
			timerContainerClass = c;
		}
		else {
			c = timerContainerClass;
		}

		// Locking on the class object gives one monitor across all TimerContainer instances.
		synchronized (c) {
			if (nextTimerId == 0) {
				nextTimerId = System.currentTimeMillis();
			}
			else {
				nextTimerId++;
			}

			return new Long(nextTimerId);
		}
	}
	
	/**
	 * @return the minimumDeliveryInterval
	 */
	private long getMinimumDeliveryInterval() {
		return minDeliveryInterval;
	}
	
	/**
	 * @return the maxRedeliveryCount
	 */
	private int getMaxRedeliveryCount() {
		return maxRedeliveryCount;
	}
	
	/**
	 * @return the redeliveryInterval
	 */
	private long getRedeliveryInterval() {
		return redeliveryInterval;
	}

	/**
	 * Null for an unknown id, and for timers whose creation stored no loader; createTimer stores
	 * one only for durable timers.
	 */
	public ClassLoader getTimerClassLoader(Long timerId) {
		TimerState state = getTimerState(timerId);
		return (state == null) ? null : state.getClassLoader();
	}

	/**
	 * Marks the timer with the given id as committed, if it is still in the cache.
	 */
	public void setCommitted(Long timerId) {
		// Unknown ids are ignored, so a timer that is already gone does not cause an error.
		TimerState state = getTimerState(timerId);
		if (state != null) {
			state.setCommitted();
		}
	}
	/**
	* For a durable timer that is not being redelivered: a periodic timer gets its
	* last expiration stored as the current time, otherwise the stored timer is removed.
	*/
	public void setLastExpiration(TimerState timerState, boolean isRedeliver) {
		if (logger.isLoggable(JeusMessage_EJB7._4841_LEVEL)) {
			logger.logp(JeusMessage_EJB7._4841_LEVEL, "TimerContainer", "setLastExpiration", JeusMessage_EJB7._4841, timerState.timerId);
		}

		try {
			// A redelivery attempt leaves the stored row as it is; only a completed delivery
			// updates or deletes it.
			if(timerState.isEnableDurable() && !isRedeliver) {
				TimerPrimaryKey timerPrimKey = new TimerPrimaryKey(timerState.getTimerId());

				// periodic timer
				if(timerState.isPeriodic()) {
					// The lookup fails if the row is already gone; that failure, like any other
					// here, is only logged.
					TimerLocal dbTimer = timerBeanHome.findByPrimaryKey(timerPrimKey);
					dbTimer.setLastExpiration(new Date());
				}
				else {
					// delete the timer
					timerBeanHome.remove(timerPrimKey);
					printTimerIdsInDB();
				}
			}
		}
		catch (Exception ex) {
			// No exception leaves this method; the caller cannot tell whether the stored row was
			// updated.
			if (logger.isLoggable(JeusMessage_EJB7._4842_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4842_LEVEL, "TimerContainer", "setLastExpiration", JeusMessage_EJB7._4842, ex);
			}
		}
	}

	/**
	 * @param isDeleteTimers whether to delete the durable timers corresponding to this container or not
	 */
	public void initDurableTimers(Container container, boolean isDeleteTimers, ClassLoader timerClassLoader) {
		// Without durable support this does nothing, and no stored row is read or deleted.
		if(supportDurable) {
			String moduledBeanName = container.getModuledBeanName();
			String moduleName = container.getModuleName();
			String beanName = container.getBeanName();

			if (logger.isLoggable(JeusMessage_EJB7._4843_LEVEL)) {
				logger.logp(JeusMessage_EJB7._4843_LEVEL, "TimerContainer", "initDurableTimers", JeusMessage_EJB7._4843, new Object[] { beanName, moduleName });
			}

			try {
				// Rows are selected by the Container's moduled bean name, the same name
				// createTimer stores with each row.
				Set timers = timerBeanHome.selectTimersByContainer(moduledBeanName);
				Iterator t = timers.iterator();

				while (t.hasNext()) {
					TimerLocal timerLocal = (TimerLocal) t.next();
					// When deletion is requested, each stored row is removed and nothing is
					// rebuilt in memory.
					if(isDeleteTimers) {
						if (logger.isLoggable(JeusMessage_EJB7._4844_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4844_LEVEL, "TimerContainer", "initDurableTimers", JeusMessage_EJB7._4844);
						}
						timerLocal.remove();
					}
					else {
						// Restores the timer under its stored id without inserting a new row; the
						// given class loader is passed in to read the primary key and info. An
						// initial expiration already past is pushed to now plus the minimum delay
						// by scheduleTask.
						createTimer(moduleName, beanName, timerLocal.getTimedObjectPrimaryKey(timerClassLoader), 
							timerLocal.getInitialExpiration(), timerLocal.getIntervalDuration(), 
							timerLocal.getInfo(timerClassLoader), true, false, timerLocal.getTimerId());
						if (logger.isLoggable(JeusMessage_EJB7._4845_LEVEL)) {
							logger.logp(JeusMessage_EJB7._4845_LEVEL, "TimerContainer", "initDurableTimers", JeusMessage_EJB7._4845);
						}
					}
				}
			}
			catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_EJB7._4846_LEVEL)) {
					logger.logp(JeusMessage_EJB7._4846_LEVEL, "TimerContainer", "createTimer", JeusMessage_EJB7._4846, new Object[] { beanName, moduleName }, ex);
				}
				// The first failure stops the loop; timers restored before it stay in place, and
				// the error reaches the caller as a JeusRuntimeException.
				throw new JeusRuntimeException(JeusMessage_EJB7._4846, new String[] { beanName, moduleName }, ex);
			}
		}
	}

	public void down() {
		// Stops the delivery pool; the shared java.util.Timer is not touched here.
		executionPool.shutdownNow(null);
	}

	/**
	 * Filled lazily by getNextTimerId and then reused for its lock.
	 */
	static Class timerContainerClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
	 * cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	/**
	 * A non-static inner class, so each worker calls deliverTimeout on the container that created
	 * it; taskExpired creates one per expiration.
	 */
	private class TimeWorker implements Runnable {
		private Long timerId;
		
		TimeWorker(Long timerId) {
			this.timerId = timerId;
		}
		
		public void run() {
			try {
				// Catching Throwable here as well keeps a failed delivery from ending the pool
				// thread that runs it.
				deliverTimeout(timerId);
			}
			catch (Throwable t) {
				// log and swallow so the pool thread survives
				if (logger.isLoggable(JeusMessage_EJB7._4849_LEVEL)) {
					logger.log(JeusMessage_EJB7._4849_LEVEL, JeusMessage_EJB7._4849, t);
				}
			}
		}
	}
}
