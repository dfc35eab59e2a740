/*
 * Starts and stops one engine container as a lifecycle participant. doStart either boots a
 * container with the default name through DefaultEngineContainer or runs the given command as a
 * separate OS process, optionally sends it a secret key on its standard input and wraps it in a
 * VirtualTerminal. It then waits on an EngineSync and registers the container's JMX name with the
 * manager MBean. doStop gets the container's J2EEServerMBean proxy, runs a ContainerDownRunnable,
 * then unregisters the container and removes it from the ContainerManagerService. The terminal set
 * by doStart is shared by the stop, query and kill methods.
 */
package jeus.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.LoginUtil;
import jeus.server.enginecontainer.DefaultEngineContainer;
import jeus.server.lifecycle.LifeCycleSupport;
import jeus.server.service.ContainerManagerService;
import jeus.server.util.EngineSync;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;
import jeus.util.cnet.NetUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;

/**
 * Class <code>ManagedEngineContainer</code> provides the functions
 * that can mamage Engine Container of JEUS.
 * It can boot or shutdown EngineContainers.
 */
public class ManagedEngineContainer extends LifeCycleSupport {
	private final String containerName;
	/**
	 * Null until doStart assigns it and again after a successful stop; getAliveEngineList and
	 * getPID return empty results while it is null.
	 */
	private VirtualTerminal virtualTerminal = null;
	private ContainerManagerService containerManagerService = null;

	public ManagedEngineContainer(String containerName) {
		this.containerName = containerName;
	}

	/**
	 * Static, so process launches from all instances run one at a time.
	 */
	private static final Object processLock = new Object();

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.server");

	@Override
	protected void doStart(Object[] objs) throws Throwable {
		// objs[0] is the command line and objs[1] is the service that is kept for doStop.
		if (!(objs[0] instanceof String[])) {
			throw new JeusServerException("Error: first argument's type must be StringArray.");
		}

		if (!(objs[1] instanceof ContainerManagerService)) {
			throw new JeusServerException("Error: second argument's type must be ContainerManagerService.");
		}

		final String[] commandArray = (String[]) objs[0];
		containerManagerService = (ContainerManagerService) objs[1];

		Process containerProcess = null;
		OutputStream containerOS = null;

		EngineSync sync = new EngineSync(1); // somewhat, this is needless
		// (because there are always one
		// engine container.)
		try {
			if (StringUtil.isDefaultContainerName(containerName)) {
				// boot type에 따라 다음과 같은 다른 세션생성
				// This session is created based on boot type.
				virtualTerminal = DefaultEngineContainer.createContainer(containerName, commandArray, sync, containerManagerService);
			} else {
				if (logger.isLoggable(JeusMessage_Manager._128_LEVEL)) {
					// Builds a space-joined command line, with a trailing space, only when the log
					// level is enabled.
					String cmd = "";
					for (String command: commandArray) {
						cmd += command + " ";
					}
					logger.log(JeusMessage_Manager._128_LEVEL,JeusMessage_Manager._128, new Object[]{containerName, cmd});
				}

				Runtime runtime = Runtime.getRuntime();
				synchronized (processLock) {
					containerProcess = runtime.exec(commandArray);
				}

				// write secret key to container process.
				String secretKey = EncryptionUtil.getPasswordForSecretKey();
				// With no key, nothing is written and the stream stays null. Otherwise the frame
				// is a 4-byte marker word, then a 4-byte length, which is the key's character
				// count, then the key bytes.
				if (secretKey != null) {
					// 먼저 secret key length를 설정하고 길이만큼이 value값으로 들어가는 특정형식으로 유지한다.
					containerOS = containerProcess.getOutputStream();
					byte[] tmp = new byte[4];
					int secretKeyFlag = 0x20080310;
					NetUtil.writeInt(tmp, 0, secretKeyFlag);
					containerOS.write(tmp);
					tmp = new byte[4];
					NetUtil.writeInt(tmp, 0, secretKey.length());
					containerOS.write(tmp); // write length
					containerOS.write(secretKey.getBytes()); // write password value
					// Flushed so the child can read the key before the terminal starts.
					containerOS.flush();
				}

				virtualTerminal = new VirtualTerminal(containerName, containerProcess, sync, containerManagerService);

				virtualTerminal.start();
			}

			logger.log(JeusMessage_Manager._129_LEVEL,JeusMessage_Manager._129, containerName);

			// Blocks until the sync is released; an empty result list means no engine reported,
			// which is treated as a failed boot.
			sync.waiting();
			if (sync.getList().size() == 0) {
				throw new JeusServerException(JeusMessage_Manager._339, containerName);
			}

			// Registration happens only after a successful boot; a failure here also falls into
			// the catch, which tears down the running container.
			ObjectName containerObjectName = JMXUtility.makeJ2EEServerObjectName(VirtualDNS.LOCAL_VIRTUALNAME, containerName);
			JeusServer.getJeusManagerMBeanInstance().addChild(containerObjectName);
			logger.log(JeusMessage_Manager._149_LEVEL,JeusMessage_Manager._149, containerName);

		} catch (Throwable t) {
			// failed to boot engine container.
			sync.fail();
			// Clears the current thread's interrupt status before cleanup begins.
			Thread.interrupted();
			if (virtualTerminal != null) {
				virtualTerminal.down();
			}
			if (containerProcess != null) {
				if (containerOS != null) {
					try {
						containerOS.close();
					} catch (IOException e) {
						// ignore
					}
				}
				containerProcess.destroy();
			}

			// JeusServerException is rethrown as is; anything else is wrapped with the container
			// name.
			if (t instanceof JeusServerException) {
				throw (JeusServerException) t;
			} else {
				throw new JeusServerException(JeusMessage_Manager._130, containerName, t);
			}
		}
	}

	@Override
	protected void doStop(Object[] objs) throws Throwable {
		// objs[0] must be the manager MBean from which the container is later removed.
		if (!(objs[0] instanceof JEUSManagerMBean)) {
			throw new JeusServerException("Error: The argument is wrong. It needs " + "the object of JEUSManagerMBean as the first argument.");
		}
		JEUSManagerMBean jeusManagerMBean = (JEUSManagerMBean) objs[0];

		ObjectName containerOname = ContainerManagerService.getContainerObjectName(containerName);

		J2EEServerMBean controller;
		try {
			controller = JMXUtility.getProxy(MEJBUtility.getMEJBUtility(), containerOname, J2EEServerMBean.class, false);
		} catch (Throwable ex) {
			logger.log(JeusMessage_Manager._136_LEVEL, JeusMessage_Manager._136, containerName, ex);
			// A proxy failure escapes as an unchecked JeusRuntimeException, outside the
			// JeusServerException wrapping below.
			throw new JeusRuntimeException("Cannot get the MBean for container " + containerName, ex);
		}

		try {
			// a thread-booted container is stopped directly, others are awaited
			Runnable task = new ContainerManagerService.ContainerDownRunnable(controller, containerName, virtualTerminal);
			// BootThread is the in-process terminal, so the task runs on this thread; a
			// process-backed terminal runs it through waitForContainerDown.
			if (virtualTerminal instanceof DefaultEngineContainer.BootThread) {
				task.run();
			} else {
				virtualTerminal.waitForContainerDown(task);
			}

			// Cleanup runs only after the down task completes; if anything fails, virtualTerminal
			// stays set and the error is wrapped with message _572.
			jeusManagerMBean.removeChild(containerOname);
			virtualTerminal = null;

			containerManagerService.removeEngineContainer(containerName);

			logger.log(JeusMessage_Manager._141_LEVEL,JeusMessage_Manager._141, containerName);
		} catch (Throwable t) {
			throw new JeusServerException(JeusMessage_Manager._572, containerName, t);
		}
	}

	public String getContainerName() {
		return containerName;
	}

	/**
	 * Returns a new list each call, so callers cannot change the terminal's own list.
	 */
	public List<String> getAliveEngineList() {
		Vector<String> aliveEngineList = new Vector<String>();
		if (virtualTerminal != null) {
			aliveEngineList.addAll(virtualTerminal.getAliveEngineList());
		}
		return aliveEngineList;
	}

	/**
	 * -1 means no terminal is attached.
	 */
	public int getPID() {
		int pid = -1;
		if (virtualTerminal != null) {
			pid = virtualTerminal.getPID();
		}
		return pid;
	}

	/**
	 * Checks alive for the specified <code>ManagedEngineContainer</code>
	 */
	public void checkAlive() {
		// Logs in as the code subject for the JMX calls; the finally block logs out on every path.
		LoginUtil.loginCodeSubjectWithRuntimeException();

		J2EEServerMBean controller = null;
		MEJBUtility utility = null;
		try {
			utility = MEJBUtility.getMEJBUtility();
			// Finds the container by querying for its name rather than by building the name as
			// doStop does.
			ObjectName objectName = JMXUtility.queryJ2EEServer(utility, containerName);
			controller = JMXUtility.getProxy(utility, objectName, J2EEServerMBean.class, false);
			if (logger.isLoggable(JeusMessage_Manager._314_LEVEL)) {
				logger.log(JeusMessage_Manager._314_LEVEL,JeusMessage_Manager._314, containerName);
			}
			controller.checkAlive();
		} catch (Throwable t) {
			// Any failure, including one thrown by the remote checkAlive, reaches the caller
			// unchecked.
			throw new JeusRuntimeException(t);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	public void kill(boolean dumpThread) {
		try {
			virtualTerminal.kill(dumpThread);
		} catch (JeusServerException e) {
			// The checked exception is wrapped so kill declares no checked exceptions.
			throw new JeusRuntimeException(e);
		}
	}
}
