/*
 * Holds the web settings that belong to one module: the context group's name, its document base
 * and a ContextDescriptor. All three start as null and are only stored and returned; nothing here
 * checks them against each other.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

import jeus.servlet.deployment.descriptor.ContextDescriptor;

public class JeusWebDescriptor implements Serializable {
    private String groupName = null;
    /**
     * The servlet deployment descriptor for the context, set and read as a whole object.
     */
    private ContextDescriptor context = null;

    public JeusWebDescriptor() {
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return this.groupName;
    }

    /** group-doc-base: the document base of the context group */
    private String groupDocBase = null;

    public void setGroupDocBase(String groupDocBase) {
        this.groupDocBase = groupDocBase;
    }

    public String getGroupDocBase() {
        return this.groupDocBase;
    }

    public void setContext(ContextDescriptor context) {
        this.context = context;
    }

    public ContextDescriptor getContext() {
        return this.context;
    }
}
