/*
 * JAXB binding of an authentication-mechanism: descriptions, the mechanism type and the credential
 * interface class, marshalled in that order.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An authentication-mechanism.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authentication-mechanismType", propOrder = {"description", "authenticationMechanismType", "credentialInterface"})
public class AuthenticationMechanismType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    // Typed with this package's own String binding class, not java.lang.String, because a class in
    // the same package shadows the implicit java.lang import.
    @XmlElement(name = "authentication-mechanism-type")
    protected String authenticationMechanismType;

    @XmlElement(name = "credential-interface")
    protected FullyQualifiedClassType credentialInterface;

    public List<DescriptionType> getDescription() {
        // Creates and keeps the list lazily, so the getter never returns null and additions go
        // through the returned list.
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public String getAuthenticationMechanismType() {
        return authenticationMechanismType;
    }

    public void setAuthenticationMechanismType(String value) {
        this.authenticationMechanismType = value;
    }

    // Null when the document has no credential-interface element.
    public FullyQualifiedClassType getCredentialInterface() {
        return credentialInterface;
    }

    public void setCredentialInterface(FullyQualifiedClassType value) {
        this.credentialInterface = value;
    }
}
