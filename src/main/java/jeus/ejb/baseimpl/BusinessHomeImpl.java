/*
 * Acts as the home for a session bean's business interfaces. It creates new business objects, or
 * looks up existing stateful ones, through the SessionContainer and returns a client proxy for a
 * named interface. Remote callers reach it through invoke, which dispatches on the method
 * signature to create, findByInstanceKey or ping, and each of these starts with a container status
 * check. export builds one RemoteInvokerServer and wraps its stub in a
 * RemoteBusinessHomeClientHandler, adding same-JVM, cluster and graceful-redeployment support as
 * configured. unexport undoes the export and the same-JVM registration.
 */
package jeus.ejb.baseimpl;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.NoSuchEJBException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.application.CompareModuleNameHelper;
import jeus.ejb.EJBLoggers;
import jeus.ejb.bean.rmi.HomeStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.BusinessObjectFactory;
import jeus.ejb.client.RemoteBusinessHomeClientHandler;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.server.JeusEnvironment;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB8;

public class BusinessHomeImpl implements BusinessHome, RemoteInvokerHandler {
	protected static JeusLogger logger = EJBLoggers.logger;
	protected boolean remote;
	protected SessionContainer container; 
	protected String jndiName;
	protected RemoteInvokerServer remoteInvoker;
	protected RemoteBusinessHomeClientHandler handler;
	protected boolean isExported;
	private String ejbId;
	
	public BusinessHomeImpl(SessionContainer ds, boolean isRemote, String jndiName) {
		container = ds;
		this.remote = isRemote;
		this.jndiName = jndiName;
		this.ejbId = ds.getEJBId();
	}
	
	public String getJndiName () {
		return jndiName;
	}
	
	/**
	 * Throws unless calls are allowed. While the application is not running, only a retiring
	 * application called from within the same application passes; anything else gets an
	 * EJBException. Then, if the container is not running, a suspended container still admits
	 * same-application callers. Suspended with another caller, undeployed, or any other state each
	 * throw NoSuchEJBException with a distinct message.
	 */
	private void checkContainerStatus() {
		if(container.isEJBApplicationNotRunning()) {
			if (container.isEJBApplicationRetiring() && isSameApplicationName()) {
				// passable condition
			} else {
				// throws EJBException

				if (logger.isLoggable(JeusMessage_EJB12._9200_LEVEL)) {
					logger.log(JeusMessage_EJB12._9200_LEVEL, JeusMessage_EJB12._9200, new Object[]{container.getModuleId(), container.getModuleDeployer().getState()});
				}

				throw new EJBException("The EJB object is not ready.");
			}
		}
		if(!this.container.isRunning()) {
			if(this.container.isSuspended()) {
				if ( isSameApplicationName() ) {
					return;
				}
				// throws NoSuchEJBException
				throw new NoSuchEJBException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8144, ejbId));
			}
			else if(this.container.isUndeployed()) {
				// throws NoSuchEJBException
				throw new NoSuchEJBException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8145, ejbId));
			}
			else {  
				// throws NoSuchEJBException
				throw new NoSuchEJBException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8146, ejbId));
			}
		}
	}

	/**
	 * The callee's module id is cut at the first '#' only when that character is past index 0. For
	 * example, "app#ejb.jar" becomes "app" and matches a caller named "app", while "#x" stays
	 * whole.
	 */
	private boolean isSameApplicationName () {
		String applicationNameOfCaller = CompareModuleNameHelper.getModuleName();
		String applicationNameOfCallee = container.getModuleId();

		if ( applicationNameOfCallee.indexOf("#") > 0 ) {
			applicationNameOfCallee = applicationNameOfCallee.substring(0, applicationNameOfCallee.indexOf("#"));

			if ( applicationNameOfCallee.equals(applicationNameOfCaller) ) {
				return true;
			}
		} else {
			if ( applicationNameOfCallee.equals(applicationNameOfCaller) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only the signature selects the method. args must hold one String (interface name) for create
	 * and two (interface name, session id) for findByInstanceKey. An unknown signature throws
	 * RuntimeException.
	 */
	public Object invoke(String interfaze, String signature, Object[] args) throws Exception {
		//We don't use interfaze variable.
		if( signature.equals(RemoteBusinessHomeClientHandler.createMethodSig) ) {
			return create((String)args[0]);
		}
		else if( signature.equals(RemoteBusinessHomeClientHandler.findByInstanceKeyMethodSig) ) {
			return findByInstanceKey((String)args[0], (String)args[1]);
		}
		else if( signature.equals(RemoteBusinessHomeClientHandler.pingMethodSig) ) {
			ping();
			return null;
		}
		else {
			throw new RuntimeException("Invalid call: there is no such method." + signature);
		}
	}
	
	public Object create(String interfaceName) {
		checkContainerStatus();
		
		try {
			this.container.increaseRequestCount();
			// The check is repeated after the request is counted, so a state change since the
			// first check is still caught. The finally decrements on every exit, including when
			// this second check throws.
			checkContainerStatus();
			try {
				// Failures are logged. An EJBException is rethrown as is, and any other exception
				// is wrapped in a new EJBException.
				BusinessObjectHandler handler = (BusinessObjectHandler) this.container.createObject(EJBIfObjectType.BUSINESSOBJECT, null, null);
				Object clientProxy = handler.getClientProxy(interfaceName);
				return clientProxy;
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_EJB8._5210_LEVEL)) {
					logger.log(JeusMessage_EJB8._5210_LEVEL, JeusMessage_EJB8._5210, ex);
				}
				if (ex instanceof EJBException) {
					throw (EJBException) ex;
				}
				throw new EJBException("Creating a new business object failed.", ex);
			}
		} finally {
			this.container.decreaseRequestCount();
		}
	}
	
	public Object findByInstanceKey(String interfaze, String sessionID) {
		checkContainerStatus();
		try {
			this.container.increaseRequestCount();
			checkContainerStatus();
			try {
				// The cast to StatefulSessionContainer means a stateless container raises
				// ClassCastException here. The catch below wraps it in an EJBException.
				BusinessObjectHandler handler = (BusinessObjectHandler)((StatefulSessionContainer) this.container).findByInstanceKey(EJBIfObjectType.BUSINESSOBJECT, sessionID);
				Object clientProxy = handler.getClientProxy(interfaze);
				return clientProxy;
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_EJB8._5211_LEVEL)) {
					logger.log(JeusMessage_EJB8._5211_LEVEL, JeusMessage_EJB8._5211, ex);
				}
				if (ex instanceof EJBException) {
					throw (EJBException) ex;
				}
				throw new EJBException("Finding the business object failed.", ex);
			}
		} finally {
			this.container.decreaseRequestCount();
		}
	}
	
	/**
	 * Succeeds silently or throws exactly as checkContainerStatus does.
	 */
	public void ping()	{
		checkContainerStatus();
	}
	
	/**
	 * In a cluster the key becomes server name, '/', ejb id, for example "server1/myEjb". export
	 * registers under this key and unexport removes under it, so both must compute it the same
	 * way.
	 */
	private String getEJBIDForClientHandler() {
		if (container.isClustered()) {
			return JeusEnvironment.getCurrentServerName() + "/" + ejbId;
		} else {
			return ejbId;
		}
	}
	
	/**
	 * Synchronized so concurrent callers create and export at most one invoker. If the invoker is
	 * already exported, the handler built earlier is returned unchanged.
	 */
	public synchronized Object export() throws RemoteException {
		if(remoteInvoker == null) {
			remoteInvoker = new RemoteInvokerServer(this, container);
		}
		if(!remoteInvoker.isExported()) {
			remoteInvoker.export();

			if (logger.isLoggable(JeusMessage_EJB12._9002_LEVEL)) {
				logger.log(JeusMessage_EJB12._9002_LEVEL, JeusMessage_EJB12._9002, this.toString());
			}
			handler = new RemoteBusinessHomeClientHandler(remoteInvoker.getStub());
			if (container.isLocalInvocationOptimized()) {
				handler.setCalleeEJBId(getEJBIDForClientHandler());
				RemoteBusinessHomeClientHandler.putEJBInfoInSameJVM(getEJBIDForClientHandler(), this, container.getClassLoader());
			}
			if (container.isClustered()) {
				StubClusterSupport stubClusterSupport = StubClusterSupport.createStubClusterSupport(0, handler);
				handler.setStubClusterSupport(stubClusterSupport, container.getBeanInfo().getHomeIdempotentMethods());
			}
			// Redeployment support is identified by the container's export name, or by the remote
			// home JNDI name when no export name is set. It also gets the application index as its
			// version.
			if (container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getGracefulRedeploymentInformation().isGracefulRedeploymentSupported()) {
				String exportName = container.getExportName();
				if (exportName == null) {
					exportName = container.getRemoteHomeJndiName();
				}
				handler.setStubRedeploymentSupport(new HomeStubRedeploymentSupport(handler, exportName, JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(), container.getModuleDeployer().getApplicationIndex()));
				handler.setVersion(container.getModuleDeployer().getApplicationIndex());
			}
		}
		return handler;
	}
	
	/**
	 * The invoker reference is kept after unexporting, so a later export re-exports the same
	 * server object. The same-JVM entry is removed even if export never ran.
	 */
	public synchronized void unexport() {
		if(remoteInvoker != null) {
			remoteInvoker.unexport(true);

			if (logger.isLoggable(JeusMessage_EJB12._9003_LEVEL)) {
				logger.log(JeusMessage_EJB12._9003_LEVEL, JeusMessage_EJB12._9003, this.toString());
			}
		}
		RemoteBusinessHomeClientHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler());
	}
    
    /**
     * Builds a JNDI Reference resolved by BusinessObjectFactory with no factory location. The home
     * JNDI name and interface name travel as string addresses.
     */
    public Reference getReference(String interfaceName) throws NamingException, ClassNotFoundException {
		String className = BusinessHome.class.getName();
        String factory = BusinessObjectFactory.class.getName();
        String factoryLocation = null;
        Reference ref = new Reference(className, factory, factoryLocation);
        
        ref.add(new StringRefAddr("home.jndiname", jndiName));
        ref.add(new StringRefAddr("interface", interfaceName));
        return ref;
    }
	
	public SessionContainer getContainer() {
		return this.container;
	}
}
