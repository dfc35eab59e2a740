/*
 * Pairs a servlet name with an optional run-as-identity block for the servletType element. JAXB
 * maps both fields directly and writes servlet-name first.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servletType", propOrder = {
    "servletName",
    "runAsIdentity"
})
public class ServletType extends JeusBinding {

    @XmlElement(name = "servlet-name")
    protected String servletName;

    @XmlElement(name = "run-as-identity")
    protected RunAsIdentityType runAsIdentity;

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String value) {
        this.servletName = value;
    }

    public boolean isSetServletName() {
        return (this.servletName != null);
    }

    // Returns null when no run-as-identity element was given. isSetRunAsIdentity tests exactly
    // that null, so a caller that needs the identity should check it first.
    public RunAsIdentityType getRunAsIdentity() {
        return runAsIdentity;
    }

    public void setRunAsIdentity(RunAsIdentityType value) {
        this.runAsIdentity = value;
    }

    public boolean isSetRunAsIdentity() {
        return (this.runAsIdentity != null);
    }
}
