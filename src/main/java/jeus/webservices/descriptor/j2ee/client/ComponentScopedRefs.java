package jeus.webservices.descriptor.j2ee.client;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder pairing a component name with its service reference list; both stay null
 * until set, and the getter hands back the very list passed to the setter.
 */
public class ComponentScopedRefs implements Serializable {
    private String compoentName;
    private ArrayList servicesRefs;
    /**
     * @return Returns the compoentName.
     */
    public String getCompoentName() {
        return compoentName;
    }
    /**
     * @return Returns the servicesRefs.
     */
    public ArrayList getServicesRefs() {
        return servicesRefs;
    }
    /**
     * @param compoentName
     *            The compoentName to set.
     */
    public void setCompoentName(String compoentName) {
        this.compoentName = compoentName;
    }
    /**
     * @param servicesRefs
     *            The servicesRefs to set.
     */
    public void setServicesRefs(ArrayList servicesRefs) {
        this.servicesRefs = servicesRefs;
    }
}
