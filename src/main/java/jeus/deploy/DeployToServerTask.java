/*
 * Runs one deployment command (distribute, start, stop, undistribute, undeploy, redeploy or
 * getApplicationList) against a single named server as a unit of work, for one or many
 * applications. run() logs in with the caller's subject and resolves a
 * ServerDeploymentServiceMBean, either the local instance or a JMX proxy to the remote server. It
 * then hands the application descriptors to that MBean and writes each per-application outcome
 * into DeploymentResult objects keyed by application id. The caller waits on a shared
 * CountDownLatch, which each run counts down exactly once. Start and stop failures that are worth
 * retrying are retried on a separate background thread after run() has returned.
 */
package jeus.deploy;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.enterprise.agent.RemoteMBeanServerConnectionInvocationHandler;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.JeusEnvironment;
import jeus.server.admin.ManagedServerManager;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.server.service.internal.ServerDeploymentService;
import jeus.server.service.internal.ServerDeploymentServiceMBean;
import jeus.server.work.Work;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

/**
 * Each instance carries one action for one target server. Per-application results go into
 * deploymentResultMap rather than being returned, so callers read them after the latch opens.
 */
public class DeployToServerTask implements Work {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");
	private final String targetServerName;
	private final String action;
	private Subject subject;
	/**
	 * Counted down exactly once per run(): on the login failure path, on the MBean lookup failure
	 * path, or in the finally block around the action dispatch.
	 */
	private CountDownLatch deploymentLatch;
	// the collection of ApplicationDeploymentDescription objects for deploy
	private Map<String, ApplicationDeploymentDescription> deploymentDescriptorMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
	/**
	 * Keyed by the same application ids as deploymentDescriptorMap. Each action looks up results
	 * by the id the server reports back, so the two maps must share their keys.
	 */
	private Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<String, DeploymentResult>();
	/**
	 * Passed straight to the MBean's bulk distribute, start, stop and undeploy calls. It stays
	 * false for the single-application constructor.
	 */
	private boolean concurrently = false;

	private final String taskName;
	/**
	 * Resolved lazily on the first run() and then cached, so a re-run task reuses the same local
	 * instance or remote proxy.
	 */
	private ServerDeploymentServiceMBean serverDeploymentServiceMBean;

	// single application deployment
	public DeployToServerTask(String targetServerName, String action, ApplicationDeploymentDescription deploymentDescriptor, Subject subject,
							  CountDownLatch deploymentLatch, DeploymentResult deploymentResult) {
		this.targetServerName = targetServerName;
		this.action = action;
		// Both maps are ConcurrentHashMaps, which reject null keys and values. A descriptor with a
		// null application id, or a null deploymentResult, therefore throws NullPointerException
		// here.
		this.deploymentDescriptorMap.put(deploymentDescriptor.getApplicationId(), deploymentDescriptor);
		this.subject = subject;
		this.deploymentLatch = deploymentLatch;
		this.deploymentResultMap.put(deploymentDescriptor.getApplicationId(), deploymentResult);
		// For example, server "s1", action "start" and application id "a1" give
		// "DeployToServerTask[s1, action=start a1]".
		this.taskName = "DeployToServerTask[" + this.targetServerName + ", action=" + this.action + " " + deploymentDescriptor.getApplicationId() + "]";
	}

	// multi application deployment
	public DeployToServerTask(String targetServerName, String action, Map<String, ApplicationDeploymentDescription> deploymentDescriptorMap,
							  Subject subject, CountDownLatch deploymentLatch, Map<String, DeploymentResult> deploymentResultMap, boolean
									  concurrently) {
		this.targetServerName = targetServerName;
		this.action = action;
		// The caller's maps are stored by reference, not copied. Results written by this task are
		// therefore visible to the caller through its own map once the latch opens.
		this.deploymentDescriptorMap = deploymentDescriptorMap;
		this.subject = subject;
		this.deploymentLatch = deploymentLatch;
		this.deploymentResultMap = deploymentResultMap;
		this.concurrently = concurrently;
		// keySet() prints as a bracketed list, so ids "a1" and "a2" give "DeployToServerTask[s1,
		// action=stop [a1, a2]]".
		this.taskName = "DeployToServerTask[" + this.targetServerName + ", action=" + this.action + " " + deploymentDescriptorMap.keySet() + "]";
	}

	public String getName() {
		return taskName;
	}

	public void release() {
	}

	@Override
	public void run() {
		// Work may run on a pooled thread, so the task's subject is logged in before any MBean
		// call is made on its behalf.
		try {
			SecurityCommonService.loginDefault(subject);
		} catch (Throwable t) {
			t.printStackTrace();
			setTaskFailed("Login failed.", t);
			// This early return skips the finally block further down, so the latch is counted down
			// explicitly here.
			deploymentLatch.countDown();
			return;
		}
		try {
			// A null check keeps one lookup per task instance. Later runs skip the JMX query and
			// the retry-mode change made inside the lookup.
			if (this.serverDeploymentServiceMBean == null) {
				setServerDeploymentServiceMBean();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			setTaskFailed("Unable to get a ServerDeploymentServiceMBean.", t);
			deploymentLatch.countDown();
			return;
		}
		// The action is matched by exact string. An unrecognized action does nothing but still
		// reaches the finally block. A null action throws NullPointerException, which the catch
		// below turns into a failure for every application.
		try {
			if (action.equals("distribute"))
				distribute();
			else if (action.equals("start"))
				startApplication();
			else if (action.equals("stop"))
				stopApplication();
			else if (action.equals("undistribute"))
				undistribute();
			else if (action.equals("undeploy"))
				undeploy();
			else if (action.equals("redeploy"))
				this.redeploy();
			else if (action.equals("getApplicationList"))
				this.getApplicationList();
		} catch (Throwable t) {
			t.printStackTrace();
			// Each action method catches its own Throwables, so this path covers errors thrown
			// before or outside those handlers, for example an empty descriptor map in redeploy.
			// Every registered result is marked unsuccessful.
			for (Map.Entry<String, DeploymentResult> entry : this.deploymentResultMap.entrySet()) {
				DeploymentResult deploymentResult = entry.getValue();
				deploymentResult.setSuccessful(false);
				deploymentResult.setTargetMessage(targetServerName, t.getMessage());
			}
			return;
		} finally {
			// This undoes the changeRetryMode(false) made during the MBean lookup, then releases
			// the waiting caller. Because it runs in finally, the latch opens on success, on
			// caught failure and on the return above.
			RemoteMBeanServerConnectionInvocationHandler.changeRetryMode(true);
			deploymentLatch.countDown();
		}
	}

	/**
	 * Marks every descriptor's application as failed with one shared message and cause. It creates
	 * and registers a DeploymentResult for any id that has none, so the caller finds an entry per
	 * application.
	 */
	private void setTaskFailed(String message, Throwable t) {
		for (Map.Entry<String, ApplicationDeploymentDescription> entry : this.deploymentDescriptorMap.entrySet()) {
			DeploymentResult deploymentResult = this.deploymentResultMap.get(entry.getKey());
			if (deploymentResult == null)
				deploymentResult = new DeploymentResult();
			deploymentResult.setSuccessful(false);
			deploymentResult.setMessage(message);
			deploymentResult.setTargetMessage(targetServerName, t.getMessage());
			deploymentResult.setTargetException(targetServerName, t);
			deploymentResultMap.put(entry.getKey(), deploymentResult);
		}
	}

	/**
	 * When the target is the current server, the in-process singleton is used and no JMX
	 * connection is opened. Otherwise the service is found by an ObjectName pattern on the
	 * target's MBean server connection.
	 */
	private void setServerDeploymentServiceMBean() throws Exception {
		String currentServerName = JeusEnvironment.getCurrentServerName();
		if (currentServerName.equals(targetServerName))
			serverDeploymentServiceMBean = ServerDeploymentService.getInstance();
		else {
			MBeanServerConnection serverConnection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(targetServerName);

			// All five key properties carry the target server name or fixed type values. The
			// pattern matches only the deployment service registered for that server.
			Hashtable<String, String> table = new Hashtable<String, String>();
			table.put("j2eeType", "JeusService");
			table.put("jeusType", "ServerDeploymentService");
			table.put("JMXManager", targetServerName);
			table.put("J2EEServer", targetServerName);
			table.put("name", targetServerName);
			ObjectName queryName = JMXUtility.getPatternedObjectName("JEUS", table);
			Set<ObjectName> names = serverConnection.queryNames(queryName, null);
			// The first name returned is used. If the query matches nothing, indexing [0] throws,
			// and run() reports "Unable to get a ServerDeploymentServiceMBean."
			ObjectName[] objectNames = names.toArray(new ObjectName[names.size()]);
			serverDeploymentServiceMBean = MBeanServerInvocationHandler.newProxyInstance
					(serverConnection, objectNames[0], ServerDeploymentServiceMBean.class, false);
		}
		// Connection retry is switched off for the duration of the action. run() switches it back
		// on in its finally block.
		RemoteMBeanServerConnectionInvocationHandler.changeRetryMode(false);
	}

	/**
	 * Sends all descriptors to the target in one call. Each returned ServerDeploymentResult is
	 * then matched back to its descriptor and DeploymentResult by application id.
	 */
	private void distribute() {
		if (logger.isLoggable(JeusMessage_Deploy._67_LEVEL))
			logger.log(JeusMessage_Deploy._67_LEVEL, JeusMessage_Deploy._67, deploymentDescriptorMap, targetServerName);
		try {
			List<ServerDeploymentResult> serverDeploymentResults = serverDeploymentServiceMBean.distribute(deploymentDescriptorMap, concurrently);
			Exception e;
			for (ServerDeploymentResult serverDeploymentResult : serverDeploymentResults) {
				String applicationId = serverDeploymentResult.getApplicationId();
				ApplicationDeploymentDescription deploymentDescriptor = deploymentDescriptorMap.get(applicationId);
				DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
				// On success the descriptor object, which the caller also holds, is updated with
				// the name and type the server resolved. The module id is added to the
				// application's result.
				if (serverDeploymentResult.isSuccessful()) {
					// update the application name and type.
					deploymentDescriptor.setApplicationName(serverDeploymentResult.getApplicationName());
					deploymentDescriptor.setApplicationType(serverDeploymentResult.getApplicationType());

					TargetModuleID targetModuleID = serverDeploymentResult.getTargetModuleID();
					deploymentResult.addTargetModuleIDList(targetModuleID);
				} else {
					e = serverDeploymentResult.getException();
					// An already-existing application is not treated as an error. Its current
					// state is fetched and reported through message _334, and no target exception
					// is recorded.
					if (e instanceof ApplicationAlreadyExistsException) {
						ApplicationState state = serverDeploymentServiceMBean.getApplicationState(deploymentDescriptor.getApplicationId());
						if (logger.isLoggable(JeusMessage_Deploy._69_LEVEL))
							logger.log(JeusMessage_Deploy._69_LEVEL, JeusMessage_Deploy._69, deploymentDescriptor.getApplicationId(), state, targetServerName, e);
						deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._334, new Object[]{state}));
					} else {
						if (logger.isLoggable(JeusMessage_Deploy._70_LEVEL))
							logger.log(JeusMessage_Deploy._70_LEVEL, JeusMessage_Deploy._70, deploymentDescriptor.getApplicationId(), targetServerName, e);
						deploymentResult.setTargetException(targetServerName, e);
						// Some exceptions carry no message, so toString() is used to keep the
						// target message non-null and informative.
						deploymentResult.setTargetMessage(targetServerName, e.getMessage() != null ? e.getMessage() : e.toString());
					}
				}
			}
			if (logger.isLoggable(JeusMessage_Deploy._68_LEVEL))
				logger.log(JeusMessage_Deploy._68_LEVEL, JeusMessage_Deploy._68, deploymentDescriptorMap.keySet(), targetServerName);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Deploy._231_LEVEL))
				logger.log(JeusMessage_Deploy._231_LEVEL, JeusMessage_Deploy._231, this.action, deploymentDescriptorMap.keySet(), targetServerName, t);
			// The bulk call itself failed, so the same message and cause are written to every
			// application's result on this target.
			for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
				DeploymentResult deploymentResult = entry.getValue();
				deploymentResult.setTargetMessage(targetServerName, t.getMessage());
				deploymentResult.setTargetException(targetServerName, t);
			}
		}
	}

	/**
	 * Starts all descriptors in one call. Each application that fails with a retryable exception
	 * gets its own background thread that keeps trying to start it.
	 */
	private void startApplication() {
		if (logger.isLoggable(JeusMessage_Deploy._71_LEVEL))
			logger.log(JeusMessage_Deploy._71_LEVEL, JeusMessage_Deploy._71, deploymentDescriptorMap, targetServerName);

		try {
			List<ServerDeploymentResult> serverDeploymentResults = serverDeploymentServiceMBean.start(deploymentDescriptorMap, concurrently);
			for (ServerDeploymentResult serverDeploymentResult : serverDeploymentResults) {
				String applicationId = serverDeploymentResult.getApplicationId();
				ApplicationDeploymentDescription deploymentDescriptor = deploymentDescriptorMap.get(applicationId);
				DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
				if (serverDeploymentResult.isSuccessful()) {
					if (logger.isLoggable(JeusMessage_Deploy._72_LEVEL))
						logger.log(JeusMessage_Deploy._72_LEVEL, JeusMessage_Deploy._72, applicationId, targetServerName);
				} else {
					Exception e = serverDeploymentResult.getException();
					// isRetryToStartException also writes a success message into deploymentResult
					// for the cases it decides not to retry. This check must therefore happen
					// before the failure message below overwrites the result.
					if (isRetryToStartException(e, applicationId, deploymentResult)) {
						if (logger.isLoggable(JeusMessage_Deploy._73_LEVEL))
							logger.log(JeusMessage_Deploy._73_LEVEL, JeusMessage_Deploy._73, applicationId, targetServerName, e);
						deploymentResult.setTargetMessage(targetServerName, e.getMessage());
						deploymentResult.setTargetException(targetServerName, e);

						// retry in the background every 5 seconds, up to 10 times
						new Thread() {
							@Override
							public void run() {
								try {
									// The new thread does not inherit the task thread's login, so
									// it logs in with the same subject. If login fails it gives up
									// silently.
									SecurityCommonService.loginDefault(subject);
								} catch (Throwable t) {
									return;
								}
								try {
									int i = 0;
									// That is ten attempts, each preceded by a 5000 ms sleep, so
									// the last attempt begins about 50 seconds after the thread
									// starts. run() has usually already counted down the latch by
									// then, so the caller does not wait for these retries.
									while (i < 10) {
										try {
											Thread.sleep(5000);
											// The retry uses the single-descriptor start overload
											// for just this application, not the bulk call.
											serverDeploymentServiceMBean.start(deploymentDescriptor);
											if (logger.isLoggable(JeusMessage_Deploy._74_LEVEL))
												logger.log(JeusMessage_Deploy._74_LEVEL, JeusMessage_Deploy._74, applicationId, targetServerName);
											try {
												// A successful late start is also recorded as
												// RUNNING in the domain-level application info. Any
												// failure in that bookkeeping is ignored, so it
												// cannot trigger another retry.
												DeploymentInformation deploymentInformation = DomainApplicationManagementService.getInstance().getApplicationInfo
														(applicationId, false);
												deploymentInformation.getAppStateInServers().put(targetServerName, ApplicationState.RUNNING);
											} catch (Exception e) {
											}
											break;
										} catch (Exception ex) {
											if (!isRetryToStartException(ex, applicationId, deploymentResult)) break;
											// Attempt index 9 is the tenth and last. Only that
											// final failure is logged, after which i reaches 10
											// and the loop ends.
											if (i == 9)
												if (logger.isLoggable(JeusMessage_Deploy._75_LEVEL))
													logger.log(JeusMessage_Deploy._75_LEVEL, JeusMessage_Deploy._75, applicationId, targetServerName, ex);
											i++;
											continue;
										}
									}
								} finally {
									// Pairs with the login at the top of the thread. It runs
									// whether the loop ended by success, a non-retryable exception
									// or exhausting its attempts.
									SecurityCommonService.logoutWithRuntimeException();
								}
							}
						}.start();
					}
				}
			}
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Deploy._231_LEVEL))
				logger.log(JeusMessage_Deploy._231_LEVEL, JeusMessage_Deploy._231, this.action, deploymentDescriptorMap.keySet(), targetServerName, t);
			for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
				DeploymentResult deploymentResult = entry.getValue();
				deploymentResult.setTargetMessage(targetServerName, t.getMessage());
				deploymentResult.setTargetException(targetServerName, t);
			}
		}
	}

	/**
	 * Decides from the exception type whether a failed start should be retried. It records a
	 * successful outcome with an explanatory message for the already-started, not-existing and
	 * server-not-running cases.
	 */
	private boolean isRetryToStartException(Throwable t, String applicationId, DeploymentResult deploymentResult) {
		if (t instanceof ApplicationAlreadyStartedException) {
			// The current state is fetched so the message _334 can show the state the application
			// is already in.
			ApplicationState state = serverDeploymentServiceMBean.getApplicationState(applicationId);
			if (logger.isLoggable(JeusMessage_Deploy._69_LEVEL))
				logger.log(JeusMessage_Deploy._69_LEVEL, JeusMessage_Deploy._69, applicationId, state, targetServerName);
			deploymentResult.setSuccessful(true);
			deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._334, new Object[]{state}));
			return false;
		} else if (t instanceof ApplicationNotExistException) {
			if (logger.isLoggable(JeusMessage_Deploy._79_LEVEL))
				logger.log(JeusMessage_Deploy._79_LEVEL, JeusMessage_Deploy._79, applicationId, targetServerName);
			// The result is set to success with message _335, but the method still returns true,
			// so the caller treats the application as retryable.
			deploymentResult.setSuccessful(true);
			deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._335, new Object[]{applicationId,
					targetServerName}));
			// fall-through
		} else {
			// if the target server is not RUNNING, just exit.
			if (!ManagedServerManager.isRunning(targetServerName)) {
				if (logger.isLoggable(JeusMessage_Deploy._100_LEVEL))
					logger.log(JeusMessage_Deploy._100_LEVEL, JeusMessage_Deploy._100, applicationId, targetServerName, ManagedServerManager
							.getServerState
							(targetServerName));
				// When the target server is not running, the failure is reported as success with
				// message _100, naming the server's current state, and no retry thread is started.
				deploymentResult.setSuccessful(true);
				deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._100, new Object[]{applicationId, targetServerName, ManagedServerManager.getServerState(targetServerName)}));
				return false;
			}
		}
		// This is reached for ApplicationNotExistException and for any other exception while the
		// target server is running.
		return true;
	}

	/**
	 * Mirrors startApplication for stop. A successful late stop is recorded as DISTRIBUTED in the
	 * domain-level state, not RUNNING.
	 */
	private void stopApplication() {
		if (logger.isLoggable(JeusMessage_Deploy._76_LEVEL))
			logger.log(JeusMessage_Deploy._76_LEVEL, JeusMessage_Deploy._76, deploymentDescriptorMap, targetServerName);

		try {
			// The bulk stop goes to the target MBean. Per-application failures are then checked
			// with isRetryToStopException.
			List<ServerDeploymentResult> serverDeploymentResults = serverDeploymentServiceMBean.stop(deploymentDescriptorMap, concurrently);
			for (ServerDeploymentResult serverDeploymentResult : serverDeploymentResults) {
				String applicationId = serverDeploymentResult.getApplicationId();
				ApplicationDeploymentDescription deploymentDescriptor = deploymentDescriptorMap.get(applicationId);
				DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
				if (serverDeploymentResult.isSuccessful()) {
					if (logger.isLoggable(JeusMessage_Deploy._77_LEVEL))
						logger.log(JeusMessage_Deploy._77_LEVEL, JeusMessage_Deploy._77, deploymentDescriptor.getApplicationId(), targetServerName);
				} else {
					Exception e = serverDeploymentResult.getException();
					if (isRetryToStopException(e, applicationId, deploymentResult)) {
						if (logger.isLoggable(JeusMessage_Deploy._80_LEVEL))
							logger.log(JeusMessage_Deploy._80_LEVEL, JeusMessage_Deploy._80, applicationId, targetServerName, e);
						deploymentResult.setTargetMessage(targetServerName, e.getMessage());
						deploymentResult.setTargetException(targetServerName, e);

						// retry in the background every 5 seconds, up to 10 times
						new Thread() {
							@Override
							public void run() {
								try {
									// Logs in for this background thread with the task's subject.
									// If that fails, the thread returns without retrying.
									SecurityCommonService.loginDefault(subject);
								} catch (Throwable t) {
									return;
								}
								try {
								int i = 0;
								while (i < 10) {
									try {
										Thread.sleep(5000);
										// Retries only this application through the
										// single-descriptor stop overload, after the same 5000 ms
										// pause as the start retry.
										serverDeploymentServiceMBean.stop(deploymentDescriptor);

										if (logger.isLoggable(JeusMessage_Deploy._81_LEVEL))
											logger.log(JeusMessage_Deploy._81_LEVEL, JeusMessage_Deploy._81, applicationId, targetServerName);

										try {
											DeploymentInformation deploymentInformation = DomainApplicationManagementService.getInstance().getApplicationInfo
													(applicationId, false);
											// Lookup or update errors in the domain bookkeeping
											// are swallowed, and the loop still breaks as after a
											// successful stop.
											deploymentInformation.getAppStateInServers().put(targetServerName, ApplicationState.DISTRIBUTED);
										} catch (Exception e) {
										}
										break;
									} catch (Exception ex) {
										// Only failures judged retryable advance the counter. A
										// failure on attempt index 9 is logged before the loop
										// exits at i == 10.
										if (isRetryToStopException(ex, applicationId, deploymentResult)) {
											if (i == 9)
												if (logger.isLoggable(JeusMessage_Deploy._82_LEVEL))
													logger.log(JeusMessage_Deploy._82_LEVEL, JeusMessage_Deploy._82, applicationId, targetServerName, ex);
											i++;
										} else
											break;
									}
								}
								} finally {
									SecurityCommonService.logoutWithRuntimeException();
								}
							}
						}.start();
					}
				}
			}
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Deploy._231_LEVEL))
				logger.log(JeusMessage_Deploy._231_LEVEL, JeusMessage_Deploy._231, this.action, deploymentDescriptorMap.keySet(), targetServerName, t);
			for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
				DeploymentResult deploymentResult = entry.getValue();
				deploymentResult.setTargetMessage(targetServerName, t.getMessage());
				deploymentResult.setTargetException(targetServerName, t);
			}
		}
	}

	/**
	 * For an already-stopped or missing application, this records a successful result with an
	 * explanatory message. The message uses _334 with the current state for already-stopped, or
	 * _335 with the id and server for missing.
	 */
	private boolean isRetryToStopException(Throwable t, String applicationId, DeploymentResult deploymentResult) {
		if (t instanceof ApplicationAlreadyStoppedException) {
			ApplicationState state = serverDeploymentServiceMBean.getApplicationState(applicationId);
			// Success is set before the message is built, so a getApplicationState call that
			// throws here leaves the result marked successful without a message.
			deploymentResult.setSuccessful(true);
			deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._334, new Object[]{state}));
			if (logger.isLoggable(JeusMessage_Deploy._78_LEVEL))
				logger.log(JeusMessage_Deploy._78_LEVEL, JeusMessage_Deploy._78, applicationId, state, targetServerName);
		} else if (t instanceof ApplicationNotExistException) {
			if (logger.isLoggable(JeusMessage_Deploy._79_LEVEL))
				logger.log(JeusMessage_Deploy._79_LEVEL, JeusMessage_Deploy._79, applicationId, targetServerName);
			deploymentResult.setSuccessful(true);
			deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._335, new Object[]{applicationId,
					targetServerName}));
			// fall-through
		}
		// This single return is shared by all three branches.
		return true;
	}

	/**
	 * Removes all descriptors from the target in one bulk call and records per-application
	 * messages.
	 */
	private void undistribute() {
		if (logger.isLoggable(JeusMessage_Deploy._83_LEVEL))
			logger.log(JeusMessage_Deploy._83_LEVEL, JeusMessage_Deploy._83, deploymentDescriptorMap, targetServerName);
		try {
			List<ServerDeploymentResult> serverDeploymentResults = serverDeploymentServiceMBean.undeploy(deploymentDescriptorMap, concurrently);
			for (ServerDeploymentResult serverDeploymentResult : serverDeploymentResults) {
				String applicationId = serverDeploymentResult.getApplicationId();
				DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
				if (serverDeploymentResult.isSuccessful()) {
					if (logger.isLoggable(JeusMessage_Deploy._84_LEVEL))
						logger.log(JeusMessage_Deploy._84_LEVEL, JeusMessage_Deploy._84, applicationId, targetServerName);
				} else {
					Exception e = serverDeploymentResult.getException();
					// An application missing on the target gets message _336 and no target
					// exception, so it is not reported with a failure cause.
					if (e instanceof ApplicationNotExistException) {
						if (logger.isLoggable(JeusMessage_Deploy._79_LEVEL))
							logger.log(JeusMessage_Deploy._79_LEVEL, JeusMessage_Deploy._79, applicationId, targetServerName);
						deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._336));
					} else {
						if (logger.isLoggable(JeusMessage_Deploy._85_LEVEL))
							logger.log(JeusMessage_Deploy._85_LEVEL, JeusMessage_Deploy._85, applicationId, targetServerName, e);
						deploymentResult.setTargetMessage(targetServerName, e.getMessage());
						deploymentResult.setTargetException(targetServerName, e);
					}
				}
			}
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Deploy._231_LEVEL))
				logger.log(JeusMessage_Deploy._231_LEVEL, JeusMessage_Deploy._231, this.action, deploymentDescriptorMap.keySet(), targetServerName, t);
			for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
				DeploymentResult deploymentResult = entry.getValue();
				deploymentResult.setTargetMessage(targetServerName, t.getMessage());
				deploymentResult.setTargetException(targetServerName, t);
			}
		}
	}

	/**
	 * Undeploys all descriptors on the target in one bulk call, with the same per-application
	 * handling as undistribute.
	 */
	private void undeploy() {
		if (logger.isLoggable(JeusMessage_Deploy._86_LEVEL))
			logger.log(JeusMessage_Deploy._86_LEVEL, JeusMessage_Deploy._86, deploymentDescriptorMap, targetServerName);

		try {
			List<ServerDeploymentResult> serverDeploymentResults = serverDeploymentServiceMBean.undeploy(deploymentDescriptorMap, concurrently);
			for (ServerDeploymentResult serverDeploymentResult : serverDeploymentResults) {
				String applicationId = serverDeploymentResult.getApplicationId();
				DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
				if (serverDeploymentResult.isSuccessful()) {
					if (logger.isLoggable(JeusMessage_Deploy._87_LEVEL))
						logger.log(JeusMessage_Deploy._87_LEVEL, JeusMessage_Deploy._87, applicationId, targetServerName);
				} else {
					Exception e = serverDeploymentResult.getException();
					// As in undistribute, a missing application gets message _336 rather than an
					// exception entry.
					if (e instanceof ApplicationNotExistException) {
						if (logger.isLoggable(JeusMessage_Deploy._79_LEVEL))
							logger.log(JeusMessage_Deploy._79_LEVEL, JeusMessage_Deploy._79, applicationId, targetServerName);
						deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._336));
					} else {
						if (logger.isLoggable(JeusMessage_Deploy._88_LEVEL))
							logger.log(JeusMessage_Deploy._88_LEVEL, JeusMessage_Deploy._88, applicationId, targetServerName, e);
						deploymentResult.setTargetMessage(targetServerName, e.getMessage());
						deploymentResult.setTargetException(targetServerName, e);
					}
				}
			}
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Deploy._231_LEVEL))
				logger.log(JeusMessage_Deploy._231_LEVEL, JeusMessage_Deploy._231, this.action, deploymentDescriptorMap.keySet(), targetServerName, t);
			for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
				DeploymentResult deploymentResult = entry.getValue();
				deploymentResult.setTargetMessage(targetServerName, t.getMessage());
				deploymentResult.setTargetException(targetServerName, t);
			}
		}
	}

	private void redeploy() {
		// Redeploy works on one application. The loop keeps the last value iterated, which with
		// the single-application constructor is the only entry. On an empty map, the
		// getApplicationId call below throws into run()'s catch.
		ApplicationDeploymentDescription deploymentDescription = null;
		for (ApplicationDeploymentDescription dd : deploymentDescriptorMap.values())
			deploymentDescription = dd;
		String applicationId = deploymentDescription.getApplicationId();

		DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
		try {
			if (logger.isLoggable(JeusMessage_Deploy._89_LEVEL))
				logger.log(JeusMessage_Deploy._89_LEVEL, JeusMessage_Deploy._89, deploymentDescription.getApplicationId(), targetServerName);
			// A single call redeploys the application on the target. Only a thrown exception is
			// treated as failure.
			serverDeploymentServiceMBean.redeploy(deploymentDescription);
			if (logger.isLoggable(JeusMessage_Deploy._90_LEVEL))
				logger.log(JeusMessage_Deploy._90_LEVEL, JeusMessage_Deploy._90, deploymentDescription.getApplicationId(), targetServerName);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Deploy._91_LEVEL))
				logger.log(JeusMessage_Deploy._91_LEVEL, JeusMessage_Deploy._91, deploymentDescription.getApplicationId(), targetServerName, t);
			// The exception and message are recorded against the target, but this path does not
			// change the result's success flag.
			deploymentResult.setTargetException(targetServerName, t);
			deploymentResult.setTargetMessage(targetServerName, t.getMessage());
		}
	}

	private Collection<DeployedApplicationInformation> getApplicationList() {
		// Queries the target once per descriptor and keeps the last collection returned. With an
		// empty map no query is made and the result is null.
		Collection<DeployedApplicationInformation> collection = null;
		for (ApplicationDeploymentDescription deploymentDescription : deploymentDescriptorMap.values())
			collection = serverDeploymentServiceMBean.getApplicationInformations(deploymentDescription);
		return collection;
	}
}
