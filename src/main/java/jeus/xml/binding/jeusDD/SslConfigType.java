/*
 * Binds an ssl-configType element: switches for enabling SSL and client authentication, the
 * protocol, a repeatable list of cipher suites, and the file, password, type and management
 * algorithm for both a keystore and a truststore. JAXB fills the fields directly and writes them
 * in the propOrder sequence, omitting nulls. The two flags are boxed Booleans whose getters return
 * false when unset, each string stays null when absent and is returned unchanged, and the
 * cipher-suite list is built lazily and returned live.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ssl-configType", propOrder = {
    "enableSecure",
    "clientAuth",
    "sslProtocol",
    "cipherSuite",
    "keystoreFile",
    "keystorePass",
    "keystoreType",
    "keyManagementAlgorithm",
    "truststoreFile",
    "truststorePass",
    "truststoreType",
    "trustManagementAlgorithm"
})
public class SslConfigType extends JeusBinding {

    @XmlElement(name = "enable-secure")
    protected Boolean enableSecure;

    @XmlElement(name = "client-auth")
    protected Boolean clientAuth;

    @XmlElement(name = "ssl-protocol")
    protected String sslProtocol;

    // Each cipher-suite element adds one string, kept in document order; duplicates are not
    // removed.
    @XmlElement(name = "cipher-suite")
    protected List<String> cipherSuite;

    @XmlElement(name = "keystore-file")
    protected String keystoreFile;

    // Kept as a plain String field, so the value stays in memory for the life of this object.
    @XmlElement(name = "keystore-pass")
    protected String keystorePass;

    @XmlElement(name = "keystore-type")
    protected String keystoreType;

    @XmlElement(name = "key-management-algorithm")
    protected String keyManagementAlgorithm;

    @XmlElement(name = "truststore-file")
    protected String truststoreFile;

    @XmlElement(name = "truststore-pass")
    protected String truststorePass;

    @XmlElement(name = "truststore-type")
    protected String truststoreType;

    @XmlElement(name = "trust-management-algorithm")
    protected String trustManagementAlgorithm;

    // Returns false both when enable-secure is false and when it is absent; isSetEnableSecure
    // separates the two cases.
    public boolean isEnableSecure() {
        return (enableSecure == null) ? false : enableSecure;
    }

    public void setEnableSecure(boolean value) {
        this.enableSecure = value;
    }

    public boolean isSetEnableSecure() {
        return (this.enableSecure != null);
    }

    public void unsetEnableSecure() {
        this.enableSecure = null;
    }

    public boolean isClientAuth() {
        return (clientAuth == null) ? false : clientAuth;
    }

    public void setClientAuth(boolean value) {
        this.clientAuth = value;
    }

    public boolean isSetClientAuth() {
        return (this.clientAuth != null);
    }

    public void unsetClientAuth() {
        this.clientAuth = null;
    }

    // Null when ssl-protocol is absent; no default protocol is chosen here.
    public String getSslProtocol() {
        return sslProtocol;
    }

    public void setSslProtocol(String value) {
        this.sslProtocol = value;
    }

    public boolean isSetSslProtocol() {
        return (this.sslProtocol != null);
    }

    // Returns the live list, creating it empty on first use, so cipher suites are added through
    // the result, since no setter exists.
    public List<String> getCipherSuite() {
        if (cipherSuite == null) {
            cipherSuite = new ArrayList<String>();
        }
        return this.cipherSuite;
    }

    // A list that callers have emptied reports unset, the same as one never created.
    public boolean isSetCipherSuite() {
        return ((this.cipherSuite != null) && (!this.cipherSuite.isEmpty()));
    }

    // Drops the list so the element is left out when written; a later getCipherSuite call starts a
    // new empty list.
    public void unsetCipherSuite() {
        this.cipherSuite = null;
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

    // Returned as stored in the XML, with no decoding or masking here.
    public String getKeystorePass() {
        return keystorePass;
    }

    public void setKeystorePass(String value) {
        this.keystorePass = value;
    }

    public boolean isSetKeystorePass() {
        return (this.keystorePass != null);
    }

    // Null when keystore-type is absent; this class does not fall back to any default store type.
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

    // The truststore fields mirror the keystore ones and are independent, so setting one side does
    // not fill in the other.
    public String getTruststoreFile() {
        return truststoreFile;
    }

    public void setTruststoreFile(String value) {
        this.truststoreFile = value;
    }

    public boolean isSetTruststoreFile() {
        return (this.truststoreFile != null);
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

    public String getTruststoreType() {
        return truststoreType;
    }

    public void setTruststoreType(String value) {
        this.truststoreType = value;
    }

    public boolean isSetTruststoreType() {
        return (this.truststoreType != null);
    }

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
