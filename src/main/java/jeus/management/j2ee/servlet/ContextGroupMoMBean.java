/*
 * Declares the management interface of a context group: queries for its web modules, listeners,
 * session container, deploy records and descriptor, and operations that suspend, resume, reload,
 * restart, terminate or clear statistics for the whole group, one context, or a WebtoB listener,
 * most of them reporting success as a boolean.
 */
package jeus.management.j2ee.servlet;

import javax.management.ObjectName;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StateManageable;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;

public interface ContextGroupMoMBean extends J2EEManagedObjectMBean, StateManageable {

    public String[] getWebModules() throws Exception;

    public String[] getWebListeners() throws Exception;

    //The registered session container child, or null if there is none.
    public ObjectName getSessionContainer() throws Exception;

    public boolean suspendContextGroup();

    public boolean resumeContextGroup();

    public boolean clearStatContextGroup();

    public boolean reload();

    public boolean reloadContext(String contextName);

    public boolean suspendContext(String contextName);

    public boolean resumeContext(String contextName);

    public boolean terminateContext(String contextName);

    public boolean clearStatContext(String contextName);

    public boolean restartContext(String contextName);

    public boolean suspendWebtobListener(String listenerId);

    public boolean resumeWebtobListener(String listenerId);

    public ObjectName getListenerByName(String listenerId);

    public ObjectName getContextByName(String contextName);

    public void setSessionTimeout(String timeout);

    public String getSessionTimeout();

    /**
     * The second argument is a server index given as text; in ContextGroupMo an unparsable or
     * negative value skips failback but still returns true.
     */
    public boolean webtobFailback(String listenerId, String webtobFailback);

    public WebModuleDeployInfo[] getDeployObjects();

    public WebModuleDeployInfo getDeployObject(String ctxName);

    /**
     * True when at least one deploy record is marked as runtime-deployed.
     */
    public boolean isExistRuntimeDeplyModule();

    /** Whether the group uses the session container the engine shares among its groups. */
    public boolean isEngineWideSharedSession();

    public ContextGroupDescriptor getContextGroupDescriptor();
}
