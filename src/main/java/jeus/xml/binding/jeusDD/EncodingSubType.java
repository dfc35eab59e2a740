/*
 * Holds two optional text values, default and forced, for one encoding setting, bound to XML by
 * JAXB; each counts as set when it is non-null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "encoding-subType", propOrder = {
    "_default",
    "forced"
})
public class EncodingSubType extends JeusBinding {

    // The field has a leading underscore because default is a Java keyword; the XML element is
    // still named default.
    @XmlElement(name = "default")
    protected String _default;

    @XmlElement(name = "forced")
    protected String forced;

    public String getDefault() {
        return _default;
    }

    public void setDefault(String value) {
        this._default = value;
    }

    public boolean isSetDefault() {
        return (this._default != null);
    }

    public String getForced() {
        return forced;
    }

    public void setForced(String value) {
        this.forced = value;
    }

    public boolean isSetForced() {
        return (this.forced != null);
    }
}
