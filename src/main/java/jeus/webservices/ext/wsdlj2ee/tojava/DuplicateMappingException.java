/*
 * A checked exception that carries a message, two qualified names and a class name, which the
 * getters return unchanged to whoever catches it.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import javax.xml.namespace.QName;

public class DuplicateMappingException extends Exception {

	private QName qname1, qname2;

	private String fqcn;

	public DuplicateMappingException(String msg, QName qname1, QName qname2,
			String fqcn) {
		super(msg);
		this.qname1 = qname1;
		this.qname2 = qname2;
		this.fqcn = fqcn;
	}

	public String getFqcn() {
		return fqcn;
	}

	public QName getQname1() {
		return qname1;
	}

	public QName getQname2() {
		return qname2;
	}

}
