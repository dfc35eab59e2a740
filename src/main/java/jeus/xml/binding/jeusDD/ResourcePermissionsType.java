/*
 * Binds a set of resource permissions under one context id. The id is an optional string, and the
 * permissions form a list that the getter creates on first use and returns live so callers can add
 * entries to it.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resource-permissionsType", propOrder = {
    "contextId",
    "resourcePermission"
})
public class ResourcePermissionsType extends JeusBinding {

    @XmlElement(name = "context-id")
    protected String contextId;

    @XmlElement(name = "resource-permission")
    protected List<ResourcePermissionType> resourcePermission;

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String value) {
        this.contextId = value;
    }

    public boolean isSetContextId() {
        return (this.contextId != null);
    }

    public List<ResourcePermissionType> getResourcePermission() {
        if (resourcePermission == null) {
            resourcePermission = new ArrayList<ResourcePermissionType>();
        }
        return this.resourcePermission;
    }

    // Returns false for both a null list and an emptied one, so an object holding only a context
    // id reports no permissions.
    public boolean isSetResourcePermission() {
        return ((this.resourcePermission != null) && (!this.resourcePermission.isEmpty()));
    }

    // References to the list obtained earlier keep their entries, but the object now marshals with
    // none.
    public void unsetResourcePermission() {
        this.resourcePermission = null;
    }
}
