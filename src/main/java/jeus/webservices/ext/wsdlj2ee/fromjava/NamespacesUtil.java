/*
 * Returns the prefix already recorded for a namespace URI; on a miss it records and returns either
 * the target namespace string, when one is set and not blank, or a prefix made by the Axis base
 * class. A blank or whitespace-only target namespace is treated as unset.
 */
package jeus.webservices.ext.wsdlj2ee.fromjava;

import org.apache.axis.wsdl.fromJava.Namespaces;

public class NamespacesUtil extends Namespaces {
	private String targetNamespace;

	public String getCreate(String nsURI, String prefixBase) {
		Object ns = super.get(nsURI);
		if (ns == null) {
			if (targetNamespace != null && 
				targetNamespace.trim().length() > 0) {
				ns = targetNamespace;
			} else {
				ns = super.getCreate(nsURI, prefixBase);
			}
			// The value is recorded here, so a later call for the same URI takes the early return
			// from super.get and skips the target-namespace check.
			put(nsURI, ns, prefixBase);
			
		}
		return (String) ns;
	}

	public String getCreate(String nsURI) {
		Object ns = super.get(nsURI);
		if (ns == null) {
			if (targetNamespace != null && 
				targetNamespace.trim().length() > 0) {
				ns = targetNamespace;
			} else {
				ns = super.getCreate(nsURI);
			}
			put(nsURI, ns, null);
		}
		return (String) ns;
	}

	/**
	 * @return Returns the targetNamespace.
	 */
	public String getTargetNamespace() {
		return targetNamespace;
	}

	/**
	 * @param ns
	 *            The targetNamespace to set.
	 */
	public void setTargetNamespace(String ns) {
		targetNamespace = ns;
	}
}
