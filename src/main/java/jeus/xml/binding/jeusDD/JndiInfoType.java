/*
 * Binds a jndi-info element that pairs an export name with a reference name; both are plain
 * strings set and read as given, with null meaning the element was absent.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jndi-infoType", propOrder = {
    "exportName",
    "refName"
})
public class JndiInfoType extends JeusBinding {

    @XmlElement(name = "export-name")
    protected String exportName;

    @XmlElement(name = "ref-name")
    protected String refName;

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    // Each isSet test here only checks for null, so an empty string counts as set.
    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getRefName() {
        return refName;
    }

    public void setRefName(String value) {
        this.refName = value;
    }

    public boolean isSetRefName() {
        return (this.refName != null);
    }
}
