package jeus.ejb.interop.csi;

/**
 * Policy carrying only an EJB name; its policy type is fixed and creating a copy reuses that name.
 */
public class EJBPolicyImpl extends org.omg.CORBA.LocalObject implements EJBPolicy {
    private String ejbName = null;

    public EJBPolicyImpl(String ejbName) {
        this.ejbName = ejbName;
    }

    /**
     * Sets the EJB name held by this policy.
     *
     * @param value the EJB name
     */
    public void value(String value) {
        this.ejbName = value;
    }

    /**
     * Returns the EJB name held by this policy.
     *
     * @return the EJB name
     */

    public String value() {
        return ejbName;
    }

    public int policy_type() {
        return 9736;
    }

    /**
     * Returns a separate policy, so a later value(String) on either object leaves the other
     * unchanged.
     */
    public org.omg.CORBA.Policy copy() {
        EJBPolicyImpl policy = new EJBPolicyImpl(ejbName);
        return policy;
    }

    public void destroy() {
    }
}
