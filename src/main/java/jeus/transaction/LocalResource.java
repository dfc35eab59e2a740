/*
 * Runs XA calls against one XAResource for a fixed Xid and turns the outcomes into numeric codes.
 * Failures are logged rather than thrown. Every call locks on the resource object.
 */
package jeus.transaction;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.util.Logger;

public final class LocalResource {
	private XAResource resource;
	private Xid xid;
	private boolean isLocalXA;

	public LocalResource(XAResource resource, Xid xid, boolean isLocalXA) {
		this.resource = resource;
		this.xid = xid;
		this.isLocalXA = isLocalXA;
	}

	public void setXAResource(XAResource r) {
		this.resource = r;
	}
	
	XAResource getXAResource() {
		return resource;
	}

	/**
	 * Any resource that is not an XAResourceWrapper is cast to LocalXAResourceWrapper, which
	 * throws ClassCastException for other types.
	 */
	public void enforceEnd() {
		if(resource instanceof XAResourceWrapper) 
			((XAResourceWrapper)resource).enforceEnd();
		else 
			((LocalXAResourceWrapper)resource).enforceEnd();
	}
	
	public int prepare() {		
		// A local XA resource skips prepare and reports 5.
		if (isLocalXA)
			return 5;
		
		int response;
		try {
			// Locking the resource serializes calls from every LocalResource that shares the same
			// XAResource.
			synchronized(resource){
			response = resource.prepare(xid);
			}
		} catch (Throwable ex) {
			if (ex instanceof XAException) {
				Logger.log(6030, Integer.toString(((XAException) ex).errorCode), ex,
						3);
			} else {
				Logger.log(6030, "", ex,
						3);
			}
			// Any exception gives 1; XA_OK gives 0; any other vote, such as XA_RDONLY, gives 2.
			return 1;
		}

		if (response == XAResource.XA_OK) {
			return 0;
		} else {
			return 2;
		}
	}

	public byte commit() {	
		try {
			synchronized(resource){
				resource.commit(xid, false);
			}
			// Commit reports 3 on success and 4 on any failure.
			return 3;
		} catch (Throwable ex) {
			if (ex instanceof XAException) {
				Logger.log(6031, Integer.toString(((XAException) ex).errorCode), ex,
						3);
			} else {
				Logger.log(6031, "", ex,
						3);
			}
			return 4;
		}
	}

	public void rollback() {		
		try {
			synchronized(resource){
				resource.rollback(xid);
			}
		} catch (Throwable ex) {
			if (ex instanceof XAException) {
				Logger.log(6032, Integer.toString(((XAException) ex).errorCode), ex,
						3);
			} else {
				Logger.log(6032, "", ex,
						3);
			}
		}
	}

	public byte onePhaseCommit() {
		try {
			synchronized(resource){
				resource.commit(xid, true);
			}
			return 0;
		} catch (Throwable ex) {
			if (ex instanceof XAException) {
				Logger.log(6033, Integer.toString(((XAException) ex).errorCode), ex,
						3);
				
				int code = ((XAException) ex).errorCode;
				// A rollback error code gives 1; any other XAException or non-XA failure falls
				// through to 4; success gives 0.
				if(code == XAException.XA_RBBASE 	|| 
						code == XAException.XA_RBCOMMFAIL 	|| 
						code == XAException.XA_RBDEADLOCK 	|| 
						code == XAException.XA_RBEND 	|| 
						code == XAException.XA_RBINTEGRITY 	|| 
						code == XAException.XA_RBOTHER 	|| 
						code == XAException.XA_RBPROTO 	|| 
						code == XAException.XA_RBROLLBACK 	|| 
						code == XAException.XA_RBTIMEOUT 	|| 
						code == XAException.XA_RBTRANSIENT) {
					return 1;
				}
			} else {
				Logger.log(6033, "", ex,
						3);
			}
			return 4;
		}
	}
}
