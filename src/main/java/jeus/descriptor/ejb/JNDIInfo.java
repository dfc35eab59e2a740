/*
 * Pairs a JNDI reference name with the object it resolves to, plus optional resource auth and
 * sharing scope strings. Only the two-argument constructor sets the name, and the no-argument one
 * leaves every field null.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;

public class JNDIInfo implements Serializable {
  private String refName;
  private Object obj;
  private String resourceAuth;
  private String resourceSharingScope;
  
  public JNDIInfo() {}
  
  public JNDIInfo(String refName, Object obj){
    this.refName = refName;
    this.obj = obj;
  }
  
  public String getRefName() { return refName; }
  
  public Object getTarget() { return obj; }
  
  public void setTarget(Object obj) { 
	  this.obj = obj;
  }
  
  public void setResourceAuth(String auth) { resourceAuth = auth; }
  
  public String getResourceAuth() { return resourceAuth; }
  
  public void setResourceSharingScope(String scope) { resourceSharingScope = scope; }
  
  public String getResourceSharingScope() { return resourceSharingScope; }
}
