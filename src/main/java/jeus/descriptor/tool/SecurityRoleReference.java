/*
 * Adds a role link to SecurityRole; print shows the inherited description and role name first,
 * then the link.
 */
package jeus.descriptor.tool;

public class SecurityRoleReference extends SecurityRole implements java.io.Serializable{
private String roleLink = null;
  
   public void print(){
       super.print();
       System.out.println("  roleLink = " + roleLink );
    }
    public void setRoleLink(String paramRoleLink) {
        this.roleLink = paramRoleLink;
    }
    public String getRoleLink() {
        return this.roleLink;
    }
}
