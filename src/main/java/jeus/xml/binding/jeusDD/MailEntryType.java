/*
 * Binds a mail entry: an export name and a repeatable mail property element, each entry of which
 * is a name and value pair.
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
@XmlType(name = "mail-entryType", propOrder = {
    "exportName",
    "mailProperty"
})
public class MailEntryType extends JeusBinding {

    @XmlElement(name = "export-name")
    protected String exportName;

    @XmlElement(name = "mail-property")
    protected List<MailPropertyType> mailProperty;

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    // Returns the held list and creates it empty on the first call; there is no setter, so entries
    // are added or removed through this list.
    public List<MailPropertyType> getMailProperty() {
        if (mailProperty == null) {
            mailProperty = new ArrayList<MailPropertyType>();
        }
        return this.mailProperty;
    }

    // An empty list counts as unset.
    public boolean isSetMailProperty() {
        return ((this.mailProperty != null) && (!this.mailProperty.isEmpty()));
    }

    // The next getMailProperty call creates a fresh list.
    public void unsetMailProperty() {
        this.mailProperty = null;
    }
}
