/*
 * Holds a client's web service references in two lists, one for service references and one for
 * component-scoped references. Both lists start empty and can be replaced through setters. The
 * getters return the live lists, so callers add entries to them directly. toString joins only the
 * service references.
 */
package jeus.webservices.descriptor.j2ee.client;

import java.io.Serializable;
import java.util.ArrayList;

public class WebservicesClientDescriptor implements Serializable {
    private ArrayList componentScopedRefs = new ArrayList();
    private ArrayList serviceRefs = new ArrayList();

    /**
     * @return Returns the serviceRefs.
     */
    public ArrayList getServiceRefs() {
        return serviceRefs;
    }
    /**
     * @param serviceRefs The serviceRefs to set.
     */
    public void setServiceRefs(ArrayList serviceRefs) {
        this.serviceRefs = serviceRefs;
    }


    /**
     * @return Returns the componentScopedRefs.
     */
    public ArrayList getComponentScopedRefs() {
        return componentScopedRefs;
    }
    /**
     * @param componentScopedRefs The componentScopedRefs to set.
     */
    public void setComponentScopedRefs(ArrayList componentScopedRefs) {
        this.componentScopedRefs = componentScopedRefs;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        // Each element is cast to ServiceRef, so any other type in the list throws
        // ClassCastException, and a null list set through setServiceRefs throws
        // NullPointerException here.
        for (int i = 0; i < serviceRefs.size(); i++) {
            ServiceRef serviceRef = (ServiceRef) serviceRefs.get(i);
            buf.append(serviceRef.toString());
        }
        

        return buf.toString();
    }
}
