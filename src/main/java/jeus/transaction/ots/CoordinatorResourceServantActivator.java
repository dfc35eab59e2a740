/*
 * POA servant activator for object ids with no active servant. incarnate first asks the adapter
 * for a servant already bound to the id. If the adapter reports the id inactive or the policy
 * forbids the lookup, it prints the error and returns a new ResourceImpl whose OTSXid is built
 * from the object id bytes; etherealize does nothing.
 */
package jeus.transaction.ots;

import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.impl.ResourceImpl;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivator;

public class CoordinatorResourceServantActivator extends LocalObject implements ServantActivator{
	
	public CoordinatorResourceServantActivator(ORB orb) {}

	public Servant incarnate(byte[] oid, POA adapter) throws ForwardRequest {
		try {
			return adapter.id_to_servant(oid);
		} catch (ObjectNotActive e1) {
			e1.printStackTrace();
		} catch (WrongPolicy e1) {
			e1.printStackTrace();
		}
		return new ResourceImpl(new OTSXid(oid));
	}

	public void etherealize(byte[] oid, POA adapter, Servant servant, boolean cleanup_in_progress, boolean remaining_activations) {}
}
