/*
 * Server-side endpoint for remote EJB calls. The container's RemoteExporter exports it lazily, and
 * it receives RemoteInvocation objects. For each call it restores the caller's security subject,
 * transaction, GID, work area and module name on the current thread. It then passes the call to
 * the RemoteInvokerHandler and returns the result, with any propagated transaction context and
 * GID, in a response. Flags in the invocation's transient context record which setup steps
 * succeeded, so handleFinally undoes only those and always resets the thread state.
 */
package jeus.ejb.baseimpl;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBAccessException;
import javax.ejb.EJBException;

import jeus.application.CompareModuleNameHelper;
import jeus.ejb.EJBLoggers;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.rmi.RemoteInvocation;
import jeus.ejb.client.rmi.RemoteInvocationResponse;
import jeus.ejb.client.rmi.RemoteInvocationResponseImpl;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.ejbserver.EJBNotRunningException;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.ServerContextSenderReceiver;
import jeus.transaction.ThreadContexts;
import jeus.transaction.client.TMContextCarrier;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.trace.GID;
import jeus.workarea.WorkAreaServiceHelper;

public class RemoteInvokerServer implements RemoteInvoker {
	
	private static final JeusLogger rmiLogger = EJBLoggers.getLogger("jeus.ejb.rmi");
	private RemoteInvokerHandler handler;
	/**
	 * A null stub means the object is not exported. It is read and written only in synchronized
	 * methods.
	 */
	private RemoteInvoker stub;
	private final RemoteExporter exporter;
	private final RemoteInvocationManager invocationManager;
	private final AbstractContainer container;
	/**
	 * The values of these three keys are transient-context markers shared by preInvoke,
	 * postInvoke, handleException and handleFinally.
	 */
	private static final String IVM_TICKET = "IVM_TICKET";
	private static final String LOGIN = "LOGON";
	private static final String READTX_TYPE = "READTX_TYPE";

	public RemoteInvokerServer(RemoteInvokerHandler handler, AbstractContainer container) {
		this.handler = handler;
		this.container = container;
		this.invocationManager = this.container.getRemoteInvocationManager();
		this.exporter = this.container.getRemoteExporter();
	}

	public synchronized boolean isExported() {
		return stub != null;
	}

	public synchronized RemoteInvoker export() throws RemoteException {
		ClassLoader oldCCL = Thread.currentThread().getContextClassLoader();
		// The container's class loader is current during export and is restored in finally, even
		// when export fails.
		Thread.currentThread().setContextClassLoader(container.getClassLoader());
		try {
			if(stub == null) {
				// Exports once. Later calls return the same stub until unexport clears it.
				stub = (RemoteInvoker) exporter.export(this);
			}
			return stub;
		} finally {
			Thread.currentThread().setContextClassLoader(oldCCL);
		}
    }

	public synchronized void unexport(boolean force) {
		if(stub != null) {
			try {
				exporter.unexport(this,force);
			} catch (NoSuchObjectException e) {
				e.printStackTrace();
			}
			// Cleared even when the exporter reports no such object, so the next getStub exports
			// again.
			stub = null;
		}
	}

	public synchronized RemoteInvoker getStub() {
		if(stub == null) {
			try {
				export();
			} catch(RemoteException e) {
				// Wraps an export failure in an unchecked exception, because getStub declares no
				// checked exceptions.
				throw new RuntimeException(e);
			}
		}
		return stub;
	}

	/**
	 * Throw EJBNotRunningException when EJBApplication is not running. While the application is retiring,
	 * only invocations on a stateful session container whose handler is neither an EJBHomeHandler nor a
	 * BusinessHomeImpl are let through.
	 */
	private void throwRemoteExceptionIfApplicationNotAvailable() throws RemoteException {
		
		// If the application is neither running nor retiring, every call is rejected. A retiring
		// application still accepts calls on a stateful session container whose handler is neither
		// an EJBHomeHandler nor a BusinessHomeImpl.
		if(container.isEJBApplicationNotRunning()) {
			if(!container.isEJBApplicationRetiring()) {
				if (rmiLogger.isLoggable(JeusMessage_EJB12._9200_LEVEL)) 
					rmiLogger.log(JeusMessage_EJB12._9200_LEVEL, JeusMessage_EJB12._9200, new Object[]{container.getModuleId(), container.getModuleDeployer().getState()});
				throw new EJBNotRunningException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9200,
						new Object[]{container.getModuleId(), container.getModuleDeployer().getState()}));
			} else {
				/*
				 * This is to allow activation of a stateful bean of a retiring application.
				 */
				if ( !(container instanceof StatefulSessionContainer) || (handler instanceof EJBHomeHandler) || (handler instanceof BusinessHomeImpl)) {
					if (rmiLogger.isLoggable(JeusMessage_EJB12._9200_LEVEL))
						rmiLogger.log(JeusMessage_EJB12._9200_LEVEL, JeusMessage_EJB12._9200, new Object[]{container.getModuleId(), container.getModuleDeployer().getState()});
					throw new EJBNotRunningException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9200,
							new Object[]{container.getModuleId(), container.getModuleDeployer().getState()}));
				}
			}
		}
	}

	public RemoteInvocationResponse invoke(final RemoteInvocation invocation) throws Exception {
		// A rejected call leaves the request count unchanged. The second check inside the try runs
		// after the count is raised, and finally lowers the count again.
		throwRemoteExceptionIfApplicationNotAvailable();

		if (container instanceof SessionContainer) {
			((SessionContainer) container).increaseRequestCount();
		}

		try {

			throwRemoteExceptionIfApplicationNotAvailable();

			preInvoke(invocation);

			Object result = handler.invoke(invocation.getInterface(), invocation.getSignature(), invocation.getArgs());
			RemoteInvocationResponseImpl response = new RemoteInvocationResponseImpl();
			response.setResult(result);

			postInvoke(invocation, response);

			return response;
		} catch(Exception ex) {
			handleException(invocation, ex);
			// handleException may throw a TMContextCarrier instead. Otherwise the original
			// exception is rethrown.
			throw ex;
		} finally {
			handleFinally(invocation);

			if (container instanceof SessionContainer) {
				((SessionContainer) container).decreaseRequestCount();
			}
		}
    }

    public void preInvoke(RemoteInvocation invocation) throws Exception {
		// Initialize NextTimeout value.
		ThreadContexts.initNextTimeout();

		invocationManager.beforeInvoke();
		// Set only after beforeInvoke returns, so afterInvoke runs only for calls that actually
		// entered the manager.
		invocation.setTransientContext(IVM_TICKET, true);

		byte[] securityCtx = (byte[]) invocation.getSecuritySubject();
		if (securityCtx != null) {
			try {
				EJBSecurity.loginEJBSubject(securityCtx);
                // Recorded only after a successful login, so handleFinally logs out only in that
                // case.
                invocation.setTransientContext(LOGIN, true);
			} catch (jeus.security.base.SecurityException ex) {
				throw new EJBAccessException("The subject is not allowed to log in to this system.");
			} catch (ServiceException ex) {
				throw new EJBException("An internal exception occurred while checking security.", ex);
			}
		}

		// recreate thread-associated Transaction
		byte[] txctx = (byte[]) invocation.getTxContext();
		if (txctx != null) {
			// The code returned by readTMCtx is kept under READTX_TYPE. Later, 2 means the
			// transaction is checked and 1 means its propagation context is sent back.
			int returnTxCtx = ContextSenderReceiver.readTMCtx(new java.io.DataInputStream(new java.io.ByteArrayInputStream(txctx)));
			invocation.setTransientContext(READTX_TYPE, returnTxCtx);
		}

        // set caller's gid.
        if(invocation.getGID() != null ) {
            GID.setCurrentGID(invocation.getGID());
        }

		WorkAreaServiceHelper.setPropagatedContext(invocation.getContext("jeus.workarea.context"));

		CompareModuleNameHelper.setModuleName((String) invocation.getContext("jeus.jndi.module.name"));
	}

	public void postInvoke(RemoteInvocation invocation, RemoteInvocationResponseImpl response) throws Exception {
        Integer returnTxCtx = (Integer) invocation.getTransientContext(READTX_TYPE);
        if (returnTxCtx != null) { // returnTxCtx is set
            // Other values, or a missing value, add nothing to the response.
            if (returnTxCtx.intValue() == 2) {
                ServerContextSenderReceiver.checkTransaction();
            } else if (returnTxCtx.intValue() == 1) {
                response.setTxContext(ContextSenderReceiver.getPropagationContext());
            }
        }

        if (GID.useGID) {
            // The caller's GID is sent back only when GID use is enabled.
            response.setGID(GID.getCurrentGIDBytes());
        }
	}

	public void handleException(RemoteInvocation invocation, Exception ex) throws Exception {
        Integer returnTxCtx = (Integer) invocation.getTransientContext(READTX_TYPE);
        if (returnTxCtx != null) { // returnTxCtx is set
            if (returnTxCtx.intValue() == 1) {
                // With type 1, the failure travels with the propagation context so the caller's
                // transaction state stays in step. Otherwise this returns and invoke rethrows the
                // original exception.
                throw new TMContextCarrier(ex, ContextSenderReceiver.getPropagationContext());
            }
        }
	}

	private void handleFinally(RemoteInvocation invocation) {
        if (invocation.getTransientContext(LOGIN) != null) {
            try {
                // Logout failures are ignored, so the remaining cleanup still runs.
                SecurityCommonService.logoutWithRuntimeException();
            } catch (Exception e) { // ignore
            }
        }

		if(invocation.getTransientContext(IVM_TICKET) != null) {
			invocationManager.afterInvoke();
		}

		// These steps run for every call, even when preInvoke stopped early.
		CompareModuleNameHelper.clear();

		WorkAreaServiceHelper.clearUserWorkArea();

        // clear current gid in this thread.
        GID.setCurrentGID((GID) null);
    }
}
