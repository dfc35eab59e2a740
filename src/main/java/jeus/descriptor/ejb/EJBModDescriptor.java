/*
 * Holds an EJB module's deployment settings and checks them as a whole. Each getter hands out the
 * stored Vector itself, so adding to it changes this descriptor. validate() first requires a
 * module name, then calls each bean's own validate(), then checks every relationship against its
 * partner role. An application name, when set, marks the module as part of an EAR and prefixes the
 * qualified module name.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import jeus.util.JeusException;

public class EJBModDescriptor implements Serializable
{
  private String moduleName = new String("");
  private String clientJarName = new String("");
  
  /**
   * Elements must be EJBDescriptor instances, because validate() casts each one and any other type
   * fails with ClassCastException.
   */
  private Vector beanList = new Vector(0);
  private Vector roles = new Vector(0);
  private Vector rpTable = new Vector(0);
  private Vector ruTable = new Vector(0);
  private Vector txTable = new Vector(0);
  /**
   * Each element is itself a Vector of exactly two EJBRelationshipDescriptor roles, one per side,
   * and validate() rejects any other size.
   */
  private Vector relations = new Vector(0);
  private Vector excludeList = new Vector(0);
  private Vector uncheckList = new Vector(0);    
  
  public void validate() throws JeusException {
    if (moduleName.equals("")) throw new JeusException(3034);           
    
    Enumeration beans = beanList.elements();
    while (beans.hasMoreElements())
        ((EJBDescriptor)beans.nextElement()).validate();
    
    Vector relation; EJBRelationshipDescriptor rdesc1, rdesc2;
    Enumeration rels = relations.elements();
    while (rels.hasMoreElements()) {
        relation = (Vector)rels.nextElement();
        if (relation.size() != 2) throw new JeusException(3582);
        
        rdesc1 = (EJBRelationshipDescriptor)relation.elementAt(0);
        rdesc2 = (EJBRelationshipDescriptor)relation.elementAt(1);
        rdesc1.validate();
        rdesc2.validate();
        
        // Cascade delete is allowed only when the partner role is single-valued, so role 1
        // cascading while role 2 is many is rejected, and the same holds the other way round.
        if (((rdesc1.isCascadeDeletedByOtherBean() &&   
              rdesc2.isMany())) ||
            ((rdesc2.isCascadeDeletedByOtherBean() &&   
              rdesc1.isMany())))          
            throw new JeusException(3705);            
      
        
        // For one-to-many, where exactly one side is many, foreign-key columns mapped on the
        // single side are rejected; for example, role 1 many and role 2 single with one mapped
        // column fails. Many-to-many skips this check, and for one-to-one at most one side may
        // carry mapped columns.
        if (rdesc1.isMany() || rdesc2.isMany()) {
            if (((rdesc1.isMany() && !rdesc2.isMany()) ||
                 (!rdesc1.isMany() && rdesc2.isMany())) &&
                ((!rdesc1.isMany() && rdesc1.fkeyMapColNames.size() > 0) ||
                 (!rdesc2.isMany() && rdesc2.fkeyMapColNames.size() > 0)))
                throw new JeusException(3780);
        }
        else if (rdesc1.fkeyMapColNames.size() > 0 &&   
                 rdesc2.fkeyMapColNames.size() > 0)   
            throw new JeusException(3779);       
    }
  }
  
  public String getModuleName() { return moduleName; }
  public void setModuleName(String name) { moduleName = name; }

  public String getClientJarName() { return clientJarName; }
  public void setClientJarName(String jarName) { clientJarName = jarName; } 
  
  public Vector getBeanList() { return beanList; }
  public void setBeanList(Vector beans) { beanList = beans; }
  
  public Vector getRoles() { return roles; }
  public void setRoles(Vector roleList) { roles = roleList; }
  
  public Vector getRPTable() { return rpTable; }
  public void setRPTable(Vector table) { rpTable = table; }
  
  public Vector getRUTable() { return ruTable; }
  public void setRUTable(Vector table) { ruTable = table; }
  
  public Vector getTxTable() { return txTable; }
  public void setTxTable(Vector table) { txTable = table; }
  
  public Vector getRelations() { return relations; }
  public void setRelations(Vector relationList) { relations = relationList; }
  
  public Vector getExcludeList() { return excludeList; }
  public void setExcludeList(Vector list) { excludeList = list; }
  
  public Vector getUncheckList() { return uncheckList; }
  public void setUncheckList(Vector list) { uncheckList = list; }

  /** The application (EAR) the module belongs to, or empty for a standalone module. */
  private String applicationName = "";

  public String ApplicationName() { return applicationName; }
  public String getApplicationName() { return applicationName; }
  /**
   * Null is stored as the empty string, so isEAR() and getApplicationModuleName() never see null.
   */
  public void setApplicationName(String name) { applicationName = name == null ? "" : name; }
  public boolean isEAR() { return applicationName.length() != 0; }

  /** The module name qualified by its application: "application_module" inside an EAR. */
  public String getApplicationModuleName() {
    // For application "shop" and module "orders" this gives "shop_orders", and a standalone module
    // gives just "orders".
    return isEAR() ? applicationName + "_" + moduleName : moduleName;
  }
}
