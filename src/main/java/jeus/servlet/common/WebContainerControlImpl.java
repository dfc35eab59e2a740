/*
 * Exports a web container's management operations as an RMI remote object. It reads thread,
 * servlet and statistics data from the context groups that the WebContainerManager holds. It
 * changes thread pool, monitoring, logging, session-server and auto-reload settings, and it
 * suspends, resumes, reloads, terminates or restarts context groups, contexts and servlets. Every
 * operation reaches the container through the shared manager field, which supplies the context
 * groups, connectors and session container. execCommand maps a numeric command code to one of the
 * exec methods, and the constructor must finish exporting the object before remote callers can
 * reach any of it.
 */
package jeus.servlet.common;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.management.j2ee.WebModule;
import jeus.management.j2ee.servlet.ServletInfo;
import jeus.security.base.Policy;
import jeus.server.EngineControllerImpl;
import jeus.jdbc.pool.DBPoolManager;
import jeus.servlet.connection.Connector;
import jeus.servlet.connection.WebtobConnector;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.ThreadStateNotifyDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ServletWrapper;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.engine.WebtobThreadPoolManager;
import jeus.servlet.session2.SessionContainer;
import jeus.servlet.session2.SessionContainerCentral;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRMIClientSocketFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer0;

/**
 * Remote control endpoint for one web container, built on EngineControllerImpl; the admin
 * constants it implements supply the command codes and F_STAT flag bits used below.
 */
public class WebContainerControlImpl extends EngineControllerImpl implements WebContainerAdminConstants, WebContainerControl {
	/**
	 * Taken from manager.ENGINE_NAME in the constructor and reused as the name in WebStaticInfo,
	 * WebContainerInfo and getEngineName.
	 */
	private String containerName = null;
	/**
	 * The single source of context groups, connectors, session container and monitoring settings
	 * for every method here; set once in the constructor.
	 */
	private WebContainerManager manager;	
	private Hashtable thresholdTable;
	
	/**
	 * Keeps the manager, then exports this object at once, so a constructed instance is already
	 * reachable over RMI; any failure during setup leaves the constructor throwing instead of
	 * returning an unexported object.
	 */
	public WebContainerControlImpl(WebContainerManager manager) throws RemoteException {
		this.manager = manager;
		this.containerName = manager.ENGINE_NAME;
		thresholdTable = new Hashtable();
		try {
			// Default operation timeout handed to the client socket factory, kept unless the
			// system property below holds a parseable integer.
			int operationTO = 60000;
		
			String tmout = System.getProperty("jeus.servlet.webadmin.checktmout");
			if (tmout != null){
				// A bad value is swallowed and the default stays: "abc" leaves 60000, while
				// "30000" replaces it with 30000.
				try { operationTO = Integer.parseInt(tmout); } catch (Throwable t) {}
			}
		
			// Port 0 lets RMI choose an anonymous port; the custom factory carries the timeout for
			// the client side, while the server side uses the default RMI socket factory.
			UnicastRemoteObject.exportObject(this, 0, new JeusRMIClientSocketFactory(operationTO), RMISocketFactory.getDefaultSocketFactory());
		} catch (Throwable ex) {
			// Any Throwable from export, including runtime errors, becomes a RemoteException with
			// a localized message and the original kept as the cause.
			throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1000), ex);
		}
	}
	
	/** 
	 * Gets thread states information (Hashtable {key= thread pool id, value = Vector{ThreadStateInfo}).
	 * 
	 * @see ThreadStateInfo
	 */
	public Hashtable getThreadState(int flags, Vector ports) throws RemoteException {
		// The flag bits are tested in the order 2, 4, 8 and the first set bit wins, so flags 6
		// (bits 2 and 4) gives GET_PROCESSING_INFO; with none of them set, as for 0 or 1, running
		// state is reported.
		int mode = ThreadStateInfo.GET_RUNNING_STATE;
		if ((flags & 2) != 0)
			mode = ThreadStateInfo.GET_PROCESSING_INFO;
		else if ((flags & 4) != 0)
			mode = ThreadStateInfo.GET_ALL_INFO;
		else if ((flags & 8) != 0)
			mode = ThreadStateInfo.GET_ALL2_INFO;		

		// Keyed by thread pool id, so a pool met later with the same id replaces the earlier
		// entry.
		Hashtable threadInfos = new Hashtable();
		// Get thread state infomation from all contextgroups.
		if(ports.isEmpty()) {
			// An empty ports Vector means every thread pool of every context group is reported.
			Enumeration ctxGroups = manager.getContextGroups();
			while(ctxGroups.hasMoreElements()) {
				ContextGroup ctxGroup = (ContextGroup)ctxGroups.nextElement();
				HashMap poolManagers = ctxGroup.getThreadPoolManagers();
				Iterator poolManagerIter = poolManagers.values().iterator();
				while (poolManagerIter.hasNext()) {
					// Each map value is an array of pool managers; null entries are skipped rather
					// than failing the whole report.
					ThreadPoolManager[] poolManager = (ThreadPoolManager[]) poolManagerIter.next();
					if(poolManager != null) {
						for(int i=0; i<poolManager.length; i++) {
							Vector infos = poolManager[i].getThreadState(mode);
							threadInfos.put(poolManager[i].getThreadPoolId(), infos);
						}
					}
				}
			}
		} else {
			Enumeration ctxGroups = manager.getContextGroups();
			while(ctxGroups.hasMoreElements()) {
				ContextGroup ctxGroup = (ContextGroup)ctxGroups.nextElement();
				// Runs backwards so that removeElementAt(i) only shifts indices already visited. A
				// port is removed once a group matches it, so later groups do not look it up
				// again, and the passed Vector ends up holding only ports no group matched.
				for(int i=ports.size()-1; i>=0; i--) {
					String port = (String) ports.elementAt(i);
					ThreadPoolManager[] poolManager = ctxGroup.getThreadPoolManager(port);
					if(poolManager != null) {
						for(int j=0; j<poolManager.length; j++) {
							Vector infos = poolManager[j].getThreadState(mode);
							threadInfos.put(poolManager[j].getThreadPoolId(), infos);
						}
						ports.removeElementAt(i);
					}
				}
			}
		}
		return threadInfos;
	}	

	/** Gets WebContainerDescriptor.*/
	public WebContainerDescriptor getConfigInfo(int flags, Hashtable params) throws RemoteException {	
		// flags and params are not read; the manager's current descriptor is returned as is.
		return manager.getWebContainerDescriptor();
	}
	
	/** Sets container's configurable configuration in running JEUS instance */
	public void setContainerConfig(int flags, Hashtable params) throws RemoteException {
		// set thread parameters
		String portNum = (String)params.remove("-cn");
		// Pool, notify and failback options apply only when -cn names a port. Every option is
		// removed from params as it is read, which lets the later isEmpty checks end the method
		// once nothing is left.
		if(portNum != null) {
			// Only the first context group that has pools for the port is changed; the break after
			// the loop body stops the search there.
			Enumeration ctxGroups = manager.getContextGroups();
			while(ctxGroups.hasMoreElements()) {
				ContextGroup ctxGroup = (ContextGroup)ctxGroups.nextElement();
				ThreadPoolManager[] poolManager = ctxGroup.getThreadPoolManager(portNum);
				if(poolManager == null)
					continue;
				// Values stay strings here; converting them is left to the descriptor setters.
				// Because of the break below these removals run at most once.
				String minThread = (String)params.remove("-tmin");
				String maxThread = (String)params.remove("-tmax");
				String changeRate = (String)params.remove("-trate");
				String maxIdleTime = (String)params.remove("-tidle");
				String maxWaitQueue = (String)params.remove("-tmwq");
				String maxQueue = (String)params.remove("-tmq");
				// Every option is removed from params as it is read, so an empty table here means
				// only the pool settings are left to apply and the notify settings are skipped. A
				// pending -to still keeps the table non-empty.
				boolean poolOnly = params.isEmpty();
				// The notify options are removed only after poolOnly is computed, so their
				// presence is what makes poolOnly false.
				String tsnMaxThreadActiveTime = (String)params.remove("-tmtat");
				String notifyThreshold = (String)params.remove("-tnt");
				String restartThreshold = (String)params.remove("-trt");
				// Every pool manager registered for the port receives the same settings.
				for(int i=0; i<poolManager.length; i++) {
					if(minThread != null)
						poolManager[i].getThreadPoolDescriptor().setMinThreadNum(minThread);
					if(maxThread != null)
						poolManager[i].getThreadPoolDescriptor().setMaxThreadNum(maxThread);
					if(changeRate != null)
						poolManager[i].getThreadPoolDescriptor().setChangingRate(changeRate);
					if(maxIdleTime != null)
						poolManager[i].getThreadPoolDescriptor().setMaxIdleTime(maxIdleTime);
					if(maxWaitQueue != null)
						poolManager[i].getThreadPoolDescriptor().setMaxWaitQueue(maxWaitQueue);
					if(maxQueue != null)
						poolManager[i].getThreadPoolDescriptor().setMaxQueue(maxQueue);					
					// Runs after all setters so the clamp in checkPool sees, and can override, the
					// values just set.
					checkPool(poolManager[i].getThreadPoolDescriptor());
				
					if(poolOnly)
						continue;
					// A pool without a notify descriptor simply ignores the three notify options.
					ThreadStateNotifyDescriptor tsnDesc = poolManager[i].getThreadStateNotifyDescriptor();
					if(tsnDesc != null && tsnMaxThreadActiveTime != null)
						tsnDesc.setMaxThreadActiveTime(tsnMaxThreadActiveTime);
					if(tsnDesc != null && notifyThreshold != null)
						tsnDesc.setNotifyThreshold(notifyThreshold);
					if(tsnDesc != null && restartThreshold != null)
						tsnDesc.setRestartThreshold(restartThreshold);
				}
				// Only one set of pool info is set.
				break;
			}

			// The failback value is parsed as a server index on the connector found under the same
			// -cn key: "1" calls failback(1), while "x" or "-1" leaves index -1 and nothing
			// happens. Connectors that are not WebtobConnector ignore it.
			String webtobFailback = (String)params.remove("-to");
			if (webtobFailback != null) {
				Connector connector = manager.getConnector(portNum);
				if(connector != null && connector instanceof WebtobConnector) {
					WebtobConnector wcon = (WebtobConnector)connector;
					
					int serverIndex = -1;
					try {
						serverIndex = Integer.parseInt(webtobFailback);
					} catch(Exception e) {
						serverIndex = -1;
					}
					if (serverIndex >= 0)
						wcon.failback(serverIndex);
				}
			} 
		}

		// Stops once every option has been consumed, so a call carrying only -cn options never
		// needs a valid context group.
		if (params.isEmpty())
			return;
		
		if (params.isEmpty()) {
			return;
		}

		// monitoring period
		String threadPoolMonitoringIntval = (String)params.remove("-tmi");
		if(threadPoolMonitoringIntval != null)
			manager.setMonitoringPeriod(threadPoolMonitoringIntval, 0);

		String sessMonitoringIntval = (String)params.remove("-smi");
		if(sessMonitoringIntval != null)
			manager.setMonitoringPeriod(sessMonitoringIntval, 2);

		String servletReloadMonitoringIntval = (String)params.remove("-rmi");		
		if(servletReloadMonitoringIntval != null)
			manager.setMonitoringPeriod(servletReloadMonitoringIntval, 3);
		
		// Returning here lets monitoring-only calls succeed without resolving a context group.
		if(params.isEmpty())
			return;
			
		// Without -cg, the first name in the manager's context group list is used.
		String ctxGroupName = (String)params.remove("-cg");
		if(ctxGroupName == null)
			ctxGroupName = (String) manager.getContextGroupNames().elementAt(0);

		// An unknown group name aborts the remaining options with a localized ServerException.
		ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
		if (ctxGroup == null)
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1002, ctxGroupName));
		
		// The timeout string is passed unparsed to the context group.
		String sessionTimeoutMinute = (String)params.remove("-stm");
		if(sessionTimeoutMinute != null)
			ctxGroup.setSessionTimeout(sessionTimeoutMinute);
		
		// Set log-level
		String errorLogLevel = (String)params.remove("-ell");
		JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet");

		// Matching is case-insensitive because of the lowercasing. all, severe, warning, info and
		// config match by prefix, so "WARNINGS" gives WARNING; fine, finer and finest need an
		// exact match because "fine" is a prefix of the other two. "FINER" becomes "finer" and
		// gives FINER, and any other value leaves the level unchanged.
		if (errorLogLevel != null) {
			errorLogLevel = errorLogLevel.toLowerCase();
			if (errorLogLevel.startsWith("all"))
				logger.setLevel(Level.ALL);
			else if (errorLogLevel.startsWith("severe"))
				logger.setLevel(Level.SEVERE);
			else if (errorLogLevel.startsWith("warning"))
				logger.setLevel(Level.WARNING);
			else if (errorLogLevel.startsWith("info"))
				logger.setLevel(Level.INFO);
			else if (errorLogLevel.startsWith("config"))
				logger.setLevel(Level.CONFIG);
			else if (errorLogLevel.equals("fine"))
				logger.setLevel(Level.FINE);
			else if (errorLogLevel.equals("finer"))
				logger.setLevel(Level.FINER);
			else if (errorLogLevel.equals("finest"))
				logger.setLevel(Level.FINEST);
		}

		// Take over to the given primary[:secondary] central session servers
		String sessionServerNames = (String)params.remove("-ssn");
		// Split at the first colon: "a:b" gives primary a and secondary b, "a" gives a with no
		// secondary, and ":b" (colon at index 0) makes the whole ":b" the primary. The option is
		// silently ignored unless the session container is a SessionContainerCentral.
		if (sessionServerNames != null) {
			SessionContainer sessionContainer = manager.getSessionContainer();
			if(sessionContainer != null && sessionContainer instanceof SessionContainerCentral) {
			    String primary = null;
			    String secondary = null;
			    int ind = sessionServerNames.indexOf(":");
			    if(ind > 0) {
					primary = sessionServerNames.substring(0, ind);
					secondary = sessionServerNames.substring(ind+1);
			    } else {
					primary = sessionServerNames;
					secondary = null;
			    }			
			    ((SessionContainerCentral)sessionContainer).getSessionManager().takeover(primary, secondary);
			}
		}

		// Take over to a temporary session server
		String tempSessionServer = (String)params.remove("-tss");
		// Like -ssn, this takes effect only with a SessionContainerCentral session container;
		// otherwise the option is dropped without error.
		if (tempSessionServer != null) {
			SessionContainer sessionContainer = manager.getSessionContainer();
			if(sessionContainer != null && sessionContainer instanceof SessionContainerCentral)
			    ((SessionContainerCentral)sessionContainer).getSessionManager().takeoverToTemporary(tempSessionServer);
		}

		// Enable/Disable auto-reload of the context.
		String ctxName = (String)params.remove("-c");
		String autoReload = (String)params.remove("-ar");
		if(autoReload != null) {
			if(ctxName != null) {
				Context context = ctxGroup.getContextByName(ctxName);
				if(context == null)
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1003, ctxName));
				context.getContextDescriptor().setAutoReload(autoReload);
			} else {
				Enumeration ctxs = ctxGroup.getContexts();
				while(ctxs.hasMoreElements()) {
					Context context = (Context)ctxs.nextElement();
					context.getContextDescriptor().setAutoReload(autoReload);
				}
			}
		}
	}

	/**
	 * When manager.dvv is true, caps both the max and min thread counts at 2, so a max of 10
	 * becomes "2" while 1 is left alone. Exceptions from the descriptor are swallowed, so the
	 * clamp never fails the caller's update.
	 */
	private void checkPool(ThreadPoolDescriptor tpoolDesc) {
		if(manager.dvv) {
			try {
				if(tpoolDesc.getMaxThreadNum() > 2)
					tpoolDesc.setMaxThreadNum("2");
				if(tpoolDesc.getMinThreadNum() > 2)
					tpoolDesc.setMinThreadNum("2");				
			} catch(Exception e) {
			}
		}
	}
	
	/** Gets WebStaticInfo holding the servlet infos of each context, per context group.*/
	public WebStaticInfo getStaticInfo() throws RemoteException{
		// Builds one Hashtable per context group, mapping context name to its ServletInfo array.
		// Contexts with null info are left out, but a group is added even when its table ends up
		// empty.
		WebStaticInfo webInfo = new WebStaticInfo(containerName);
		Enumeration ctxGroups = manager.getContextGroups();
		while(ctxGroups.hasMoreElements()) {
			ContextGroup ctxGroup = (ContextGroup)ctxGroups.nextElement();
			String grpName = ctxGroup.getGroupName();
			Hashtable groupInfo = new Hashtable();
			
			Enumeration contexts = ctxGroup.getContexts();
			while(contexts.hasMoreElements()) {
				Context context = (Context)contexts.nextElement();
				String ctxName = context.getContextName();
				ServletInfo [] servInfo = context.getAllServletInfo();
				if(servInfo != null)
					groupInfo.put(ctxName, servInfo);			
			}
			webInfo.addContextGroupInfo(grpName, groupInfo);
		}
		return webInfo;
	}
	
	/** Gets the context group name */
	public Vector getContextGroupNames() throws RemoteException {
		// Delegates directly; the Vector comes from the manager.
		return manager.getContextGroupNames();
	}

	/** Gets the connector names */
	public Vector getConnectorNames() throws RemoteException {
		return manager.getConnectorNames();
	}

	/** Executes commands(suspend, resume, reload, terminate, restart, clear, listener suspend/resume, thread pool update).
	  * COMMAND: 0=suspend, 1=resume, 2=reload, 3=terminate, 4=restart, 5=clear statistics,
	  * 6=suspend listener, 7=resume listener, 10=update thread pool.
	  */
	public boolean execCommand(int command, String[] args) throws RemoteException {
		// Unknown codes fall through to default and return false. Any Throwable from a handler,
		// including the ServerExceptions thrown for bad names, is printed and rethrown as a
		// RemoteException that carries only the message, not the cause.
		boolean result = false;
		try {
			switch (command) {
			case SUSPEND:
				result = execSuspend(args);
				break;
			case RESUME:
				result = execResume(args);
				break;
			case RELOAD:
				result = execReload(args);
				break;
			case TERMINATE:
				result = execTerminate(args);
				break;
			case RESTART:
				result = execRestart(args);
				break;
			case CLR_STAT:
				result = execClearStat(args);
				break;
			case SUSPEND_LISTENER:
				result = execSuspendListener(args);
				break;
			case RESUME_LISTENER:
				result = execResumeListener(args);
				break;
			case THREAD_CONTROL:
				result = updateThreadPool(args);
				break;
			default:
			}
		} catch (Throwable t) {
			t.printStackTrace();
			throw new RemoteException(t.getMessage());
		}
		return result;
	}
	
	/** Suspends: ARGV[0]=context group name, ARGV[1]=context name, ARGV[2]=servlet name. */
	public boolean execSuspend(String[] args) throws ServerException {
		boolean result = false;
		if (args.length != 3)
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1004));
				
		String ctxGroupName = args[0];
		String ctxName = args[1];
		String servletName = args[2];
		
		if (ctxGroupName == null) {
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1005));
		} else if (ctxName == null) {
			// Suspend All contexts.
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				result = ctxGroup.execSuspend();
				return result;
			} else
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		} else if (servletName == null) {
			// Suspend a context
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				Context context = ctxGroup.getContextByName(ctxName);
				if (context != null) { 
					result = context.execSuspend();
					return result;
				} else
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1007, ctxName));
			} else
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		} else {
			// Suspend a servlet
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				Context context = ctxGroup.getContextByName(ctxName);
				if (context != null) {
					ServletWrapper wrapper = context.getServletByName(servletName);
					if (wrapper != null) {
						result = wrapper.execSuspend();
						return result;
					} else 
						throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1008, servletName));
				} else 
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1007, ctxName));
			} else 
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		}
	}
	
	/** Resumes: ARGV[0]=context group name, ARGV[1]=context name, ARGV[2]=servlet name. */
	public boolean execResume(String[] args) throws ServerException {
		boolean result = false;
		if (args.length != 3)
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1004));
		
		String ctxGroupName = args[0];
		String ctxName = args[1];
		String servletName = args[2];
		
		if (ctxGroupName == null) {
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1005));
		} else if (ctxName == null) {
			// Resume All contexts.
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				result = ctxGroup.execResume();
				return result;
			} else
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		} else if (servletName == null) {
			// Resume a context
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				Context context = ctxGroup.getContextByName(ctxName);
				if (context != null) { 
					result = context.execResume();
					return result;
				} else
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1007, ctxName));
			} else
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		} else {
			// Resume a servlet
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				Context context = ctxGroup.getContextByName(ctxName);
				if (context != null) {
					ServletWrapper wrapper = context.getServletByName(servletName);
					if (wrapper != null) {
						result = wrapper.execResume();
						return result;
					} else 
						throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1008, servletName));
				} else 
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1007, ctxName));
			} else 
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		}
	}

	/** Reloads: ARGV[0]=context group name, ARGV[1]=context name. */
	public boolean execReload(String[] args) throws ServerException {
		boolean result = false;

		// Three elements are still required although only the group and context names are read, so
		// callers must pass a placeholder third entry.
		if (args.length != 3)
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1004));

		String ctxGroupName = args[0];
		String ctxName = args[1];

		if (ctxGroupName == null) {
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1005));
		} else if (ctxName == null) {
			// Reload  a contextgroup.
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				try {
					// Reload failures of any kind are rethrown as ServerException keeping the
					// cause.
					result = ctxGroup.execReload();
					return result;
				} catch(Exception e) {
					throw new ServerException(e.getMessage(), e);
				}
			} else
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		} else {
			// Reload a context
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				Context context = ctxGroup.getContextByName(ctxName);
				if (context != null) {
					try {
						result = context.execReload();
						return result;
					} catch(Exception e) {
						throw new ServerException(e.getMessage(), e);
					}
				} else 
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1007, ctxName));
			} else 
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		}
	}
	
	/** Terminates: ARGV[0]=context group name, ARGV[1]=context name, ARGV[2]=servlet name. */
	public boolean execTerminate(String[] args) throws ServerException {
		boolean result = false;
		
		if (args.length != 3)
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1004));
			
		String ctxGroupName = args[0];
		String ctxName = args[1];
		String servletName = args[2];
		
		if (ctxGroupName == null) {
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1005));
		} else if (ctxName == null) {
			// Terminate  a contextgroup.
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				// The lookup above only checks that the group exists; termination itself goes
				// through the manager.
				result = manager.terminateCtxGroup(ctxGroupName);
				return result;
			} else
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		} else if (servletName == null) {
			// Terminate a context
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				Context context = ctxGroup.getContextByName(ctxName);
				if (context != null) { 
					result = ctxGroup.terminateContext(ctxName);
					return result;
				} else
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1007, ctxName));
			} else
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		}  else {
			// Terminate a servlet
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				Context context = ctxGroup.getContextByName(ctxName);
				if (context != null) {
					// Unlike the group and context branches, the servlet name is not checked
					// first; the result comes straight from terminateServlet.
					result = context.terminateServlet(servletName);
					return result;
				} else 
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1007, ctxName));
			} else 
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		}
	}
	
	/** Restarts: ARGV[0]=context group name, ARGV[1]=context name, ARGV[2]=servlet name. */
	public boolean execRestart(String[] args) throws ServerException {
		boolean result = false;
		
		if (args.length != 3)
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1004));
			
		String ctxGroupName = args[0];
		String ctxName = args[1];
		String servletName = args[2];
		
		if (ctxGroupName == null) {
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1005));
		} else if (ctxName == null) {
			// Restart  a contextgroup.
			if(manager.validContextGroupName(ctxGroupName) == false)	
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if(ctxGroup != null)
				manager.terminateCtxGroup(ctxGroupName);
			result = manager.restartCtxGroup(ctxGroupName);
			return result;
		} else if (servletName == null) {
			// Restart a context
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				Context ctx = ctxGroup.getContextByName(ctxName);
				// Terminates first only if the context is present, then restarts by name in either
				// case.
				if(ctx != null)
					ctxGroup.terminateContext(ctxName);
				result = ctxGroup.restartContext(ctxName);
				return result;
			} else
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		}  else {
			// Restart a servlet
			ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup != null) {
				Context context = ctxGroup.getContextByName(ctxName);
				if (context != null) {
					ServletWrapper wrapper = context.getServletByName(servletName);
					// Same pattern for a servlet: terminate when a wrapper exists, then restart by
					// name.
					if(wrapper != null) {
						context.terminateServlet(servletName);
					}
					result = context.restartServlet(servletName);
					return result;
				} else 
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1007, ctxName));
			} else 
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		}
	}
	
	/** 
	 * Clears statistics of servlets. 
	 *   args.length = 0 clear all servlet statistics. 
	 *   args.length = 1 clear all servlet statistics in the context group.
	 *   args.length = 2 clear all servlet statistics in the context.
	 *   args.length = 3 clear servlet statistics.
	 */
	public boolean execClearStat(String[] args) throws ServerException {
		// Fewer elements widen the scope: {} clears every servlet, {"g"} one group, {"g", "c"} one
		// context, {"g", "c", "s"} one servlet.
		String ctxGroupName = null;
		String ctxName = null;
		String servletName = null;
				
		if (args.length > 0)
			ctxGroupName = args[0];
		if (args.length > 1)
			ctxName = args[1];
		if (args.length > 2)
			servletName = args[2];

		ContextGroup ctxGroup = null;
		Context context = null;
		ServletWrapper wrapper = null;
		// All named targets are resolved before anything is cleared, so an unknown name throws
		// without any count being reset.
		if (ctxGroupName != null) {
			ctxGroup = manager.getContextGroup(ctxGroupName);
			if (ctxGroup == null)
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));

			if (ctxName != null) {
				context = ctxGroup.getContextByName(ctxName);
				if (context == null)
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1007, ctxName));
			}

			// The servlet is looked up within the context resolved just above.
			if (servletName != null) {
				wrapper = context.getServletByName(servletName);
				if (wrapper == null)
					throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1008, servletName));
			}
		}
		
		// Starts true and is ANDed with each clearRequestCount result; the non-short-circuit &=
		// still clears every servlet after a false, and an empty scope returns true.
		boolean result = true;

		if (wrapper != null) {
			result = wrapper.clearRequestCount();
			return result;
		}

		if (context != null) {
			Enumeration servlets = context.getContextLoader().getServlets();

			while (servlets.hasMoreElements()) {
				wrapper = (ServletWrapper) servlets.nextElement();
				result &= wrapper.clearRequestCount();
			}
			return result;
		}

		if (ctxGroup != null) {
			Enumeration contexts = ctxGroup.getContexts();

			while (contexts.hasMoreElements()) {
				context = (Context) contexts.nextElement();
				Enumeration servlets = context.getContextLoader().getServlets();
	
				while (servlets.hasMoreElements()) {
					wrapper = (ServletWrapper) servlets.nextElement();
					result &= wrapper.clearRequestCount();
				}
			}
			return result;
		}

		Enumeration contextGroups = manager.getContextGroups();
		while (contextGroups.hasMoreElements()) {
			ctxGroup = (ContextGroup) contextGroups.nextElement();
			Enumeration contexts = ctxGroup.getContexts();

			while (contexts.hasMoreElements()) {
				context = (Context) contexts.nextElement();
				Enumeration servlets = context.getContextLoader().getServlets();
	
				while (servlets.hasMoreElements()) {
					wrapper = (ServletWrapper) servlets.nextElement();
					result &= wrapper.clearRequestCount();
				}
			}
		}

		return result;
	}

	public boolean execStart(String[] args) throws ServerException {
		boolean result = false;
		// Needs exactly two non-null names, group and context; start failures are rethrown as
		// ServerException with the cause.
		if (args.length != 2)
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1004));
			
		String ctxGroupName = args[0];
		String ctxName = args[1];

		if (ctxGroupName == null || ctxName == null)
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1005));

		// Start  a context
		ContextGroup ctxGroup = manager.getContextGroup(ctxGroupName);
		if (ctxGroup != null) {
			Context context = ctxGroup.getContextByName(ctxName);
			if (context != null) {
				try {
					result = context.execStart();
					return result;
				} catch(Exception e) {
					throw new ServerException(e.getMessage(), e);
				}
			} else 
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1007, ctxName));
		} else 
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
	}
	
	public boolean execSuspendListener(String[] args) throws ServerException {
		boolean result = false;
		// The first four characters of args[0] are dropped and the rest, trimmed, is the connector
		// key, so "abcd9900 " gives "9900".
		String listenerId = args[0].substring(4);
		if(listenerId == null)
			return false;
		listenerId = listenerId.trim();
		Connector connector = manager.getConnector(listenerId);
		if(connector == null)
			return false;
		// Only connectors whose listener type is exactly "WebtobListener" are handled; any other
		// type returns false.
		if(!connector.getListenerType().equals("WebtobListener"))
			return false;
		
		ThreadPoolManager[] tpools = connector.getThreadPoolManager();
		if(tpools == null)
			return false;

		// Holds the last IOException so that every pool is still suspended when one fails; the
		// last failure's message is then rethrown.
		IOException e = null;
		for(int i=0; i<tpools.length; i++) {
			// The cast relies on a WebtobListener connector's pools all being
			// WebtobThreadPoolManager.
			WebtobThreadPoolManager tpool = (WebtobThreadPoolManager) tpools[i];
			try {
				tpool.suspend();
			} catch(IOException ioe) {
				e = ioe;
			}
		}
		if(e != null)
			throw new ServerException(e.getMessage());
		return true;
	}
	
	public boolean execResumeListener(String[] args) throws ServerException {
		boolean result = false;
		// Same key derivation and listener check as execSuspendListener.
		String listenerId = args[0].substring(4);
		if(listenerId == null)
			return false;
		listenerId = listenerId.trim();		
		Connector connector = manager.getConnector(listenerId);
		if(connector == null)
			return false;
		if(!connector.getListenerType().equals("WebtobListener"))
			return false;
		
		ThreadPoolManager[] tpools = connector.getThreadPoolManager();
		if(tpools == null)
			return false;
			
		// Every pool is resumed even after a failure; the last IOException's message is rethrown
		// afterwards.
		IOException e = null;
		for(int i=0; i<tpools.length; i++) {
			WebtobThreadPoolManager tpool = (WebtobThreadPoolManager) tpools[i];
			try {
				tpool.resume();
			} catch(IOException ioe) {
				e = ioe;
			}
		}	
		if(e != null)
			throw new ServerException(e.getMessage());
		return true;
	}
		
	/**
	  * Deploys a servlet-context into a context group
 	  */
	public TargetModuleID deployContext(String ctxGroupName, List virtualHostName, ContextDescriptor ctxDesc, Policy appPolicy, ClassLoader classloader, WebModule webModule) throws RemoteException {
		// Passes every argument to the manager, which returns the module id.
		return manager.deployContext(ctxGroupName, virtualHostName, ctxDesc, appPolicy, classloader, webModule);
	}

	/**
	  * Undeploys context
 	  */
	public ObjectName undeployContext(String ctxGroupName, String contextName) throws RemoteException {
		// An unknown group raises a localized ServerException before the group's undeploy is
		// called.
		ContextGroup contextGroup = manager.getContextGroup(ctxGroupName);
		if (contextGroup == null) {
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		}
		return contextGroup.undeployContext(contextName);
	}
	
	/**
	  * Deploys a servlet-context into a running context group with the web application descriptor
	  * the administration tools read.
	  */
	public boolean deployContext(String ctxGroupName, ContextDescriptor ctxDesc, WebAppDescriptor webAppDesc) throws RemoteException {
		// Deploys only into a group that already exists; the boolean comes from the group.
		ContextGroup contextGroup = manager.getContextGroup(ctxGroupName);
		if (contextGroup == null) {
			throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
		}
		return contextGroup.deployContext(ctxDesc, webAppDesc);
	}

	/**
	  * Gets the container's statistics. Each F_STAT bit of flags fills one part (F_STAT_ALL all of
	  * them): memory, threads and requests (per context group and context, with the connectors'
	  * threads), sessions, DB connection pools and WebT connection pools.
	  */
	public WebContainerInfo getContainerLog(int flags) throws RemoteException {
		// F_STAT_ALL replaces all other bits with the union of the six part flags.
		if ((flags & F_STAT_ALL) != 0)
			flags = F_STAT_MEMORY | F_STAT_THREAD | F_STAT_REQUEST | F_STAT_SESSION | F_STAT_DBPOOL | F_STAT_WEBTPOOL;
		WebContainerInfo info = new WebContainerInfo(containerName);
		// VM data (active thread count, total and free memory) is added when either the memory or
		// the thread bit is set.
		if ((flags & (F_STAT_MEMORY | F_STAT_THREAD)) != 0) {
			Runtime runtime = Runtime.getRuntime();
			info.addVMInfo(Thread.activeCount(), runtime.totalMemory(), runtime.freeMemory());
		}
		Vector groupInfos = new Vector();
		Enumeration ctxGroups = manager.getContextGroups();
		while (ctxGroups.hasMoreElements()) {
			ContextGroup ctxGroup = (ContextGroup) ctxGroups.nextElement();
			// Contexts are copied first because ContextGroupInfo needs the count before any
			// context is added.
			Vector contexts = new Vector();
			for (Enumeration e = ctxGroup.getContexts(); e.hasMoreElements();)
				contexts.add(e.nextElement());
			ContextGroupInfo groupInfo = new ContextGroupInfo(ctxGroup.getGroupName(), contexts.size());
			for (int i = 0; i < contexts.size(); i++) {
				Context context = (Context) contexts.get(i);
				int requests = (flags & F_STAT_REQUEST) != 0 ? context.currentRequestNum : 0;
				// The average is processingTime over currentRequestNum, so 900 over 3 gives 300;
				// without the request bit, or with no requests, both values are 0 and no division
				// by zero occurs.
				groupInfo.addContextInfo(context.getContextName(), requests, requests > 0 ? context.processingTime / requests : 0);
			}
			if ((flags & F_STAT_THREAD) != 0 && ctxGroup.getConnectors() != null) {
				Vector connInfos = new Vector();
				for (Iterator it = ctxGroup.getConnectors().values().iterator(); it.hasNext();) {
					Connector connector = (Connector) it.next();
					ThreadPoolManager[] pools = connector.getThreadPoolManager();
					// Per connector, sums over its pools: index 0 current threads, 1 waiting
					// requests, 2 configured max threads. Two pools with 5 and 3 current threads
					// give 8 in index 0.
					int[] threads = new int[3];
					for (int i = 0; pools != null && i < pools.length; i++) {
						threads[0] += pools[i].getCurrentThreadNum();
						threads[1] += pools[i].getWaitQueueCount();
						threads[2] += pools[i].getMaxThreadNum();
					}
					connInfos.add(new ConnectorInfo(connector.getListenerType(), connector.getListenerId(),
							connector.getWebServerAddress(), connector.getPort(), threads));
				}
				groupInfo.addConnectorInfo((ConnectorInfo[]) connInfos.toArray(new ConnectorInfo[connInfos.size()]));
			}
			if ((flags & F_STAT_SESSION) != 0)
				groupInfo.setSessionInfo(ctxGroup.getSessionInfo());
			groupInfos.add(groupInfo);
		}
		info.addContextGroupInfo((ContextGroupInfo[]) groupInfos.toArray(new ContextGroupInfo[groupInfos.size()]));
		// Container-wide session info is added only when the manager has a session container.
		if ((flags & F_STAT_SESSION) != 0 && manager.getSessionContainer() != null)
			info.setSessionInfo(manager.getSessionContainer().getSessionInfo());
		// DB pool info comes from the process-wide DBPoolManager, not from this container's
		// manager.
		if ((flags & F_STAT_DBPOOL) != 0)
			info.addDBConnectionPoolInfo(DBPoolManager.getDBPoolManager().getDBConnectionPoolInfo());
		if ((flags & F_STAT_WEBTPOOL) != 0)
			info.addWebtConnectionPoolInfo(manager.getWebtConnectionPoolInfo());
		return info;
	}

	/**
	  * Terminate Webcontainer
 	  */
	public void down() throws RemoteException {
		// Shutdown is entirely the manager's; this object does nothing else.
		manager.shutdown();
	}

	public boolean updateThreadPool(String[] args) {
		// Expects {port, "name=value", third}; the third element is never read but the length must
		// still be 3.
		if(args.length != 3 || args[0] == null || args[1] == null)
			return false;

		String port = args[0];
		int pos = args[1].indexOf("=");
		// Rejects a missing '=' and an empty name such as "=5"; "max=20" splits into "max" and 20.
		if(pos <= 0)
			return false;

		String param = args[1].substring(0,pos);
		String valueStr = args[1].substring(pos+1);
		int value = 0;

		if(valueStr == null)
			return false;

		try {
			value = Integer.parseInt(valueStr);
		} catch(NumberFormatException nfe) {
			return false;
		}

		// Negative or non-numeric values return false before any pool is touched.
		if(value < 0)
			return false;

		// Only the variable named by param receives the value; the rest stay -1, so exactly one
		// branch below can apply.
		int minThread = -1;
		int maxThread = -1;
		int changeRate = -1;
		int idleTime = -1;
		int maxWaitQueue = -1;
		int  currThread = -1;

		if(param.equals("min"))
			minThread = value;
		else if(param.equals("max"))
			maxThread = value;
		else if(param.equals("rate"))
			changeRate = value;
		else if(param.equals("idle"))
			idleTime = value;
		else if(param.equals("queue"))
			maxWaitQueue = value;
		else if(param.equals("cur"))
			currThread = value;
		else
			return false;

		// Each setter runs only for a value above zero, while cur deletes all threads for any
		// value of zero or more; a value of 0 therefore changes nothing except through cur.
		Enumeration ctxGroups = manager.getContextGroups();
		while(ctxGroups.hasMoreElements()) {
			ContextGroup ctxGroup = (ContextGroup)ctxGroups.nextElement();
			ThreadPoolManager[] poolManager = ctxGroup.getThreadPoolManager(port);
			if(poolManager == null)
				continue;
			for(int i=0; i<poolManager.length; i++) {
				try {
					if(minThread > 0)
						poolManager[i].getThreadPoolDescriptor().setMinThreadNum("" + minThread);
					else if(maxThread > 0)
						poolManager[i].getThreadPoolDescriptor().setMaxThreadNum("" + maxThread);
					else if(changeRate > 0)
						poolManager[i].getThreadPoolDescriptor().setChangingRate("" + changeRate);
					else if(idleTime > 0)
						poolManager[i].getThreadPoolDescriptor().setMaxIdleTime("" + idleTime);
					else if(maxWaitQueue > 0)
						poolManager[i].getThreadPoolDescriptor().setMaxWaitQueue("" + maxWaitQueue);
					else if(currThread >= 0)
						poolManager[i].deleteAllThreads();
					// Applied after the change so the dvv clamp still holds.
					checkPool(poolManager[i].getThreadPoolDescriptor());
				} catch(Exception e) {
					// An exception stops the update mid-loop, leaving earlier pools already
					// changed.
					return false;
				}
			}
			// Returns after the first context group with pools for the port; later groups are not
			// updated. False means no group had the port.
			return true;
		}
		return false;
	}

	public String getEngineName(){
		// Returns the name fixed at construction.
		return containerName;
	}
}
