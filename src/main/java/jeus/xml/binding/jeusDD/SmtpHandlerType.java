/*
 * Binds an smtp-handlerType element, adding SMTP host, from, to, cc and bcc address strings to the
 * fields inherited from CommonHandlerType. JAXB writes these five elements in the listed
 * propOrder. Each stays null when absent, the getters return it unchanged, and with no unset
 * methods a value is cleared by setting null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "smtp-handlerType", propOrder = {
    "smtpHostAddress",
    "fromAddress",
    "toAddress",
    "ccAddress",
    "bccAddress"
})
public class SmtpHandlerType extends CommonHandlerType {

    @XmlElement(name = "smtp-host-address")
    protected String smtpHostAddress;

    @XmlElement(name = "from-address")
    protected String fromAddress;

    // Held as a single string; nothing here splits or checks it, so whatever the XML holds is kept
    // as is.
    @XmlElement(name = "to-address")
    protected String toAddress;

    @XmlElement(name = "cc-address")
    protected String ccAddress;

    @XmlElement(name = "bcc-address")
    protected String bccAddress;

    // Returns null, not an empty string, when smtp-host-address is missing.
    public String getSmtpHostAddress() {
        return smtpHostAddress;
    }

    public void setSmtpHostAddress(String value) {
        this.smtpHostAddress = value;
    }

    public boolean isSetSmtpHostAddress() {
        return (this.smtpHostAddress != null);
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String value) {
        this.fromAddress = value;
    }

    public boolean isSetFromAddress() {
        return (this.fromAddress != null);
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String value) {
        this.toAddress = value;
    }

    public boolean isSetToAddress() {
        return (this.toAddress != null);
    }

    public String getCcAddress() {
        return ccAddress;
    }

    public void setCcAddress(String value) {
        this.ccAddress = value;
    }

    public boolean isSetCcAddress() {
        return (this.ccAddress != null);
    }

    public String getBccAddress() {
        return bccAddress;
    }

    public void setBccAddress(String value) {
        this.bccAddress = value;
    }

    // True for any non-null value, so an empty string still counts as set.
    public boolean isSetBccAddress() {
        return (this.bccAddress != null);
    }
}
