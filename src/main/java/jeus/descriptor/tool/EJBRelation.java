/*
 * Models one relation between two roles and merges it into a shared list of relationship
 * descriptors. That list holds one Vector per relation, each with one or two
 * EJBRelationshipDescriptor entries. fillRelationList finds the entry whose relation name matches
 * and writes the role settings into it, adding the partner descriptor when only one side is
 * present. Roles are added one at a time, and the merge runs only once exactly two have been
 * added.
 */
package jeus.descriptor.tool;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.ejb.EJBRelationshipDescriptor;

public class EJBRelation implements Serializable {
    private String description;
    private String ejbRelationName;
    private Vector ejbRelationshipRoles;
    
    /**
     * Returns true once an entry matches and stops there, so later entries with the same name stay
     * untouched. Null, empty or over-long entries are skipped. Example: with roles A and B, an
     * entry holding one descriptor for role "B" is filled from role B, then a new descriptor from
     * role A is appended, giving [B, A].
     */
    public boolean fillRelationList (Vector relationList) {
        boolean found = false;
		
        if (ejbRelationshipRoles == null || ejbRelationshipRoles.size() != 2)
			return false;

		if (relationList == null)
			return false;
		
		Enumeration listEnum = relationList.elements();
		while (listEnum.hasMoreElements()) {
			Vector twoList = (Vector)listEnum.nextElement();

			if (twoList == null || twoList.size() == 0)
				continue;

			if (twoList.size() == 1) {
				EJBRelationshipDescriptor firstDesc = (EJBRelationshipDescriptor)twoList.get(0);
				String rlName = firstDesc.getRelationName();
				String roName = firstDesc.getRelationshipRoleName();

				if (rlName != null) rlName = rlName.trim();
				if (roName != null) roName = roName.trim();
				
				// Here the relation and role names from the descriptor are trimmed, and a few
				// lines down our role names are too, but ejbRelationName is compared as stored.
				if (rlName != null && roName != null && rlName.equals(ejbRelationName)) {
					EJBRelationshipRole firstRole = (EJBRelationshipRole)ejbRelationshipRoles.get(0);
					EJBRelationshipRole secondRole = (EJBRelationshipRole)ejbRelationshipRoles.get(1);

					String firstRoleName = firstRole.getEJBRelationshipRoleName();
					String secondRoleName = secondRole.getEJBRelationshipRoleName();

					if (firstRoleName != null) firstRoleName = firstRoleName.trim();
					if (secondRoleName != null) secondRoleName = secondRoleName.trim();
					
					if (firstRoleName != null && roName.equals(firstRoleName)) {
						firstRole.fillRelationshipRole(firstDesc);
						twoList.add(secondRole.toEJBRelationshipDescriptor());
						found = true;
						break;
					} else if (secondRoleName != null && roName.equals(secondRoleName)) {
						secondRole.fillRelationshipRole(firstDesc);
						twoList.add(firstRole.toEJBRelationshipDescriptor());
						found = true;
						break;
					}
				}
			} else if (twoList.size() == 2) {
				EJBRelationshipDescriptor firstDesc = (EJBRelationshipDescriptor)twoList.get(0);
				EJBRelationshipDescriptor secondDesc = (EJBRelationshipDescriptor)twoList.get(1);

				String rlName = firstDesc.getRelationName();
				String roName1 = firstDesc.getRelationshipRoleName();
				String roName2 = secondDesc.getRelationshipRoleName();

				// In the two-descriptor case nothing is trimmed, and both role names must match
				// ours, in either order, before both descriptors are filled.
				if (rlName != null && roName1 != null && roName2 != null && rlName.equals(ejbRelationName)) {
					EJBRelationshipRole firstRole = (EJBRelationshipRole)ejbRelationshipRoles.get(0);
					EJBRelationshipRole secondRole = (EJBRelationshipRole)ejbRelationshipRoles.get(1);

					String firstRoleName = firstRole.getEJBRelationshipRoleName();
					String secondRoleName = secondRole.getEJBRelationshipRoleName();

					if (firstRoleName != null && roName1.equals(firstRoleName) && secondRoleName != null && roName2.equals(secondRoleName)) {
						firstRole.fillRelationshipRole(firstDesc);
						secondRole.fillRelationshipRole(secondDesc);
						found = true;
						break;
					} else if (firstRoleName != null && roName2.equals(firstRoleName) && secondRoleName != null && roName1.equals(secondRoleName)) {
						firstRole.fillRelationshipRole(secondDesc);
						secondRole.fillRelationshipRole(firstDesc);
						found = true;
						break;
					}
				}
			}
		}
		return found;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setEJBRelationName(String ejbRelationName) {
        this.ejbRelationName = ejbRelationName;
    }
    
    public void addEJBRelationshipRole(EJBRelationshipRole ejbRelationshipRole) {
        
        // The Vector is created on the first add and stays null until then. toString relies on
        // this when it reads index 0.
        if(ejbRelationshipRoles == null) {
            ejbRelationshipRoles = new Vector();
        }
        ejbRelationshipRoles.addElement(ejbRelationshipRole);
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getEJBRelationName() {
        return ejbRelationName;
    }
    
    public Vector getEJBRelationshipRoles() {
        return ejbRelationshipRoles;
    }
    
    /**
     * Returns null when no role was added. Otherwise it returns the first two role sources as
     * "A:B", with B null while only one role exists.
     */
    public String toString() {
        if (ejbRelationshipRoles!=null) {
            String roleSourceA = ((EJBRelationshipRole)ejbRelationshipRoles.get(0)).getRoleSource();
            String roleSourceB = ejbRelationshipRoles.size() > 1 ? ((EJBRelationshipRole)ejbRelationshipRoles.get(1)).getRoleSource() : null;
            return (roleSourceA+":"+roleSourceB);
        }
        return null;
    }
    
}
