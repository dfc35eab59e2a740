/*
 * Converts a JAXB-bound port-component-ref element into the internal PortComponentRef descriptor
 * object by copying its service endpoint interface and port-component link values.
 */
package jeus.xml.binding.webservicesHelper;

import jeus.webservices.descriptor.j2ee.client.PortComponentRef;
import jeus.xml.binding.j2ee.PortComponentRefType;

public class PortComponentRefInternalizer {

	/**
	 * All three methods perform the identical copy and differ only in name.
	 */
	public static PortComponentRef internalizeAppStdServiceRef(PortComponentRefType ref) {
		PortComponentRef internal = new PortComponentRef();
		// Each value is copied only when its element is present, so an absent child leaves the
		// matching PortComponentRef property unset instead of failing on getValue().
		if(ref.getServiceEndpointInterface() != null)
		    internal.setServiceEndpointInterface(ref.getServiceEndpointInterface().getValue());
	 	if(ref.getPortComponentLink() != null)
	 		internal.setPortComponentLink(ref.getPortComponentLink().getValue());		
		return internal;
	}	
	
	public static PortComponentRef internalizeWebStdServiceRef(PortComponentRefType ref) {
		PortComponentRef internal = new PortComponentRef();
		if(ref.getServiceEndpointInterface() != null)
			internal.setServiceEndpointInterface(ref.getServiceEndpointInterface().getValue());
		if(ref.getPortComponentLink() != null)
			internal.setPortComponentLink(ref.getPortComponentLink().getValue());
		return internal;
	}	
	
	public static PortComponentRef internalizeEjbStdServiceRef(PortComponentRefType ref) {
		PortComponentRef internal = new PortComponentRef();
		if(ref.getServiceEndpointInterface() != null)
		    internal.setServiceEndpointInterface(ref.getServiceEndpointInterface().getValue());
		if(ref.getPortComponentLink() != null)
			internal.setPortComponentLink(ref.getPortComponentLink().getValue());	
		return internal;
	}		
}
