/*
 * Maps an EJB name to a JNDI name. setJndi() can replace the JNDI name, and getJndiName() returns
 * it typed as Object.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;

public class JNDILinkInfo implements Serializable{
    private String ejbname;
    private String jndiname;
    
    public JNDILinkInfo() { }
    
    public JNDILinkInfo(String ejb, String jndi) {
        this.ejbname = ejb;
        this.jndiname = jndi;
    }
    
    public String getEjbName() { return this.ejbname; }

    public Object getJndiName(){ return this.jndiname; }

    public void setJndi(String jndi){ this.jndiname = jndi; }

}
