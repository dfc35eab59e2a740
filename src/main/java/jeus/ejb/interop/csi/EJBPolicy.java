package jeus.ejb.interop.csi;

/**
 * The CORBA policy of an EJB's object adapter that names the bean it serves.
 */
public interface EJBPolicy extends org.omg.CORBA.Policy {
	String value();

	void value(String value);
}
