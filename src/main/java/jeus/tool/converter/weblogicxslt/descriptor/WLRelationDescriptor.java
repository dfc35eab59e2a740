/*
 * Holds a relation's name, table name and role list. It expands these into JEUS relationship
 * descriptors, one per role, each carrying the shared relation and table names.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.ejb.EJBRelationshipDescriptor;

public class WLRelationDescriptor {
	String relationName;
	String tableName;
	Vector relationRoles = new Vector();
  
	public void setRelationName(String val){ relationName = val;}
	public String getRelationName(){return relationName;}

	public void setTableName(String val){tableName = val;}		
	public String getTableName(){return tableName;}
  
	public void setRelationRoles(Vector val){relationRoles = val;}
	public Vector getRelationRoles(){ return relationRoles;}

	/**
	 * Produces one EJBRelationshipDescriptor per role, so a relation with two roles gives two
	 * entries, and an empty role list gives an empty Vector. Each element of relationRoles must be
	 * a WLRelationRoleDescriptor.
	 */
	public Vector getJeusRelation(){
		Vector relationList = new Vector();
		Enumeration enumeration = relationRoles.elements();
		while(enumeration.hasMoreElements()){
			WLRelationRoleDescriptor desc = (WLRelationRoleDescriptor)enumeration.nextElement();
			EJBRelationshipDescriptor jeusRelation = desc.getJeusRelationRole();
			jeusRelation.setRelationName(relationName);
			jeusRelation.setRelationTableName(tableName);
			relationList.add(jeusRelation);
		}
		return relationList;
	}
}
