/*
 * Checked exception that carries two QNames and a class-name string besides its message. The
 * constructor sets all three, and they are only read afterwards.
 */
package jeus.webservices.ext.wsdl.tojava;

import javax.xml.namespace.QName;

public class DuplicateMappingException extends Exception {

  private QName qname1;
  private QName qname2;
  private String fqcn;

  public DuplicateMappingException(String message,
                                   QName qname1, QName qname2, String fqcn) {
    super(message);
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
