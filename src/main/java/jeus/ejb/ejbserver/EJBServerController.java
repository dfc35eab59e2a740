/*
 * Remote interface through which an EJB engine's modules are deployed, reloaded, suspended,
 * resumed and undeployed, and through which its state is read. Every method may throw
 * RemoteException. Module operations also declare EJBServerException for failures inside the
 * engine.
 */
package jeus.ejb.ejbserver;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;

import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.ejb.ejbserver.containerinfo.EJBInfo;
import jeus.server.EngineController;
import jeus.tool.common.StatusMonitorValue;

/**
 * The remote control of an EJB engine, bound in JNDI under the engine name: deploying, reloading,
 * suspending and undeploying modules, compiling, and reading the engine's state.
 */
public interface EJBServerController extends EngineController {
    /**
     * A call that returns without RemoteException shows the engine can be reached.
     */
    void checkAlive() throws RemoteException;

    String compile(String args) throws RemoteException, EJBServerException;

    /**
     * The overloads differ in whether the module is given by name or as an already built
     * descriptor.
     */
    void deploy(String moduleName, boolean fastDeploy, boolean permanent) throws RemoteException, EJBServerException;

    void deploy(EJBModDescriptor moduleD, boolean fastDeploy, boolean permanent) throws RemoteException, EJBServerException;

    /**
     * Deploys a module that belongs to a named application rather than a standalone one.
     */
    void deployInEAR(String applicationName, String moduleName, boolean fastDeploy) throws RemoteException, EJBServerException;

    /**
     * Returns an array of lists rather than a single list.
     */
    ArrayList[] getBeanList(String moduleName) throws RemoteException, EJBServerException;

    EJBInfo getEJBInfo() throws RemoteException;

    Vector getModuleList() throws RemoteException, EJBServerException;

    StatusMonitorValue getStatus() throws RemoteException;

    /**
     * Like deploy, takes either a module name or a descriptor.
     */
    void reload(String moduleName, boolean fastDeploy) throws RemoteException, EJBServerException;

    void reload(EJBModDescriptor moduleD, boolean fastDeploy) throws RemoteException, EJBServerException;

    void resume(String moduleName) throws RemoteException, EJBServerException;

    void suspend(String moduleName) throws RemoteException, EJBServerException;

    void undeploy(String moduleName, boolean permanent) throws RemoteException, EJBServerException;

    void updateThreshold() throws RemoteException;
}
