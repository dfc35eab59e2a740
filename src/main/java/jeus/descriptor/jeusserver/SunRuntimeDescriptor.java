/*
 * A serializable holder for a name plus vectors of EJB modules and application clients. The
 * setters store the vectors by reference and the getters return them live, so callers can fill
 * them in place.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Vector;

public class SunRuntimeDescriptor implements Serializable {
    private String name = new String("");
    private Vector ejbModules= new Vector();
    private Vector appClients= new Vector();
    
    public String getName() { return name; }
    public void setName(String _name) { name = _name; }
    public Vector getEJBModules() { return ejbModules; }
    public void setEJBModules(Vector v) { ejbModules = v; }
    public Vector getAppClients() { return appClients; }
    public void setAppClients(Vector v) { appClients = v; }
}
