/*
 * Binds a secret-key element made of three strings: a key name, an algorithm name and a key value.
 * Each is kept exactly as read and written back in that order.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "secret-keyType", propOrder = {
    "keyname",
    "keyalgorithm",
    "keyvalue"
})
public class SecretKeyType extends JeusBinding {

    @XmlElement(name = "keyname")
    protected String keyname;

    @XmlElement(name = "keyalgorithm")
    protected String keyalgorithm;

    // Held as a plain string; this class does no conversion or checking.
    @XmlElement(name = "keyvalue")
    protected String keyvalue;

    public String getKeyname() {
        return keyname;
    }

    public void setKeyname(String value) {
        this.keyname = value;
    }

    public boolean isSetKeyname() {
        return (this.keyname != null);
    }

    public String getKeyalgorithm() {
        return keyalgorithm;
    }

    public void setKeyalgorithm(String value) {
        this.keyalgorithm = value;
    }

    public boolean isSetKeyalgorithm() {
        return (this.keyalgorithm != null);
    }

    public String getKeyvalue() {
        return keyvalue;
    }

    public void setKeyvalue(String value) {
        this.keyvalue = value;
    }

    // Only null counts as unset, so a value that is set and later replaced by null is no longer
    // written.
    public boolean isSetKeyvalue() {
        return (this.keyvalue != null);
    }
}
