/*
 * Binds a list of mail entry elements, reached only through getMailEntry, which creates the list
 * lazily.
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
@XmlType(name = "mail-sourceType", propOrder = {
    "mailEntry"
})
public class MailSourceType extends JeusBinding {

    @XmlElement(name = "mail-entry")
    protected List<MailEntryType> mailEntry;

    public List<MailEntryType> getMailEntry() {
        if (mailEntry == null) {
            mailEntry = new ArrayList<MailEntryType>();
        }
        return this.mailEntry;
    }

    // A source whose list was fetched but never filled still counts as unset.
    public boolean isSetMailEntry() {
        return ((this.mailEntry != null) && (!this.mailEntry.isEmpty()));
    }

    public void unsetMailEntry() {
        this.mailEntry = null;
    }
}
