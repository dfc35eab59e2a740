package jeus.ejb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jeus.ejb.ejbserver.ActiveManager;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.timer.EJBTimerExecutor;
import jeus.xml.binding.jeusDD.EjbEngineType;

/**
 * The EJB engine of a server: its settings, the modules being deployed, deployed and retiring
 * (replaced by a redeployment and finishing their calls), the active manager that watches its
 * threads and the executor of its timers. The engine a server creates first is its default
 * engine.
 */
public class EJBEngine {
    /** A module the engine deploys: its id and the containers of its beans by bean name. */
    public interface DeployedModule {
        String getModuleId();

        Map getBeanContainerList();
    }

    private static volatile EJBEngine defaultEngine;

    private final String name;
    private EjbEngineType descriptor;
    private ActiveManager activeManager;
    private EJBTimerExecutor timerExecutor;
    private volatile boolean running;
    private final List deployingModules = new ArrayList();
    private final List deployedModules = new ArrayList();
    private final List retiringModules = new ArrayList();

    public EJBEngine(String name, EjbEngineType descriptor) {
        this.name = name;
        this.descriptor = descriptor;
        synchronized (EJBEngine.class) {
            if (defaultEngine == null)
                defaultEngine = this;
        }
    }

    public static EJBEngine getDefaultEngine() {
        return defaultEngine;
    }

    public String getName() {
        return name;
    }

    public EjbEngineType getEjbEngineDescriptor() {
        return descriptor;
    }

    public ActiveManager getActiveManager() {
        return activeManager;
    }

    public void setActiveManager(ActiveManager activeManager) {
        this.activeManager = activeManager;
    }

    public EJBTimerExecutor getTimerExecutor() {
        return timerExecutor;
    }

    public void setTimerExecutor(EJBTimerExecutor timerExecutor) {
        this.timerExecutor = timerExecutor;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts the engine; with a timer service in its settings and a domain, the executor of the
     * EJB timers is made and started first.
     */
    public void start() throws EJBServerException {
        // the executor keeps its timers by the domain's configuration: an engine container, which
        // has no domain, delivers the timeouts of its beans through the EJB server's timer container
        if (timerExecutor == null && descriptor != null && descriptor.isSetTimerService()
                && jeus.server.JeusEnvironment.currentDomain() != null) {
            EJBTimerExecutor executor = new EJBTimerExecutor();
            executor.init(descriptor.getTimerService());
            timerExecutor = executor;
        }
        running = true;
    }

    /** Stops the engine; it is no longer the default engine. */
    public void stop() {
        running = false;
        if (timerExecutor != null) {
            timerExecutor.shutdown();
            timerExecutor = null;
        }
        synchronized (EJBEngine.class) {
            if (defaultEngine == this)
                defaultEngine = null;
        }
    }

    /** Whether user (application) log records go to the engine's user log. */
    public boolean isUserLoggingOn() {
        return descriptor != null && descriptor.isEnableUserNotify();
    }

    /** The period (ms) of the engine's passivation and monitoring, changed at run time. */
    public void updateResolution(long resolution) {
        if (descriptor != null)
            descriptor.setResolution(resolution);
    }

    public void addDeployingModule(Object module) {
        synchronized (deployingModules) {
            deployingModules.add(module);
        }
    }

    public void removeDeployingModule(Object module) {
        synchronized (deployingModules) {
            deployingModules.remove(module);
        }
    }

    public void addDeployedModule(Object module) {
        synchronized (deployedModules) {
            deployedModules.add(module);
        }
    }

    public void removeDeployedModule(Object module) {
        synchronized (deployedModules) {
            deployedModules.remove(module);
        }
    }

    public void addRetiringModule(Object module) {
        synchronized (retiringModules) {
            retiringModules.add(module);
        }
    }

    public void removeRetiringModule(Object module) {
        synchronized (retiringModules) {
            retiringModules.remove(module);
        }
    }

    /** The modules being deployed and the deployed ones. */
    public List getAllModules() {
        List all = new ArrayList();
        synchronized (deployingModules) {
            all.addAll(deployingModules);
        }
        synchronized (deployedModules) {
            for (Iterator i = deployedModules.iterator(); i.hasNext();) {
                Object m = i.next();
                if (!all.contains(m))
                    all.add(m);
            }
        }
        return all;
    }

    public List getDeployedModules() {
        synchronized (deployedModules) {
            return new ArrayList(deployedModules);
        }
    }

    /** The container of a bean of a deployed module of the default engine, or null. */
    public static BeanContainer getContainer(String moduleId, String beanName) {
        EJBEngine engine = defaultEngine;
        if (engine == null)
            return null;
        for (Iterator i = engine.getDeployedModules().iterator(); i.hasNext();) {
            Object module = i.next();
            if (module instanceof DeployedModule && moduleId.equals(((DeployedModule) module).getModuleId())) {
                Map containers = ((DeployedModule) module).getBeanContainerList();
                return (BeanContainer) containers.get(beanName);
            }
        }
        return null;
    }
}
