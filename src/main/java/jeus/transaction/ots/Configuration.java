/*
 * Process-wide static registry for the ORB and for POAs looked up by name, such as the two names
 * below; setPOA returns the POA previously stored under that name, or null.
 */
package jeus.transaction.ots;

import java.util.Hashtable;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class Configuration {
	public static final String RECOVERY_POA_NAME = "OTSrecoveryPOA";
	public static final String COORDINATOR_POA_NAME = "OTSCoordinatorPOA";

	private static final Hashtable poaTable = new Hashtable();
	private static ORB orb;

	public static POA getPOA(String name) {
		return (POA) poaTable.get(name);
	}
	public static POA setPOA(String name, POA poa) {
		return (POA) poaTable.put(name, poa);
	}
	public static void setORB(ORB newORB) {
		orb = newORB;
	}	
	public static ORB getORB() {
		return orb;
	}
}
