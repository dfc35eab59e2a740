/*
 * Describes one registry entry: the name it is exported under, a connection factory class, query
 * and life-cycle manager URLs, an authentication method, and a list of extra name/value
 * properties. Each string is optional and null until set. The property list is created on the
 * first getJaxrProperty call and filled in place. JaxrSourceType holds a list of these entries.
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
@XmlType(name = "jaxr-entryType", propOrder = {
    "exportName",
    "connectionFactoryClassName",
    "queryManagerURL",
    "lifeCycleManagerURL",
    "authenticationMethod",
    "jaxrProperty"
})
public class JaxrEntryType extends JeusBinding {

    @XmlElement(name = "export-name")
    protected String exportName;

    @XmlElement(name = "connection-factory-class-name")
    protected String connectionFactoryClassName;

    // Element names match case-sensitively, so a file must spell this element and
    // life-cycle-manager-URL with an upper-case URL.
    @XmlElement(name = "query-manager-URL")
    protected String queryManagerURL;

    @XmlElement(name = "life-cycle-manager-URL")
    protected String lifeCycleManagerURL;

    @XmlElement(name = "authentication-method")
    protected String authenticationMethod;

    // Keeps the properties in document order; repeated names are stored as separate entries, and
    // nothing here merges or rejects them.
    @XmlElement(name = "jaxr-property")
    protected List<JaxrPropertyType> jaxrProperty;

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getConnectionFactoryClassName() {
        return connectionFactoryClassName;
    }

    public void setConnectionFactoryClassName(String value) {
        this.connectionFactoryClassName = value;
    }

    public boolean isSetConnectionFactoryClassName() {
        return (this.connectionFactoryClassName != null);
    }

    public String getQueryManagerURL() {
        return queryManagerURL;
    }

    public void setQueryManagerURL(String value) {
        this.queryManagerURL = value;
    }

    public boolean isSetQueryManagerURL() {
        return (this.queryManagerURL != null);
    }

    public String getLifeCycleManagerURL() {
        return lifeCycleManagerURL;
    }

    public void setLifeCycleManagerURL(String value) {
        this.lifeCycleManagerURL = value;
    }

    public boolean isSetLifeCycleManagerURL() {
        return (this.lifeCycleManagerURL != null);
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

    public void setAuthenticationMethod(String value) {
        this.authenticationMethod = value;
    }

    public boolean isSetAuthenticationMethod() {
        return (this.authenticationMethod != null);
    }

    // Creates an empty list on first use and returns that same list afterwards, so callers add
    // properties to it rather than replacing it.
    public List<JaxrPropertyType> getJaxrProperty() {
        if (jaxrProperty == null) {
            jaxrProperty = new ArrayList<JaxrPropertyType>();
        }
        return this.jaxrProperty;
    }

    public boolean isSetJaxrProperty() {
        return ((this.jaxrProperty != null) && (!this.jaxrProperty.isEmpty()));
    }

    // After this, isSetJaxrProperty is false and the next getter call starts a new empty list.
    public void unsetJaxrProperty() {
        this.jaxrProperty = null;
    }
}
