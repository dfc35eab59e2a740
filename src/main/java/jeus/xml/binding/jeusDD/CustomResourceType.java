/*
 * Binds a custom resource definition: an export name, the resource and factory class names, and a
 * list of name/value properties. The strings are held as read. The property list is created on
 * first access and handed out live, so callers fill it by adding to the returned list; there is no
 * setter for it.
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
@XmlType(name = "custom-resourceType", propOrder = {
    "exportName",
    "resourceClassName",
    "factoryClassName",
    "customResourceProperty"
})
public class CustomResourceType extends JeusBinding {

    @XmlElement(name = "export-name")
    protected String exportName;

    @XmlElement(name = "resource-class-name")
    protected String resourceClassName;

    @XmlElement(name = "factory-class-name")
    protected String factoryClassName;

    // Stays null until getCustomResourceProperty or unmarshalling creates it; JAXB writes its
    // entries in list order after the three strings.
    @XmlElement(name = "custom-resource-property")
    protected List<CustomResourcePropertyType> customResourceProperty;

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getResourceClassName() {
        return resourceClassName;
    }

    public void setResourceClassName(String value) {
        this.resourceClassName = value;
    }

    public boolean isSetResourceClassName() {
        return (this.resourceClassName != null);
    }

    public String getFactoryClassName() {
        return factoryClassName;
    }

    public void setFactoryClassName(String value) {
        this.factoryClassName = value;
    }

    public boolean isSetFactoryClassName() {
        return (this.factoryClassName != null);
    }

    public List<CustomResourcePropertyType> getCustomResourceProperty() {
        if (customResourceProperty == null) {
            customResourceProperty = new ArrayList<CustomResourcePropertyType>();
        }
        return this.customResourceProperty;
    }

    // An allocated but empty list reports false, matching a document with no property children.
    public boolean isSetCustomResourceProperty() {
        return ((this.customResourceProperty != null) && (!this.customResourceProperty.isEmpty()));
    }

    // After this call the list is written as no elements, and a later getter call hands out a
    // fresh empty list.
    public void unsetCustomResourceProperty() {
        this.customResourceProperty = null;
    }
}
