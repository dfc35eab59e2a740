package jeus.webservices.tools.java2wsdl.impl;

import com.tmax.axis.wsdl.GenerationException;
import com.tmax.axis.wsdl.fromJava.Emitter;

import jeus.webservices.ext.wsdlj2ee.fromjava.NamespacesUtil;

/**
 * Emitter whose namespace registry is a NamespacesUtil, so that setTargetNamespace can pass the
 * namespace into it.
 */
public class Java2WsdlEmitter extends Emitter {
	private String targetNamespace;
	
	public Java2WsdlEmitter() throws GenerationException {
		namespaces = new NamespacesUtil();
	}
	
	public String getTargetNamespace() {
		return targetNamespace;
	}
	
    /**
     * The cast holds only while namespaces is still the NamespacesUtil assigned in the
     * constructor.
     */
    public void setTargetNamespace(String ns) {
    	targetNamespace = ns;
    	((NamespacesUtil)namespaces).setTargetNamespace(ns);
    }
}
