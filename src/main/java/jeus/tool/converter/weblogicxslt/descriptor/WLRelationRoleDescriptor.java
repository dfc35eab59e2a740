/*
 * Holds one relationship role's name and its column maps, and converts them into a JEUS
 * EJBRelationshipDescriptor.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.ejb.EJBRelationshipDescriptor;

public class WLRelationRoleDescriptor {
	String roleName;
	Vector colMaps = new Vector();

	public void setRoleName(String val){roleName = val;}
	public String getRoleName(){return roleName;}

	public void setColMaps(Vector val){colMaps = val;}
	public Vector getColMaps(){return colMaps;}

	public EJBRelationshipDescriptor getJeusRelationRole(){
		EJBRelationshipDescriptor desc = new EJBRelationshipDescriptor();
		desc.setRelationshipRoleName(roleName);
		Enumeration enumeration = colMaps.elements();
		while(enumeration.hasMoreElements()){
			ColumnMap colmap = (ColumnMap)enumeration.nextElement();
			// Foreign-key column names and key field names are appended in pairs, so index i of
			// each list describes the same mapping. Every element of colMaps must be a ColumnMap.
			desc.fkeyMapColNames.add(colmap.getForeignKey());
			desc.fkeyMapFieldNames.add(colmap.getKey());
		}
		return desc;
	}
}
