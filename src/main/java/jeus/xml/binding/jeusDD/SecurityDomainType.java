/*
 * Binds one security-domain element: a name string followed by five optional children for
 * authentication, authorization, identity assertion, credential verification and audit. JAXB reads
 * and writes the fields directly in the propOrder sequence, so the XML order of the children
 * follows that list. Every property follows one pattern: the getter returns the stored value or
 * null, the setter stores the given reference as is, and isSet reports non-null. No defaults are
 * filled or cleaned here, and no child is created on demand.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-domainType", propOrder = {
    "name",
    "authentication",
    "authorization",
    "identityAssertion",
    "credentialVerification",
    "audit"
})
public class SecurityDomainType extends JeusBinding {

    // Nothing here checks that the name is set or that it differs from other domains in the same
    // list.
    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "authentication")
    protected AuthenticationType authentication;

    @XmlElement(name = "authorization")
    protected AuthorizationType authorization;

    @XmlElement(name = "identity-assertion")
    protected IdentityAssertionType identityAssertion;

    @XmlElement(name = "credential-verification")
    protected CredentialVerificationType credentialVerification;

    @XmlElement(name = "audit")
    protected AuditType audit;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    // Returns null when the element was absent, so callers test isSetAuthentication or check for
    // null before reading into it.
    public AuthenticationType getAuthentication() {
        return authentication;
    }

    public void setAuthentication(AuthenticationType value) {
        this.authentication = value;
    }

    public boolean isSetAuthentication() {
        return (this.authentication != null);
    }

    public AuthorizationType getAuthorization() {
        return authorization;
    }

    public void setAuthorization(AuthorizationType value) {
        this.authorization = value;
    }

    public boolean isSetAuthorization() {
        return (this.authorization != null);
    }

    public IdentityAssertionType getIdentityAssertion() {
        return identityAssertion;
    }

    public void setIdentityAssertion(IdentityAssertionType value) {
        this.identityAssertion = value;
    }

    public boolean isSetIdentityAssertion() {
        return (this.identityAssertion != null);
    }

    public CredentialVerificationType getCredentialVerification() {
        return credentialVerification;
    }

    public void setCredentialVerification(CredentialVerificationType value) {
        this.credentialVerification = value;
    }

    public boolean isSetCredentialVerification() {
        return (this.credentialVerification != null);
    }

    public AuditType getAudit() {
        return audit;
    }

    public void setAudit(AuditType value) {
        this.audit = value;
    }

    public boolean isSetAudit() {
        return (this.audit != null);
    }
}
