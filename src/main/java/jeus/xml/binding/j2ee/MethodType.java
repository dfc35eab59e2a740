/*
 * Binds one method reference: descriptions, the ejb-name, a method-intf, the method-name and
 * method-params, in propOrder sequence. Descriptions sit in a lazily created live list. The other
 * four are single fields, set through setters or directly by JAXB, and left null when absent.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A method of an enterprise bean.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "methodType", propOrder = {"description", "ejbName", "methodIntf", "methodName", "methodParams"})
public class MethodType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "ejb-name")
    protected EjbNameType ejbName;

    @XmlElement(name = "method-intf")
    protected MethodIntfType methodIntf;

    @XmlElement(name = "method-name")
    protected MethodNameType methodName;

    // Null when method-params is absent, which differs from a present MethodParamsType whose list
    // is empty; callers can tell the two apart by checking for null first.
    @XmlElement(name = "method-params")
    protected MethodParamsType methodParams;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public EjbNameType getEjbName() {
        return ejbName;
    }

    public void setEjbName(EjbNameType value) {
        this.ejbName = value;
    }

    public MethodIntfType getMethodIntf() {
        return methodIntf;
    }

    public void setMethodIntf(MethodIntfType value) {
        this.methodIntf = value;
    }

    public MethodNameType getMethodName() {
        return methodName;
    }

    public void setMethodName(MethodNameType value) {
        this.methodName = value;
    }

    public MethodParamsType getMethodParams() {
        return methodParams;
    }

    public void setMethodParams(MethodParamsType value) {
        this.methodParams = value;
    }
}
