package jeus.webservices.ext.wsdl.fromjava;

import org.apache.axis.wsdl.fromJava.Emitter;

public class Java2WsdlEmitter extends Emitter {

  private String targetNamespace;

  /**
   * Replaces the inherited namespaces with a NamespacesUtil, which setTargetNamespace sets.
   */
  public Java2WsdlEmitter() {
    namespaces = new NamespacesUtil();
    // the emitter keeps its namespace registry in a private field
    setNamespaces(namespaces);
  }

  public String getTargetNamespace() {
    return targetNamespace;
  }

  public void setTargetNamespace(String ns) {
    this.targetNamespace = ns;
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
