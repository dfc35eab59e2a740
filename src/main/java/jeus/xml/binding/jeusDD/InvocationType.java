/*
 * Carries an invocation as three optional elements: a type string, a method described by
 * MethodParamType, and an argument string. Fields are bound directly, each getter returns the
 * stored value or null, and each isSet method reports whether the element was read or has been set
 * since.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * propOrder refers to the field invocationType, which shares its name with the schema type but
 * maps only to the element invocation-type. Renaming the field means updating propOrder too, or
 * JAXB rejects the class when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "invocationType", propOrder = {
    "invocationType",
    "invocationMethod",
    "invocationArgument"
})
public class InvocationType extends JeusBinding {

    @XmlElement(name = "invocation-type")
    protected String invocationType;

    @XmlElement(name = "invocation-method")
    protected MethodParamType invocationMethod;

    @XmlElement(name = "invocation-argument")
    protected String invocationArgument;

    public String getInvocationType() {
        return invocationType;
    }

    public void setInvocationType(String value) {
        this.invocationType = value;
    }

    public boolean isSetInvocationType() {
        return (this.invocationType != null);
    }

    public MethodParamType getInvocationMethod() {
        return invocationMethod;
    }

    public void setInvocationMethod(MethodParamType value) {
        this.invocationMethod = value;
    }

    public boolean isSetInvocationMethod() {
        return (this.invocationMethod != null);
    }

    public String getInvocationArgument() {
        return invocationArgument;
    }

    public void setInvocationArgument(String value) {
        this.invocationArgument = value;
    }

    public boolean isSetInvocationArgument() {
        return (this.invocationArgument != null);
    }
}
