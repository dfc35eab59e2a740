/*
 * Pairs a description with a transport-guarantee string; print writes a heading line and then both
 * fields to standard output.
 */
package jeus.descriptor.tool;

public class UserDataConstraint implements java.io.Serializable{
    private String description = null;
    private String transGuarantee = null;

    public void print() {
        System.out.println("UserDataConstraint");
        System.out.println("description="+description);
        System.out.println("transGuarantee="+transGuarantee);
    }
    public UserDataConstraint() {
    }
    /**
     * Assigns through the setters. The no-argument constructor leaves both fields null.
     */
    public UserDataConstraint(String paramDescription, String paramTransGuarantee) {
       this.setDescription(paramDescription);
       this.setTransGuarantee(paramTransGuarantee);
    }

    public void setDescription(String paramDescription) {
        this.description = paramDescription;
    }
    public void setTransGuarantee(String paramTransGuarantee) {
        this.transGuarantee = paramTransGuarantee;
    }

    public String getDescription() {
        return this.description;
    }
    public String getTransGuarantee() {
        return this.transGuarantee;
    }

}
