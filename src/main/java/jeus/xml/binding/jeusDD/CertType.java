/*
 * Binds a certificate description made of five optional string elements, written in this order:
 * alias, SKI, subjectDN, issuer and serialNo. Each has a getter, a setter and an isSet check that
 * is true for any non-null value, even an empty string. None has an unset method, so a value is
 * removed by setting it to null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "certType", propOrder = {
    "alias",
    "sKI",
    "subjectDN",
    "issuer",
    "serialNo"
})
public class CertType extends JeusBinding {

    @XmlElement(name = "alias")
    protected String alias;

    // The XML element is the upper-case SKI, while the field is sKI. propOrder refers to the field
    // name, so both spellings must stay as they are.
    @XmlElement(name = "SKI")
    protected String sKI;

    @XmlElement(name = "subjectDN")
    protected String subjectDN;

    @XmlElement(name = "issuer")
    protected String issuer;

    @XmlElement(name = "serialNo")
    protected String serialNo;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public boolean isSetAlias() {
        return (this.alias != null);
    }

    public String getSKI() {
        return sKI;
    }

    public void setSKI(String value) {
        this.sKI = value;
    }

    public boolean isSetSKI() {
        return (this.sKI != null);
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(String value) {
        this.subjectDN = value;
    }

    public boolean isSetSubjectDN() {
        return (this.subjectDN != null);
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String value) {
        this.issuer = value;
    }

    public boolean isSetIssuer() {
        return (this.issuer != null);
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String value) {
        this.serialNo = value;
    }

    public boolean isSetSerialNo() {
        return (this.serialNo != null);
    }
}
