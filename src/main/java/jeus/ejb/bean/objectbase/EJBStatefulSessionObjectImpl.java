/*
 * Represents one stateful session bean instance, identified by a long instance key. setInstanceKey
 * must run before hashing or identity lookups, because it derives the cached hash and the boxed
 * identity from that key. equals and hashCode treat two objects as the same when they share a
 * container and a key. isIdentical and __isIdentical first set an EJB security context with the
 * argument as the call parameter, then check the isIdentical method permission, and clear the
 * context in a finally block. They then compare by stub reference, by POA object id, or by the
 * local delegate. Handles carry the instance key so they name this particular instance.
 */
package jeus.ejb.bean.objectbase;

import static jeus.util.ErrorMsgManager.getLocalizedString;
import static jeus.util.message.JeusMessage_EJB1.*;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.bean.rmi.JEUSRMIStub;
import jeus.ejb.bean.rmi.RMIStub;
import jeus.ejb.bean.rmi.StatefulSessionStubClusterSupport;
import jeus.ejb.container.ActiveResourceManagable;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.JeusRuntimeException;
import jeus.util.properties.JeusEJBProperties;

public abstract class EJBStatefulSessionObjectImpl 
	extends EJBObjectImpl
	implements ActiveResourceManagable, Remote {

	/**
	 * Stays -1 until setInstanceKey assigns a real key, so a handle made before then carries -1.
	 */
	public long instanceKey = -1;

	private Long identity;

	protected void setKey(EJBObject obj)
		throws Exception {
		// The stub class depends on JeusEJBProperties.JEUS_RMI, and obj must be of that class or
		// the cast fails. The current instanceKey is then stored in the stub's cluster support, so
		// the stub carries this instance's key.
		StatefulSessionStubClusterSupport t = null;
		if (JeusEJBProperties.JEUS_RMI) {
			t = (StatefulSessionStubClusterSupport)((JEUSRMIStub)obj).getClusterSupport();
		} else {
			t = (StatefulSessionStubClusterSupport)((RMIStub)obj).getClusterSupport();
		}	
		t.setKey(instanceKey);	
	}

	public long getInstanceKey() {
		return this.instanceKey;
	}

	public void setInstanceKey(long key) {
		this.instanceKey = key;
		// The cast to int keeps the low 32 bits, and the mask then clears the sign bit so the hash
		// is never negative. For example, key -1 becomes int -1 (0xFFFFFFFF), which masks to
		// 2147483647.
		this.hash = (int)key & 0x7fffffff;
		// The key is boxed once here, so getIdentity returns the same Long each time and isSame
		// compares against it. Before this call identity is null.
		this.identity = new Long(key);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof EJBStatefulSessionObjectImpl)) {
			return false;
		}
		EJBStatefulSessionObjectImpl ejbObj = (EJBStatefulSessionObjectImpl)obj;
		// Containers are compared by reference, so the same key in another container counts as a
		// different object.
		if (this.container != ejbObj.container) {
			return false;
		}    
		// Equal objects share instanceKey and therefore share hash, which keeps equals consistent
		// with hashCode.
		return (this.instanceKey == ejbObj.instanceKey);
	}

	// If equals for the two objects return true, they have same hash value.
	public int hash;
	/**
	 * Returns 0 until setInstanceKey has run.
	 */
	public int hashCode() {
		return hash;
	}

	public Object getPrimaryKey() throws RemoteException {
		// The remote view reports the missing primary key as RemoteException, while the local view
		// below reports it as EJBException.
		throw new RemoteException(getLocalizedString(_1906));
	}

	public Object __getPrimaryKey() {
		throw new EJBException(getLocalizedString(_1907));
	}

	public boolean isIdentical(EJBObject obj) throws RemoteException {
		try {
			// The argument is passed as the call parameters for the permission check. Any failure
			// while setting the context is wrapped in an unchecked JeusRuntimeException before the
			// try/finally that clears it.
			EJBSecurity.setEJBSecurityContext(
					container.getSecurityPolicyID(),
					this.context == null? null : this.context.ejbBean,
							new Object[] {obj},
							null);
		} catch (Throwable th) {
			throw new JeusRuntimeException("Exception occurred", th);
		}

		try {
			EJBMethodPermission rsc = getIsIdenticalRRsc();
			try {
				EJBSecurity.checkEJBMethodPermission(rsc);
			} catch (ServiceException ex) {
				throw new JeusRuntimeException("Exception occurred", ex);
			} catch (jeus.security.base.SecurityException ex) {
				if (logger.isLoggable(_1910_LEVEL)) {
					logger.logp(_1910_LEVEL, "EJBStatefulSessionObjectImpl",
							"isIdentical", _1910);
				}
				throw new RemoteException(getLocalizedString(_1910));
			}

			// Same object: identical without looking at references.
			if (obj == this) return true;
			// An RMI stub is compared by RemoteRef.remoteEquals against this object's own RMI
			// stub. Both branches take the refs in the same order.
			if (obj instanceof RemoteStub) {
				RemoteRef ref1 = ((RemoteStub)obj).getRef();
				RemoteRef ref2 = ((RemoteStub)getRMIStub()).getRef();
				return ref2.remoteEquals(ref1);
			} else if (obj instanceof jeus.rmi.spec.server.RemoteStub) {
				jeus.rmi.spec.server.RemoteRef ref1 = ((jeus.rmi.spec.server.RemoteStub)obj).getRef();
				jeus.rmi.spec.server.RemoteRef ref2 = ((jeus.rmi.spec.server.RemoteStub)getRMIStub()).getRef();
				return ref2.remoteEquals(ref1);
			} else if (this.container.ejbPOA == null){
				return obj.equals(getIIOPStub());
			} else {
				byte[] arr1;
				byte[] arr2;
				// With a POA, both references are turned into object ids. Any failure in that step
				// is logged and counts as not identical, rather than being thrown.
				try {
					arr1 = ((org.omg.PortableServer.POA)this.container.ejbPOA).
							reference_to_id((org.omg.CORBA.Object)obj);
					arr2 = ((org.omg.PortableServer.POA)this.container.ejbPOA).
					reference_to_id((org.omg.CORBA.Object)this.getIIOPStub());
				} catch (Throwable t) {
					if (logger.isLoggable(_1915_LEVEL)) {	
						logger.logp(_1915_LEVEL, "EJBStatefulSessionObjectImpl",
								"isIdentical", _1915, obj);
					}
					return false;
				}

				// The ids must match in length and then in every byte. For example, ids {1,2} and
				// {1,3} differ at index 1 and give false.
				if (arr1.length != arr2.length) {
					return false;
				}
				for (int i = 0; i < arr1.length; i++) {
					if (arr1[i] != arr2[i]) {
						return false;
					}
				}
				return true;
			}
		} finally {
			// Runs on every return and exception after the context was set.
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	public boolean __isIdentical(EJBLocalObject obj) {
		try {
			EJBSecurity.setEJBSecurityContext(
					container.getSecurityPolicyID(),
					this.context == null? null : this.context.ejbBean,
							new Object[] {obj},
							null);
		} catch (Throwable th) {
			throw new JeusRuntimeException("Exception occurred", th);
		}

		try {
			EJBMethodPermission rsc = getIsIdenticalLRsc();
			try {
				EJBSecurity.checkEJBMethodPermission(rsc);
			} catch (ServiceException ex) {
				throw new JeusRuntimeException("Exception occurred", ex);
			} catch (jeus.security.base.SecurityException ex) {
				if (logger.isLoggable(_1921_LEVEL)) { 
					logger.logp(_1921_LEVEL, "EJBStatefulSessionObjectImpl",
							"__isIdentical", _1921);
				}
				throw new EJBException(getLocalizedString(_1921));
			}

			// Identical only if obj's delegate is this exact instance. obj is cast to
			// EJBLocalObjectImpl to reach the delegate.
			return ((EJBLocalObjectImpl)obj).getDelegate() == this;
		} finally {
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	public Handle getRMIHandle() throws RemoteException {	
		return new RMIHandleImpl(this, this.instanceKey);
	}

	public Handle getIIOPHandle() throws RemoteException {
		return new IIOPHandleImpl(getIIOPStub(), this.instanceKey);
	}

	public Object getIdentity() {
		return identity;	
	}

	public boolean isSame(Object obj) {
		return identity.equals(obj);
	}

	public static int getHashCode(Object obj) {
		// Same masking as setInstanceKey, applied to a boxed key. So getHashCode(getIdentity())
		// equals hashCode() once the key is set.
		return (int)((Long)obj).longValue() & 0x7fffffff;
	}

	public int getHashCode() {
		// Recomputed from the current instanceKey rather than read from the cached hash field.
		return (int)instanceKey & 0x7fffffff;
	}
}
