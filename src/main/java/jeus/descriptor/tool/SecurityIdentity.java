/*
 * Holds a description and a run-as role as a SecurityRole, which can be set as a ready object or
 * built from a description and a role name.
 */
package jeus.descriptor.tool;

public class SecurityIdentity implements java.io.Serializable {
    private String description = null;
    private SecurityRole runAsSpecifiedIdentity = null;

    public void setDescription(String description) {
      this.description = description;
    }
    public void setRunAsSpecifiedIdentity(SecurityRole runAsSpecifiedIdentity) {
      this.runAsSpecifiedIdentity = runAsSpecifiedIdentity;
    }
   /**
    * this method can set the RunAsSpecifiedIdentity field at once.
    */
  public void setRunAsSpecifiedIdentity(String description, String roleName) {
      // Always creates a new SecurityRole and replaces any role set before. The description passed
      // here goes to the role, not to this identity.
      SecurityRole runAsSpecifiedIdentity = new SecurityRole();
      runAsSpecifiedIdentity.setDescription(description);
      runAsSpecifiedIdentity.setRoleName(roleName);

      this.runAsSpecifiedIdentity = runAsSpecifiedIdentity;
    }

    public String getDescription() {
        return description;
    }
    public SecurityRole getRunAsSpecifiedIdentity() {
        return runAsSpecifiedIdentity;
    }
}
