/*
 * Binds the outbound-resourceadapter element: a list of connection definitions, a
 * transaction-support value, a list of authentication mechanisms and a reauthentication-support
 * flag, marshalled in that order. The two lists have no setters. Their getters create an empty
 * ArrayList on the first call and return the live list, so callers fill it with add and read
 * unmarshalled entries the same way.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The outbound-resourceadapter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outbound-resourceadapterType", propOrder = {"connectionDefinition", "transactionSupport", "authenticationMechanism", "reauthenticationSupport"})
public class OutboundResourceadapterType {
    @XmlElement(name = "connection-definition")
    protected List<ConnectionDefinitionType> connectionDefinition;

    @XmlElement(name = "transaction-support")
    protected TransactionSupportType transactionSupport;

    @XmlElement(name = "authentication-mechanism")
    protected List<AuthenticationMechanismType> authenticationMechanism;

    // Held as a TrueFalseType object rather than a boolean, so null means the element is absent.
    @XmlElement(name = "reauthentication-support")
    protected TrueFalseType reauthenticationSupport;

    // Returns the same list on every call once it exists. If no caller ever asks for it, the field
    // stays null and no connection-definition elements are marshalled.
    public List<ConnectionDefinitionType> getConnectionDefinition() {
        if (connectionDefinition == null) {
            connectionDefinition = new ArrayList<ConnectionDefinitionType>();
        }
        return connectionDefinition;
    }

    public TransactionSupportType getTransactionSupport() {
        return transactionSupport;
    }

    public void setTransactionSupport(TransactionSupportType value) {
        this.transactionSupport = value;
    }

    public List<AuthenticationMechanismType> getAuthenticationMechanism() {
        if (authenticationMechanism == null) {
            authenticationMechanism = new ArrayList<AuthenticationMechanismType>();
        }
        return authenticationMechanism;
    }

    public TrueFalseType getReauthenticationSupport() {
        return reauthenticationSupport;
    }

    public void setReauthenticationSupport(TrueFalseType value) {
        this.reauthenticationSupport = value;
    }
}
