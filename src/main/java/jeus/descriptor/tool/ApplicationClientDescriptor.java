/*
 * Holds an application client's settings as plain references: environment entries, EJB references,
 * resource and resource-environment references, service references and a callback handler class
 * name. Every field starts null. Each setter stores the caller's object without copying it, so
 * each getter returns that same array, list or string.
 */
package jeus.descriptor.tool;

import java.util.ArrayList;

public class ApplicationClientDescriptor extends Descriptor {
    private EnvironEntry[] environs = null;
    private EJBReference[] ejbRefs = null;
    private ResourceReference[] resourceRefs = null;
    private ResourceEnvironReference[] resourceEnvRefs = null;

    public ApplicationClientDescriptor() {
    }

    public void setEnvironEntries(EnvironEntry[] paramEnvirons) {
        environs = paramEnvirons;
    }

    public void setEJBReferences(EJBReference[] paramEJBRefs) {
        ejbRefs = paramEJBRefs;
    }

    public void setResourceReferences(ResourceReference[] paramResourceRefs) {
        resourceRefs = paramResourceRefs;
    }

    public void setResourceEnvironReferences(ResourceEnvironReference resourceEnvRefs[]) {
        this.resourceEnvRefs = resourceEnvRefs;
    }

    public EnvironEntry[] getEnvironEntries() {
        return environs;
    }

    public EJBReference[] getEJBReferences() {
        return ejbRefs;
    }

    public ResourceReference[] getResourceReferences() {
        return resourceRefs;
    }

    /**
     * Returns the array stored by setResourceEnvironReferences, or null if none was set.
     */
    public ResourceEnvironReference[] getResourceEnvrionReferences() {
        return resourceEnvRefs;
    }

    /**
     * Returns the fixed text descriptor for every instance rather than any field value, so string
     * displays of different clients look the same.
     */
    public String toString() {
        return "descriptor";
    }

    /**
     * A raw list of service references; the untyped ArrayList puts no check on what its elements
     * are.
     */
    private ArrayList serviceRefs = null;

    public ArrayList getServiceRefs() {
        return serviceRefs;
    }

    public void setServiceRefs(ArrayList val) {
        serviceRefs = val;
    }

    /** callback-handler: the class name of the client's login callback handler */
    private String callbackHandler = null;

    public String getCallbackHandler() {
        return callbackHandler;
    }

    public void setCallbackHandler(String val) {
        callbackHandler = val;
    }
}
