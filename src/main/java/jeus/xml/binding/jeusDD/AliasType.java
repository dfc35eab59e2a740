/*
 * Binds one alias entry that pairs an alias name with a real path. Both are plain strings, and
 * null means the element was absent. Neither has an unset method, so passing null to a setter is
 * how a value is cleared.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "aliasType", propOrder = {
    "aliasName",
    "realPath"
})
public class AliasType extends JeusBinding {

    @XmlElement(name = "alias-name")
    protected String aliasName;

    @XmlElement(name = "real-path")
    protected String realPath;

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String value) {
        this.aliasName = value;
    }

    public boolean isSetAliasName() {
        return (this.aliasName != null);
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String value) {
        this.realPath = value;
    }

    public boolean isSetRealPath() {
        return (this.realPath != null);
    }
}
