/*
 * Namespace registry that, while a target namespace is set, answers every new key with that
 * namespace instead of the superclass's derived one. Both getCreate overloads first return any
 * stored value, else choose one, store it with put and return it, so repeat lookups match. A
 * whitespace-only target counts as unset.
 */
package jeus.webservices.ext.wsdl.fromjava;

import org.apache.axis.wsdl.fromJava.Namespaces;

public class NamespacesUtil extends Namespaces {

  private String targetNamespace;

  public String getCreate(String namespace, String prefix) {
    // Prints a trace line to standard error on every call.
    System.err.println("NamespaceUtil:getCreate()");
    Object data = super.get(namespace);
    if (data == null) {
      if ((targetNamespace == null) ||
          (targetNamespace.trim().length() <= 0)) {
        data = super.getCreate(namespace, prefix);
      } else {
        data = targetNamespace;
      }
      put(namespace, data, prefix);
    }
    return (String) data;
  }

  public String getCreate(String namespace) {
    Object data = super.get(namespace);
    if (data == null) {
      if ((targetNamespace == null) ||
          (targetNamespace.trim().length() <= 0)) {
        data = super.getCreate(namespace);
      } else {
        data = targetNamespace;
      }
      put(namespace, data, null);
    }
    return (String) data;
  }

  public String getTargetNamespace() {
    return targetNamespace;
  }

  public void setTargetNamespace(String ns) {
    this.targetNamespace = ns;
  }
}
