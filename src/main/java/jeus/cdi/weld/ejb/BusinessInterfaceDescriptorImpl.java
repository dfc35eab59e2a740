/*
 * Wraps a raw client-view class so Weld can read it back as the business interface type T.
 */
package jeus.cdi.weld.ejb;

import org.jboss.weld.ejb.spi.BusinessInterfaceDescriptor;

public class BusinessInterfaceDescriptorImpl<T> implements BusinessInterfaceDescriptor<T> {

	private Class clientViewType;
	
	public BusinessInterfaceDescriptorImpl(Class clientViewType) {
		this.clientViewType = clientViewType;
	}

	public Class<T> getInterface() {
		return clientViewType;
	}
}
