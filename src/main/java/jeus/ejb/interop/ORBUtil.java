package jeus.ejb.interop;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;

/**
 * CORBA values the EJB interoperability code shares: the (empty) implementation-specific data of
 * the propagation contexts it sends.
 */
public final class ORBUtil {
	private static final ORB orb = ORB.init();

	/** An Any holding nothing (tk_null), as the implementation-specific data of a propagation context. */
	public static final Any implementation_specific_data = orb.create_any();

	private ORBUtil() {
	}

	public static ORB getORB() {
		return orb;
	}
}
