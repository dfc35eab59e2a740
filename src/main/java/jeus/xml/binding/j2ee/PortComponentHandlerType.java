/*
 * Binds a handler of a port-component: descriptions, a handler name, the handler class and any
 * init-param entries, marshalled in that order. Each init-param is a ParamValueType, so handler
 * parameters have the same name/value shape as other parameters. Both lists are created empty on
 * the first get and returned live, so they are edited in place.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A handler of a port-component.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "port-component_handlerType", propOrder = {"description", "handlerName", "handlerClass", "initParam"})
public class PortComponentHandlerType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "handler-name")
    protected String handlerName;

    @XmlElement(name = "handler-class")
    protected FullyQualifiedClassType handlerClass;

    @XmlElement(name = "init-param")
    protected List<ParamValueType> initParam;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String value) {
        this.handlerName = value;
    }

    public FullyQualifiedClassType getHandlerClass() {
        return handlerClass;
    }

    public void setHandlerClass(FullyQualifiedClassType value) {
        this.handlerClass = value;
    }

    // There is no setter; to replace entries, clear the returned list and refill it.
    public List<ParamValueType> getInitParam() {
        if (initParam == null) {
            initParam = new ArrayList<ParamValueType>();
        }
        return initParam;
    }
}
