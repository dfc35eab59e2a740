/*
 * Binds a method name together with an optional nested parameters element.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * The propOrder places method-params before method-name, so the parameters element comes first in
 * written output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "method-paramType", propOrder = {
    "methodParams",
    "methodName"
})
public class MethodParamType extends JeusBinding {

    // Its type holds a list of MethodParamType, so the two classes can nest inside each other to
    // any depth.
    @XmlElement(name = "method-params")
    protected MethodParamsType methodParams;

    @XmlElement(name = "method-name")
    protected String methodName;

    public MethodParamsType getMethodParams() {
        return methodParams;
    }

    public void setMethodParams(MethodParamsType value) {
        this.methodParams = value;
    }

    public boolean isSetMethodParams() {
        return (this.methodParams != null);
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String value) {
        this.methodName = value;
    }

    public boolean isSetMethodName() {
        return (this.methodName != null);
    }
}
