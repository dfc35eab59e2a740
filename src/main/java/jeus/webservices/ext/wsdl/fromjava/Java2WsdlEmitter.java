package jeus.webservices.ext.wsdl.fromjava;

import org.apache.axis.wsdl.fromJava.Emitter;

public class Java2WsdlEmitter extends Emitter {

  private String targetNamespace;

  /**
   * Replaces the inherited namespaces with a NamespacesUtil. setTargetNamespace casts to that type
   * and relies on this.
   */
  public Java2WsdlEmitter() {
    namespaces = new NamespacesUtil();
  }

  public String getTargetNamespace() {
    return targetNamespace;
  }

  public void setTargetNamespace(String ns) {
    this.targetNamespace = ns;
    ((NamespacesUtil) namespaces).setTargetNamespace(ns);
  }
}
