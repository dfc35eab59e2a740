/*
 * Keeps a registry of the applications on this server, keyed by id in insertion order, and drives
 * each through its states: distribute opens the file and creates the module, start and stop run
 * and halt it, undeploy removes it, redeploy undeploys, distributes again and restarts if it was
 * running. The map is guarded by synchronizing on it, while each entry's state is volatile and
 * changed outside the lock. Batch operations wrap a single-application action and run it per
 * description, inline or on the shared deploy pool, turning each exception into a failed result.
 */
package jeus.server.service.internal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.ApplicationAlreadyExistsException;
import jeus.deploy.ApplicationNotExistException;
import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.ServerDeploymentResult;
import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.server.JeusEnvironment;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.util.ServerUtil;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.ApplicationType;

/**
 * Deploys the applications of the domain on this server as the domain administration server
 * directs: distribute makes the application's modules (stopped) from its file, start and stop run
 * and halt them, undeploy removes them; each application is known by its id.
 */
public class ServerDeploymentService extends JEUSService implements ServerDeploymentServiceMBean, JeusLifeCycleService {
	private static final ServerDeploymentService instance = new ServerDeploymentService();

	/**
	 * One registry entry: the description it was distributed with, the module J2EEServer.deploy
	 * returned (null until distribution succeeds), and the current state. state is volatile
	 * because start, stop and redeploy write it without holding the map's lock while queries read
	 * it.
	 */
	private static class Deployed {
		ApplicationDeploymentDescription description;
		J2EEDeployedObject module;
		volatile ApplicationState state;
	}

	/**
	 * LinkedHashMap keeps distribution order, so snapshots, stopService and the information
	 * queries follow that order. Every access synchronizes on this map.
	 */
	private final Map<String, Deployed> applications = new LinkedHashMap<String, Deployed>();

	public static ServerDeploymentService getInstance() {
		return instance;
	}

	@Override
	public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
		// Registers the singleton whichever object receives the call, using this interface's
		// J2EE_TYPE and JEUS_TYPE.
		instance.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	@Override
	public String getJeusType() {
		return JEUS_TYPE;
	}

	@Override
	public String getServiceName() {
		return getClass().getSimpleName();
	}

	/**
	 * Nothing to set up: entries appear only through distribute.
	 */
	@Override
	public void startService() throws JeusException {
	}

	/** Undeploys every application. */
	@Override
	public void stopService() throws JeusException {
		// Works on a copy so undeploy runs without holding the lock. Each failure is logged and
		// the loop goes on; an entry still being distributed has no module yet, so its call throws
		// and is logged like any other. The map is cleared afterwards regardless.
		for (Deployed deployed : snapshot()) {
			try {
				deployed.module.undeploy(true);
			} catch (Exception e) {
				logger.log(java.util.logging.Level.WARNING, "failed to undeploy " + deployed.description.getApplicationId(), e);
			}
		}
		synchronized (applications) {
			applications.clear();
		}
	}

	@Override
	public boolean isStartOnBoot() {
		// Always reported as starting on boot; setStartOnBoot ignores its argument.
		return true;
	}

	@Override
	public void setStartOnBoot(boolean start) {
	}

	/**
	 * Copies the values under the lock so callers can iterate while other threads add or remove
	 * entries.
	 */
	private List<Deployed> snapshot() {
		synchronized (applications) {
			return new ArrayList<Deployed>(applications.values());
		}
	}

	/**
	 * Shared lookup of start, stop and undeploy; an id not in the map, including one removed by a
	 * failed distribute, fails with ApplicationNotExistException.
	 */
	private Deployed get(String applicationId) throws ApplicationNotExistException {
		synchronized (applications) {
			Deployed deployed = applications.get(applicationId);
			if (deployed == null)
				throw new ApplicationNotExistException("the application " + applicationId + " is not deployed on this server");
			return deployed;
		}
	}

	// ---- one application

	/** The file of the application on this server: its path here, else where the DAS keeps it. */
	private static File applicationFile(ApplicationDeploymentDescription description) {
		// The server-local path wins when set, otherwise the DAS path is used. With a current
		// domain the path goes through ServerUtil.getDasDependentPath; without one it is taken as
		// given.
		String path = description.getApplicationPath() != null ? description.getApplicationPath() : description.getDASApplicationPath();
		return new File(JeusEnvironment.currentDomain() == null ? path : ServerUtil.getDasDependentPath(path));
	}

	private ServerDeploymentResult distribute(ApplicationDeploymentDescription description) throws Exception {
		String id = description.getApplicationId();
		Deployed deployed = new Deployed();
		deployed.description = description;
		// The entry goes into the map, marked DISTRIBUTING, before any file work, so a second
		// distribute of the same id fails at once even while the first is still running.
		deployed.state = ApplicationState.DISTRIBUTING;
		synchronized (applications) {
			if (applications.containsKey(id))
				throw new ApplicationAlreadyExistsException("the application " + id + " is deployed already");
			applications.put(id, deployed);
		}
		try {
			File file = applicationFile(description);
			if (!file.exists())
				throw new ApplicationNotExistException("the file " + file + " of the application " + id + " does not exist");
			// The type comes from the description when it names one; otherwise the archive is
			// opened to detect it.
			ModuleType moduleType = description.getApplicationType() != null ? description.getApplicationType().getModuleType()
					: JeusDeploymentManager.getModuleType(jeus.deploy.archivist.FileArchiveFactory.openArchiveStatic(file));
			ApplicationType appType = JeusDeploymentManager.fillApplicationDDFromModuleType(moduleType, file.getAbsolutePath(), null, null);
			// The name inside the generated descriptor is set to the id, so the module carries the
			// same id as its registry entry.
			JeusDeploymentManager.setApplicationName(appType, id);
			deployed.module = J2EEServer.deploy(appType, file, JeusEnvironment.currentServerContext().getRuntimeObjectName());
			// Only after J2EEServer.deploy returns does the entry become DISTRIBUTED, and the
			// description gets the same state.
			deployed.state = ApplicationState.DISTRIBUTED;
			description.setApplicationState(deployed.state);
			ServerDeploymentResult result = new ServerDeploymentResult(id);
			result.setSuccessful(true);
			result.setApplicationName(id);
			result.setApplicationType(JeusModuleType.getJeusModuleType(moduleType));
			result.setTargetModuleID(deployed.module.getTargetModuleID());
			return result;
		} catch (Exception e) {
			synchronized (applications) {
				applications.remove(id);
			}
			throw e;
		}
	}

	public void start(ApplicationDeploymentDescription description) throws Exception {
		Deployed deployed = get(description.getApplicationId());
		// STARTING while the module starts; on failure the state returns to DISTRIBUTED and the
		// exception goes to the caller.
		deployed.state = ApplicationState.STARTING;
		try {
			deployed.module.start();
			deployed.state = ApplicationState.RUNNING;
		} catch (Exception e) {
			deployed.state = ApplicationState.DISTRIBUTED;
			throw e;
		}
	}

	public void stop(ApplicationDeploymentDescription description) throws Exception {
		Deployed deployed = get(description.getApplicationId());
		deployed.state = ApplicationState.STOPPING;
		try {
			deployed.module.stop();
		} finally {
			deployed.state = ApplicationState.DISTRIBUTED;
		}
	}

	private void undeploy(ApplicationDeploymentDescription description) throws Exception {
		Deployed deployed = get(description.getApplicationId());
		deployed.state = ApplicationState.UNDISTRIBUTING;
		try {
			deployed.module.undeploy(true);
		} finally {
			synchronized (applications) {
				applications.remove(description.getApplicationId());
			}
		}
	}

	public void redeploy(ApplicationDeploymentDescription description) throws Exception {
		// An application RUNNING beforehand is undeployed, distributed again with a new module and
		// started; one that was DISTRIBUTED ends DISTRIBUTED. The same description is reused, so
		// its current paths decide which file is read. If distribute fails, the application is
		// left undeployed.
		boolean running = getApplicationState(description.getApplicationId()) == ApplicationState.RUNNING;
		undeploy(description);
		distribute(description);
		if (running)
			start(description);
	}

	// ---- several applications

	private interface Action {
		/**
		 * One operation on one application; each batch method supplies its body.
		 */
		ServerDeploymentResult run(ApplicationDeploymentDescription description) throws Exception;
	}

	/** Runs the action for each application, one after another or all at once; a failure is its result. */
	private List<ServerDeploymentResult> each(Map<String, ApplicationDeploymentDescription> descriptions, boolean concurrently,
			final Action action) {
		// Sequential runs add each result as it finishes; concurrent runs submit every task to
		// AbstractDeployer.deployPool first, then wait on the futures in submission order. Either
		// way the results follow the order of descriptions.values().
		List<ServerDeploymentResult> results = new ArrayList<ServerDeploymentResult>();
		List<Future<ServerDeploymentResult>> futures = new ArrayList<Future<ServerDeploymentResult>>();
		for (final ApplicationDeploymentDescription description : descriptions.values()) {
			Callable<ServerDeploymentResult> task = new Callable<ServerDeploymentResult>() {
				public ServerDeploymentResult call() {
					try {
						return action.run(description);
					} catch (Exception e) {
						ServerDeploymentResult result = new ServerDeploymentResult(description.getApplicationId());
						result.setSuccessful(false);
						result.setException(e);
						return result;
					}
				}
			};
			if (concurrently) {
				futures.add(AbstractDeployer.deployPool.submit(task));
			} else {
				try {
					results.add(task.call());
				} catch (Exception e) {
					// Callable.call declares Exception, hence this catch; the task already turns
					// the action's exceptions into results.
					throw new IllegalStateException(e);
				}
			}
		}
		for (Future<ServerDeploymentResult> future : futures) {
			try {
				results.add(future.get());
			} catch (Exception e) {
				// future.get can throw InterruptedException, or ExecutionException for an Error
				// inside the task; either surfaces as IllegalStateException and no results are
				// returned.
				throw new IllegalStateException(e);
			}
		}
		return results;
	}

	/**
	 * For the start, stop and undeploy batches, whose single forms return nothing; the result
	 * holds only the id and the success flag.
	 */
	private static ServerDeploymentResult success(ApplicationDeploymentDescription description) {
		ServerDeploymentResult result = new ServerDeploymentResult(description.getApplicationId());
		result.setSuccessful(true);
		return result;
	}

	public List<ServerDeploymentResult> distribute(Map<String, ApplicationDeploymentDescription> descriptions, boolean concurrently) {
		return each(descriptions, concurrently, new Action() {
			public ServerDeploymentResult run(ApplicationDeploymentDescription description) throws Exception {
				return distribute(description);
			}
		});
	}

	public List<ServerDeploymentResult> start(Map<String, ApplicationDeploymentDescription> descriptions, boolean concurrently) {
		return each(descriptions, concurrently, new Action() {
			public ServerDeploymentResult run(ApplicationDeploymentDescription description) throws Exception {
				start(description);
				return success(description);
			}
		});
	}

	public List<ServerDeploymentResult> stop(Map<String, ApplicationDeploymentDescription> descriptions, boolean concurrently) {
		return each(descriptions, concurrently, new Action() {
			public ServerDeploymentResult run(ApplicationDeploymentDescription description) throws Exception {
				stop(description);
				return success(description);
			}
		});
	}

	public List<ServerDeploymentResult> undeploy(Map<String, ApplicationDeploymentDescription> descriptions, boolean concurrently) {
		return each(descriptions, concurrently, new Action() {
			public ServerDeploymentResult run(ApplicationDeploymentDescription description) throws Exception {
				undeploy(description);
				return success(description);
			}
		});
	}

	// ---- state

	/** The state of the application on this server, or null if it is not deployed here. */
	public ApplicationState getApplicationState(String applicationId) {
		synchronized (applications) {
			Deployed deployed = applications.get(applicationId);
			// Read under the lock, but start and stop change it without the lock, so it can be a
			// passing STARTING or STOPPING.
			return deployed == null ? null : deployed.state;
		}
	}

	public Collection<DeployedApplicationInformation> getApplicationInformations(ApplicationDeploymentDescription description) {
		List<DeployedApplicationInformation> infos = new ArrayList<DeployedApplicationInformation>();
		for (Deployed deployed : snapshot()) {
			// A null description, or one without an id, matches every entry; otherwise only the
			// entry with that id, giving at most one result.
			if (description == null || description.getApplicationId() == null
					|| description.getApplicationId().equals(deployed.description.getApplicationId()))
				infos.add(new DeployedApplicationInformation(deployed.description, deployed.state));
		}
		return infos;
	}

	private Collection<TargetModuleID> modules(JeusModuleType type, Boolean running) {
		List<TargetModuleID> ids = new ArrayList<TargetModuleID>();
		for (Deployed deployed : snapshot()) {
			JeusModuleType deployedType = deployed.description.getApplicationType();
			// A null requested type or an entry without a type passes. For running, null means no
			// state filter, TRUE keeps only RUNNING, and FALSE keeps every other state, such as
			// DISTRIBUTED or STARTING.
			if (type != null && deployedType != null && type != deployedType)
				continue;
			if (running != null && running.booleanValue() != (deployed.state == ApplicationState.RUNNING))
				continue;
			J2EEDeployedObject module = deployed.module;
			// An entry still distributing has no module yet and is skipped.
			if (module == null)
				continue;
			ids.add(module.getTargetModuleID());
		}
		return ids;
	}

	public Collection<TargetModuleID> getAvailableModules(JeusModuleType moduleType) {
		// The three public queries differ only in the running filter passed: null, FALSE or TRUE.
		return modules(moduleType, null);
	}

	public Collection<TargetModuleID> getNonRunningModules(JeusModuleType moduleType) {
		return modules(moduleType, Boolean.FALSE);
	}

	public Collection<TargetModuleID> getRunningModules(JeusModuleType moduleType) {
		return modules(moduleType, Boolean.TRUE);
	}
}
