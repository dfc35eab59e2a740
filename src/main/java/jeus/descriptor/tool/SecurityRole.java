/*
 * Holds a security role's description and name. The two-argument constructor assigns them through
 * the setters, so a subclass that overrides the setters receives the constructor's values.
 */
package jeus.descriptor.tool;

public class SecurityRole implements java.io.Serializable{
private String description = null;
private String roleName = null;

   /**
    * Prints both fields, one per line, and shows a missing value as "null".
    */
   public void print(){
       System.out.println("  description = " + description );
       System.out.println("  roleName = " + roleName );
    }
    public SecurityRole() {}
    public SecurityRole(String paramDescription, String paramRoleName) {
        this.setDescription(paramDescription);
        this.setRoleName(paramRoleName);
    }

   public String getDescription() {
       return this.description;
   }
   public String getRoleName() {
       return this.roleName;
   }

   public void setDescription(String paramDescription) {
       this.description = paramDescription;
   }
   public void setRoleName(String paramRoleName) {
       this.roleName = paramRoleName;
   }
}
