/*
 * Server-side CORBA skeleton for the CosTransactions Control interface. _invoke looks up the
 * incoming operation name in a static table and calls the subclass's get_terminator or
 * get_coordinator. It writes the result, or an Unavailable exception, into the reply stream.
 * Subclasses supply the two operations.
 */
package org.omg.CosTransactions;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class ControlPOA extends Servant implements ControlOperations,
InvokeHandler {
	/**
	 * Maps each operation name to the case number that the switch in _invoke uses.
	 */
	private static Hashtable _methods = new Hashtable();
	static {
	    _methods.put("get_terminator",      new Integer(0));
	    _methods.put("get_coordinator",     new Integer(1));
	}
	private static String[] __ids = {
	    "IDL:omg.org/CosTransactions/Control:1.0"
	};
	// dispatches an incoming request to the matching operation
	public OutputStream _invoke(String method, InputStream in, ResponseHandler rh) {
	    OutputStream out = null;
	    Integer __method = (Integer)_methods.get (method);
	    // A name not in the table is rejected with BAD_OPERATION, with completion status maybe.
	    if (__method == null) {
	        throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
	    }
	    switch (__method.intValue()) {
	        //  get_terminator
	        case 0: {
	            // An Unavailable thrown by the operation becomes an exception reply instead of a
	            // normal reply; any other exception propagates out of _invoke.
	            try {
	                Terminator __result = null;
	                __result = this.get_terminator();
	                out = rh.createReply();
	                TerminatorHelper.write(out, __result);
	            } catch (Unavailable __ex) {
	                out = rh.createExceptionReply();
	                UnavailableHelper.write(out, __ex);
	            }
	            break;
	        }

	        //  get_coordinator
	        case 1: {
	            try {
	                Coordinator __result = null;
	                __result = this.get_coordinator();
	                out = rh.createReply();
	                CoordinatorHelper.write(out, __result);
	            } catch (Unavailable __ex) {
	                out = rh.createExceptionReply();
	                UnavailableHelper.write(out, __ex);
	            }
	            break;
	        }

	        // shouldn't happen
	        default:
	            throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
	    }
	    return out;
	}
	public String[] _all_interfaces(POA poa, byte[] objectId) {
	    // Returns a copy so that callers cannot change the shared repository id array.
	    return __ids.clone();
	}
	public Control _this() {
	    // Narrows the servant's object reference to the typed Control interface.
	    return ControlHelper.narrow(super._this_object());
	}
	public Control _this(ORB orb) {
	    return ControlHelper.narrow(super._this_object(orb));
	}
}
