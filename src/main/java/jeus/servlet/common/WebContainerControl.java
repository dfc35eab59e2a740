/*
 * Remote control interface for a web container engine, extending EngineController. Every method
 * declares RemoteException, so callers must handle a failed remote call on each one. It covers
 * thread-state and config queries, config changes, command execution with integer codes,
 * statistics and context deployment.
 */
package jeus.servlet.common;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.management.j2ee.WebModule;
import jeus.security.base.Policy;
import jeus.server.EngineController;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;

public interface WebContainerControl extends EngineController {
    /**
     * Integer codes for the command argument.
     */
    public static final int SUSPEND = 0;
    public static final int RESUME = 1;
    public static final int RELOAD = 2;
    public static final int TERMINATE = 3;
    public static final int RESTART = 4;
    public static final int CLR_STAT = 5;
    public static final int UNDEPLOY = 6;
    public static final int THREAD_CONTROL = 10;
 
	//	Listener control commands
	public static final int SUSPEND_LISTENER = 6;
	public static final int RESUME_LISTENER = 7;

    /**
     * mode chooses the detail level and qualifiers narrow the targets. The Hashtable returned
     * holds the matching thread states.
     */
    public Hashtable getThreadState(int mode, Vector qualifiers) throws RemoteException;
    public WebContainerDescriptor getConfigInfo(int type, Hashtable qualifiers) throws RemoteException;
    /**
     * The type and qualifier arguments select which configuration values are changed.
     */
    public void setContainerConfig(int type, Hashtable qualifiers) throws RemoteException;
	public WebStaticInfo getStaticInfo() throws RemoteException;
    public Vector getContextGroupNames() throws RemoteException;
    public Vector getConnectorNames() throws RemoteException;
    /**
     * args carries any extra arguments for the command code. The boolean returned is the command's
     * result.
     */
    public boolean execCommand(int command, String [] args) throws RemoteException;

    // for servlet-module based deployment
    public TargetModuleID deployContext(String engineName, List targets, ContextDescriptor ctxDesc, Policy policy, ClassLoader commonParentClassLoader, WebModule servletModule) throws RemoteException;
    /**
     * Removes the named context from the engine and returns the ObjectName the removed context was
     * registered under.
     */
    public ObjectName undeployContext(String engineName, String contextName) throws RemoteException;

    /** The container's statistics; the F_STAT_* bits of flags choose the parts that are filled in. */
    public WebContainerInfo getContainerLog(int flags) throws RemoteException;

    // for the administration tools' runtime deployment of a context into a context group
    public boolean deployContext(String ctxGroupName, ContextDescriptor ctxDesc, WebAppDescriptor webAppDesc) throws RemoteException;
}
