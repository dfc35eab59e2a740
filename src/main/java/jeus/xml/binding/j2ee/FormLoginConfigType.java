/*
 * Maps a form-login-config element holding two web application paths, the login page and the error
 * page, which JAXB writes in that order. Both are WarPathType values with plain accessors, and a
 * null one is omitted on output.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The form-login-config.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "form-login-configType", propOrder = {"formLoginPage", "formErrorPage"})
public class FormLoginConfigType {
    @XmlElement(name = "form-login-page")
    protected WarPathType formLoginPage;

    @XmlElement(name = "form-error-page")
    protected WarPathType formErrorPage;

    public WarPathType getFormLoginPage() {
        return formLoginPage;
    }

    public void setFormLoginPage(WarPathType value) {
        this.formLoginPage = value;
    }

    public WarPathType getFormErrorPage() {
        return formErrorPage;
    }

    public void setFormErrorPage(WarPathType value) {
        this.formErrorPage = value;
    }
}
