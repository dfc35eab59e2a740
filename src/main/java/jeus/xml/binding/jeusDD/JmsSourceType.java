/*
 * Binds a jms-source element that holds one export name, read and written by JAXB through the
 * field; the name is null when the element is absent.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-sourceType", propOrder = {
    "exportName"
})
public class JmsSourceType extends JeusBinding {

    @XmlElement(name = "export-name")
    protected String exportName;

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    // Returns true for any non-null value, including an empty string.
    public boolean isSetExportName() {
        return (this.exportName != null);
    }
}
