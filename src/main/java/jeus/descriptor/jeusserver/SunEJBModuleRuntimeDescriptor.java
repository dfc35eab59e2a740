/*
 * A serializable holder for an EJB module's name, module name, unique id and a vector of EJBs. The
 * strings start empty, and setEjbs stores the given vector reference directly.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Vector;

public class SunEJBModuleRuntimeDescriptor implements Serializable {
    private String name = new String("");
    private String moduleName = new String("");
    private String uniqueId = new String("");
    private Vector ejbs= new Vector();
    private Vector joinObject= new Vector();
    private Vector  messageDest= new Vector();
    private Vector  wsDesc= new Vector();
    
    public String getName() { return name; }
    public void setName(String _name) { name = _name; }
    public String getModuleName() { return moduleName; }
    public void setModuleName(String _name) { moduleName = _name; }
    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String _id) { uniqueId = _id; }

    /**
     * Returns the live vector, so elements a caller adds show up in this descriptor.
     */
    public Vector getEjbs() { return ejbs; }
    public void setEjbs(Vector _ejbs) { ejbs = _ejbs; }
}
