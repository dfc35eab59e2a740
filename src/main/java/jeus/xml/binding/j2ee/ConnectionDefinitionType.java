/*
 * JAXB binding of a connection-definition: the managed connection factory class, its config
 * properties, and the interface and implementation classes of the connection factory and the
 * connection. Each single child has a getter and a setter and is null when absent. The
 * config-property list is created by its getter, and marshalling follows propOrder.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A connection-definition of an outbound resource adapter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connection-definitionType", propOrder = {"managedconnectionfactoryClass", "configProperty", "connectionfactoryInterface", "connectionfactoryImplClass", "connectionInterface", "connectionImplClass"})
public class ConnectionDefinitionType {
    @XmlElement(name = "managedconnectionfactory-class")
    protected FullyQualifiedClassType managedconnectionfactoryClass;

    // Null after unmarshalling a definition with no config-property; read it through
    // getConfigProperty, which substitutes an empty list.
    @XmlElement(name = "config-property")
    protected List<ConfigPropertyType> configProperty;

    // Interface and implementation class names are held in separate fields, paired factory first
    // and then connection, matching propOrder.
    @XmlElement(name = "connectionfactory-interface")
    protected FullyQualifiedClassType connectionfactoryInterface;

    @XmlElement(name = "connectionfactory-impl-class")
    protected FullyQualifiedClassType connectionfactoryImplClass;

    @XmlElement(name = "connection-interface")
    protected FullyQualifiedClassType connectionInterface;

    // Last element in propOrder, so it is written after all the other children.
    @XmlElement(name = "connection-impl-class")
    protected FullyQualifiedClassType connectionImplClass;

    public FullyQualifiedClassType getManagedconnectionfactoryClass() {
        return managedconnectionfactoryClass;
    }

    public void setManagedconnectionfactoryClass(FullyQualifiedClassType value) {
        this.managedconnectionfactoryClass = value;
    }

    public List<ConfigPropertyType> getConfigProperty() {
        // Creates and keeps the list on the first call; there is no setter, so callers add
        // properties to the returned list.
        if (configProperty == null) {
            configProperty = new ArrayList<ConfigPropertyType>();
        }
        return configProperty;
    }

    public FullyQualifiedClassType getConnectionfactoryInterface() {
        return connectionfactoryInterface;
    }

    public void setConnectionfactoryInterface(FullyQualifiedClassType value) {
        this.connectionfactoryInterface = value;
    }

    public FullyQualifiedClassType getConnectionfactoryImplClass() {
        return connectionfactoryImplClass;
    }

    public void setConnectionfactoryImplClass(FullyQualifiedClassType value) {
        this.connectionfactoryImplClass = value;
    }

    public FullyQualifiedClassType getConnectionInterface() {
        return connectionInterface;
    }

    public void setConnectionInterface(FullyQualifiedClassType value) {
        this.connectionInterface = value;
    }

    public FullyQualifiedClassType getConnectionImplClass() {
        return connectionImplClass;
    }

    public void setConnectionImplClass(FullyQualifiedClassType value) {
        this.connectionImplClass = value;
    }
}
