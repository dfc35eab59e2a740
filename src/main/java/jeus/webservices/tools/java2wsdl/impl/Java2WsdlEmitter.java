package jeus.webservices.tools.java2wsdl.impl;

import org.apache.axis.wsdl.fromJava.Emitter;

import jeus.webservices.ext.wsdlj2ee.fromjava.NamespacesUtil;

/**
 * Emitter whose namespace registry is a NamespacesUtil, so that setTargetNamespace can pass the
 * namespace into it.
 */
public class Java2WsdlEmitter extends Emitter {
	private String targetNamespace;
	
	public Java2WsdlEmitter() {
		namespaces = new NamespacesUtil();
		// the emitter keeps its namespace registry in a private field
		setNamespaces(namespaces);
	}
	
	public String getTargetNamespace() {
		return targetNamespace;
	}
	
    /**
     * Every namespace the emitter creates from then on is this one.
     */
    public void setTargetNamespace(String ns) {
    	targetNamespace = ns;
    	namespaces.setTargetNamespace(ns);
    }

	private NamespacesUtil namespaces;

	private void setNamespaces(NamespacesUtil namespaces) {
		try {
			java.lang.reflect.Field field = Emitter.class.getDeclaredField("namespaces");
			field.setAccessible(true);
			field.set(this, namespaces);
		} catch (Exception e) {
			throw new IllegalStateException("cannot set the namespaces of the emitter", e);
		}
	}
}
