/*
 * Binds a server-side SSL configuration. It inherits the port from the SSL base binding and adds
 * fourteen optional strings: client authentication, key alias, protocol, cipher suite, revocation
 * list file, key store and trust store files, passwords and types, and the key and trust
 * management algorithm names. For a derived type, JAXB writes the base type's port element before
 * the elements listed here. Each property has a getter, a setter that stores the string as is, and
 * an isSet check that is true only for non-null. Nothing here parses or validates any value.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists only this class's own fields; the inherited port is ordered by the base type
 * instead.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "server-sslType", propOrder = {
    "clientAuth",
    "keyAlias",
    "sslProtocol",
    "cipherSuite",
    "crlFile",
    "keystoreFile",
    "keystorePass",
    "keystoreKeypassword",
    "truststorePass",
    "keystoreType",
    "keyManagementAlgorithm",
    "truststoreFile",
    "truststoreType",
    "trustManagementAlgorithm"
})
public class ServerSslType extends SecuritySslType {

    // Kept as free text rather than a boolean or enum, so any string read from the file is
    // accepted unchanged.
    @XmlElement(name = "client-auth")
    protected String clientAuth;

    @XmlElement(name = "key-alias")
    protected String keyAlias;

    @XmlElement(name = "ssl-protocol")
    protected String sslProtocol;

    @XmlElement(name = "cipher-suite")
    protected String cipherSuite;

    // A file path string; the file is not opened or checked here.
    @XmlElement(name = "crl-file")
    protected String crlFile;

    @XmlElement(name = "keystore-file")
    protected String keystoreFile;

    // Stored as read; the getter returns the same string with no decoding.
    @XmlElement(name = "keystore-pass")
    protected String keystorePass;

    @XmlElement(name = "keystore-keypassword")
    protected String keystoreKeypassword;

    // Comes before keystore-type in propOrder, so written XML places the trust store password
    // among the key store elements rather than next to truststore-file.
    @XmlElement(name = "truststore-pass")
    protected String truststorePass;

    @XmlElement(name = "keystore-type")
    protected String keystoreType;

    @XmlElement(name = "key-management-algorithm")
    protected String keyManagementAlgorithm;

    @XmlElement(name = "truststore-file")
    protected String truststoreFile;

    @XmlElement(name = "truststore-type")
    protected String truststoreType;

    @XmlElement(name = "trust-management-algorithm")
    protected String trustManagementAlgorithm;

    public String getClientAuth() {
        return clientAuth;
    }

    // setClientAuth(null) unsets the element; unlike the inherited port, these strings have no
    // separate unset method.
    public void setClientAuth(String value) {
        this.clientAuth = value;
    }

    public boolean isSetClientAuth() {
        return (this.clientAuth != null);
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String value) {
        this.keyAlias = value;
    }

    public boolean isSetKeyAlias() {
        return (this.keyAlias != null);
    }

    public String getSslProtocol() {
        return sslProtocol;
    }

    public void setSslProtocol(String value) {
        this.sslProtocol = value;
    }

    public boolean isSetSslProtocol() {
        return (this.sslProtocol != null);
    }

    public String getCipherSuite() {
        return cipherSuite;
    }

    public void setCipherSuite(String value) {
        this.cipherSuite = value;
    }

    public boolean isSetCipherSuite() {
        return (this.cipherSuite != null);
    }

    public String getCrlFile() {
        return crlFile;
    }

    public void setCrlFile(String value) {
        this.crlFile = value;
    }

    public boolean isSetCrlFile() {
        return (this.crlFile != null);
    }

    public String getKeystoreFile() {
        return keystoreFile;
    }

    public void setKeystoreFile(String value) {
        this.keystoreFile = value;
    }

    public boolean isSetKeystoreFile() {
        return (this.keystoreFile != null);
    }

    public String getKeystorePass() {
        return keystorePass;
    }

    public void setKeystorePass(String value) {
        this.keystorePass = value;
    }

    public boolean isSetKeystorePass() {
        return (this.keystorePass != null);
    }

    public String getKeystoreKeypassword() {
        return keystoreKeypassword;
    }

    public void setKeystoreKeypassword(String value) {
        this.keystoreKeypassword = value;
    }

    public boolean isSetKeystoreKeypassword() {
        return (this.keystoreKeypassword != null);
    }

    public String getTruststorePass() {
        return truststorePass;
    }

    public void setTruststorePass(String value) {
        this.truststorePass = value;
    }

    public boolean isSetTruststorePass() {
        return (this.truststorePass != null);
    }

    public String getKeystoreType() {
        return keystoreType;
    }

    public void setKeystoreType(String value) {
        this.keystoreType = value;
    }

    public boolean isSetKeystoreType() {
        return (this.keystoreType != null);
    }

    public String getKeyManagementAlgorithm() {
        return keyManagementAlgorithm;
    }

    public void setKeyManagementAlgorithm(String value) {
        this.keyManagementAlgorithm = value;
    }

    public boolean isSetKeyManagementAlgorithm() {
        return (this.keyManagementAlgorithm != null);
    }

    public String getTruststoreFile() {
        return truststoreFile;
    }

    public void setTruststoreFile(String value) {
        this.truststoreFile = value;
    }

    public boolean isSetTruststoreFile() {
        return (this.truststoreFile != null);
    }

    public String getTruststoreType() {
        return truststoreType;
    }

    public void setTruststoreType(String value) {
        this.truststoreType = value;
    }

    public boolean isSetTruststoreType() {
        return (this.truststoreType != null);
    }

    // The last element in propOrder, so it is written after truststore-type.
    public String getTrustManagementAlgorithm() {
        return trustManagementAlgorithm;
    }

    public void setTrustManagementAlgorithm(String value) {
        this.trustManagementAlgorithm = value;
    }

    public boolean isSetTrustManagementAlgorithm() {
        return (this.trustManagementAlgorithm != null);
    }
}
