/*
 * Holds the state of one server-side deployment on top of the client-side context: the deployer
 * that drives it, free-form keyed data, the EJB descriptors, the security domain, and the flags
 * and status used during graceful redeployment. Contexts sit on a per-thread stack, and
 * pushContext and popContext also push and pop the same object on the inherited client-side stack,
 * so ClientSideCurrentContext returns it while it is on top. Pushes and pops must be paired on the
 * same thread. Application and module names are read from the AbstractDeployer field rather than
 * from the module held by the superclass.
 */
package jeus.management.j2ee;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.EARDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.util.ArrayListStack;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;

/**
 * This class is a holder class for some information for deployment context.
 */

public class DeploymentContext extends ClientSideDeploymentContext{
    public void setUndeploymentByUserRequest(boolean b) {
    	isUndeploymentByUserRequest = b;
    }
    
    public boolean isUndeploymentByUserRequest() {
    	return isUndeploymentByUserRequest;
    }
    
    /**
     * Reads only this class's stack. It returns null when the thread never pushed a context or has
     * popped them all, because the EmptyStackException from peek is swallowed.
     */
    public static DeploymentContext currentContext() {
        ArrayListStack stack = context.get();
        if (stack == null) {
            return null;
        }
        try {
            return (DeploymentContext)stack.peek();
        } catch (EmptyStackException ex) {
            return null;
        }
    }
    
    /**
     * The thread's stack is created on its first push. The second push keeps the client-side stack
     * in step; without it, client-side lookups during this deployment would see an outer context
     * or none.
     */
    public static void pushContext(DeploymentContext dc) {
        ArrayListStack stack = context.get();
        if (stack == null) {
            stack = new ArrayListStack();
            context.set(stack);
        }
        stack.push(dc);
        
        ClientSidePushContext(dc);
    }
    
    /**
     * Each stack is popped on its own, and an absent or empty stack is ignored on both, so an
     * extra pop does not throw.
     */
    public static void popContext() {
        ArrayListStack stack = context.get();
        if (stack == null) {
            return;
        }

        try {
            stack.pop();
        } catch (EmptyStackException ex) {
            // ignore
        }
        
        ClientSidePopContext();
    }
    
    /**
     * The same deployer goes to the superclass as its ExecutionModule and into the narrower typed
     * field used by the deployer getters below.
     */
    public DeploymentContext(AbstractDeployer deployer) {
        super(deployer);
        this.deployer = deployer;
    }
    
    /**
     * An EARDeployer is returned as is, and a ModuleDeployer yields whatever enclosing EARDeployer
     * it reports. Any other deployer, or a null one (instanceof is false on null), gives null.
     */
    public EARDeployer getEARDeployer() {
        if (deployer instanceof EARDeployer) {
            return (EARDeployer) deployer;
        } else if (deployer instanceof ModuleDeployer) {
            return ((ModuleDeployer) deployer).getEARDeployer();
        }
        return null;
    }
    
    /**
     * Null when the deployer is not a ModuleDeployer, for example when this context belongs to a
     * whole EAR.
     */
    public ModuleDeployer getModuleDeployer() {
        if (deployer instanceof ModuleDeployer) {
            return (ModuleDeployer) deployer;
        }
        return null;
    }
    
    /**
     * A plain HashMap shared by everything holding this context. A second put under the same key
     * replaces the first value.
     */
    public void setContextData(String key, Object value) {
    	contextData.put(key, value);
    }
    
    public Object getContextData(String key) {
    	return contextData.get(key);
    }
    
    public Object removeContextData(String key) {
        return contextData.remove(key);
    }
    
    @Override
	public String getApplicationName() {
        if(deployer == null)
        	return null;
        
        return deployer.getApplicationName();
    }
    
    /**
     * Only a ModuleDeployer yields a module name. For any other deployer this returns null, so the
     * inherited getDataSourceIdPrefix builds "app#null" for an application named "app".
     */
    @Override
	public String getModuleName() {
        if(deployer instanceof ModuleDeployer) {
        	return deployer.getModuleName();
        }
        return null;
    }

    public boolean isCompileOnlyMode() {
        return this.compileOnlyMode;
    }
    
    public void setCompileOnlyMode(boolean compileOnlyMode) {
        this.compileOnlyMode = compileOnlyMode;
    }
    
    /**
     * Unlike the name getters there is no null check, so this requires a non-null deployer.
     */
    public boolean isKeepGenerated() {
        return deployer.isKeepGenerated();
    }
    
    /**
     * Returns the client view home.
     * 
     * @return the client view deploy info for this deployment context
     */
    public FileArchive getClientViewHome() {
        return clientViewHome;
    }

    /**
     * Sets this deployment context's client view deploy info.
     * 
     * @param clientViewHome the client view deploy info for this deployment context
     */
    public void setClientViewHome(FileArchive clientViewHome) {
        this.clientViewHome = clientViewHome;
    }

    public EjbJarType getEjbJar() {
        return ejbJar;
    }

    public void setEjbJar(EjbJarType ejbJar) {
        this.ejbJar = ejbJar;
    }

    public JeusEjbDdType getJeusEjbDD() {
        return jeusEjbDd;
    }

    public void setJeusEjbDd(JeusEjbDdType jeusEjbDd) {
        this.jeusEjbDd = jeusEjbDd;
    }

    public String getSecurityDomainName() {
        return securityDomainName;
    }
    
    public void setSecurityDomainName(String securityDomainName) {
        this.securityDomainName = securityDomainName;
    }

	public boolean isPersistent() {
		return isPersistent;
	}

	public void setPersistent(boolean isPersistent) {
		this.isPersistent = isPersistent;
	}
	
	public boolean isApplicationChanged() {
		return isApplicationChanged;
	}

	public void setApplicationChanged(boolean b) {
		isApplicationChanged = b;
	}

	public void setGracefulRedeploymentStatus(GRACEFUL_REDEPLOYMENT_STATUS status) {
		gracefulRedeploymentStatus = status;
	}
	
	public GRACEFUL_REDEPLOYMENT_STATUS getGracefulRedeploymentStatus() {
		return gracefulRedeploymentStatus;
	}
	
	public boolean isGracefulRedeploymentProgressing() {
		return GRACEFUL_REDEPLOYMENT_STATUS.REDEPLOY_PROGRESSING == gracefulRedeploymentStatus;
	}
	
	/**
	 * NONE and OLD_UNDEPLOYMENT_NEW both count as normal. Only the three listed statuses make an
	 * undeployment part of a redeployment.
	 */
	public boolean isNormalUndeployment() {
		return (GRACEFUL_REDEPLOYMENT_STATUS.ROLLBACK_TO_OLD != gracefulRedeploymentStatus &&
				GRACEFUL_REDEPLOYMENT_STATUS.OLD_UNDEPLOYMENT != gracefulRedeploymentStatus &&
				GRACEFUL_REDEPLOYMENT_STATUS.REDEPLOY_PROGRESSING != gracefulRedeploymentStatus);
	}
	
	public boolean isUndeployingWhileRedeploying() {
		return isUndeployingWhileRedeploying;
	}
	
	public void setUndeployingWhileRedeploying(boolean undeployingWhileRedeploying) {
		this.isUndeployingWhileRedeploying = undeployingWhileRedeploying;
	}
	
    /**
     * Per-thread stack of deployment contexts; for nested deployments,
     * it is useful to keep the deployment context.
     */
    protected static ThreadLocal<ArrayListStack> context = new ThreadLocal<ArrayListStack>();
    /**
     * Same reference as the superclass's deployerInterface, kept with its AbstractDeployer type.
     */
    protected AbstractDeployer deployer;
    protected Map<String, Object> contextData = new HashMap<String, Object>();
    protected boolean compileOnlyMode;
    protected FileArchive clientViewHome;
    protected EjbJarType ejbJar;
    protected JeusEjbDdType jeusEjbDd;
    protected String securityDomainName;
    private boolean isPersistent;
    private boolean isApplicationChanged;
    private boolean isUndeploymentByUserRequest;
    /**
     * A fresh context starts at NONE, so isNormalUndeployment is true until a status is set.
     */
    private GRACEFUL_REDEPLOYMENT_STATUS gracefulRedeploymentStatus = GRACEFUL_REDEPLOYMENT_STATUS.NONE;
    private boolean isUndeployingWhileRedeploying;
    
    /**
     * isGracefulRedeploymentProgressing and isNormalUndeployment compare the current status
     * against these values.
     */
    public enum GRACEFUL_REDEPLOYMENT_STATUS {
    	/**
    	 * This value means normal undeployment.
    	 */
    	NONE,
    	
    	/**
    	 * At the beginning of redeployment, the state of old version is instructed by this value.
    	 */
    	OLD_UNDEPLOYMENT,
    	
    	/**
    	 * At the beginning of redeployment, the state of new version is instructed by this value.
    	 */
    	OLD_UNDEPLOYMENT_NEW,
    	
    	/**
    	 * Rollback old version. In this case, the state of old version is instructed by this value.
    	 */
    	ROLLBACK_TO_OLD,
    	
    	/**
    	 * In redeployment, the state of new version is instructed by this value.
    	 */
    	REDEPLOY_PROGRESSING;
    }
}
