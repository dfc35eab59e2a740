/*
 * Wraps a ManagedConnection and forwards each ManagedConnection method unchanged to it, so callers
 * see the wrapped connection's behavior. Alongside the delegate it carries two public values that
 * the constructor sets: the request info given with the connection and a disposable flag. The
 * wrapper itself never reads either value.
 */
package jeus.connector;

import java.io.PrintWriter;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

// managed connection wrapper

public class ManagedControlConnection implements ManagedConnection {
	/**
	 * Target of every forwarded call; a null delegate makes each method throw
	 * NullPointerException.
	 */
	public ManagedConnection	delegate;
	public boolean isDisposable;
	public ConnectionRequestInfo	info;
	
	public ManagedControlConnection(ManagedConnection con, ConnectionRequestInfo myinfo, boolean dis) {
		delegate = con;
		isDisposable = dis;
		info = myinfo;
	}


    /**
     * Handles come straight from the delegate, so pooling, matching and sharing rules are the
     * delegate's own.
     */
    public Object getConnection(Subject subject,
                                ConnectionRequestInfo cxRequestInfo)
            throws ResourceException {

	    return delegate.getConnection(subject, cxRequestInfo);

    }

    /**
     * Destroy and cleanup reach the delegate directly, because the wrapper holds no resources of
     * its own to release.
     */
    public void destroy() throws ResourceException {
	    delegate.destroy();
    }

    public void cleanup() throws ResourceException {
	    delegate.cleanup();
    }

    public void associateConnection(Object connection)
            throws ResourceException {
	    delegate.associateConnection(connection);
    }

    public void
            addConnectionEventListener(ConnectionEventListener listener) {
	    delegate.addConnectionEventListener(listener);
    }

    public void
            removeConnectionEventListener(ConnectionEventListener listener) {
	    delegate.removeConnectionEventListener(listener);
    }

    public XAResource getXAResource()
            throws ResourceException {
	    return delegate.getXAResource();
    }

    public LocalTransaction getLocalTransaction()
            throws ResourceException {
	    return delegate.getLocalTransaction();
    }

    public ManagedConnectionMetaData getMetaData()
            throws ResourceException {
	    return delegate.getMetaData();
    }
    
    public void setLogWriter(PrintWriter out)
            throws ResourceException {
	    delegate.setLogWriter(out);
    }

    public PrintWriter getLogWriter()
            throws ResourceException {
            return delegate.getLogWriter();
    }

}
