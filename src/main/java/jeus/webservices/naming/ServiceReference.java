/*
 * Holds a service reference's standard descriptor and optional extended descriptor, and turns them
 * into a JNDI Reference for binding. getReference Java-serializes each descriptor into its own
 * BinaryRefAddr, keyed by the two address-type constants. The factory class is named only by
 * string, so whatever reads the Reference must use the same keys and deserialize the bytes.
 */
package jeus.webservices.naming;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.naming.BinaryRefAddr;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Webservices;
import jeus.webservices.descriptor.j2ee.client.ServiceRef;
import jeus.webservices.descriptor.jeusdd.client.ServiceClient;

public class ServiceReference implements Serializable, Referenceable {
	
	private ServiceRef stdDD;
	private ServiceClient extDD;

	/**
	 * Address types that tag the serialized standard and extended descriptor bytes in the
	 * Reference; a reader looks them up by these strings.
	 */
	public static final String ADDR_TYPE_STD_DD_XML = "service-ref-xml";
	public static final String ADDR_TYPE_EXT_DD_XML = "service-client-xml";

	protected static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.webservices");

	/**
	 * @param std
	 * @param ext
	 */
	public ServiceReference(ServiceRef std, ServiceClient ext) {
		stdDD = std;
		extDD = ext;
	}

	/**
	 * @return Returns the extDD.
	 */
	public ServiceClient getExtDD() {
		return extDD;
	}
	/**
	 * @param extDD The extDD to set.
	 */
	public void setExtDD(ServiceClient extDD) {
		this.extDD = extDD;
	}
	/**
	 * @return Returns the stdDD.
	 */
	public ServiceRef getStdDD() {
		return stdDD;
	}
	/**
	 * @param stdDD The stdDD to set.
	 */
	public void setStdDD(ServiceRef stdDD) {
		this.stdDD = stdDD;
	}

	public Reference getReference() throws NamingException {
		Reference reference= new Reference("jeus.webservices.naming", "jeus.webservices.naming.ServiceReferenceFactory",null);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// writeObject needs the whole descriptor graph to be Serializable; otherwise a
			// NotSerializableException, which is an IOException, lands in the catch below.
			oos.writeObject(stdDD);
			oos.close();
			BinaryRefAddr stdDDAddr=new BinaryRefAddr(ADDR_TYPE_STD_DD_XML, baos.toByteArray());
			reference.add(stdDDAddr);
			
			// The extended descriptor is optional: when it is null, the Reference carries only the
			// standard address.
			if(extDD != null) {
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(extDD);
				oos.close();
				BinaryRefAddr extDDAddr=new BinaryRefAddr(ADDR_TYPE_EXT_DD_XML, baos.toByteArray());
				reference.add(extDDAddr);
			}
		} catch (IOException e) {
			if(logger.isLoggable(JeusMessage_Webservices._0730_LEVEL)){
				logger.log(JeusMessage_Webservices._0730_LEVEL, JeusMessage_Webservices._0730, e);
			}
			// Only the message is carried into the NamingException; the IOException itself goes to
			// the log.
			throw new NamingException(e.getMessage());
		}
		return reference;
	}

}
