/*
 * A serializable holder for an EJB's name and JNDI name. Both start as empty strings, so the
 * getters return non-null until a setter is given null.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Vector;

public class SunEJBRuntimeDescriptor implements Serializable {
    private String ejbName = new String("");
    private String jndiName = new String("");


    private String iorsecurityConfig = new String("");

    private String principal = new String();

    private Vector resRefs= new Vector();
    private Vector ejbRefs = new Vector();

    public String getEjbName() { return ejbName; }
    public void setEjbName(String _ejbName) { ejbName = _ejbName; }

    public String getJndiName() { return jndiName; }
    public void setJndiName(String _jndiName) { jndiName = _jndiName; }
}
