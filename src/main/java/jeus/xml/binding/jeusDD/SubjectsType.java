/*
 * Holds the repeated subject elements in a lazily created list. getSubject returns the live list
 * for callers to fill, and isSetSubject treats an empty list the same as no list.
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
@XmlType(name = "subjectsType", propOrder = {
    "subject"
})
public class SubjectsType extends JeusBinding {

    @XmlElement(name = "subject")
    protected List<SubjectType> subject;

    public List<SubjectType> getSubject() {
        // The list is created on first access so that callers can append to the returned list
        // directly; unsetSubject drops it, and the next call creates a fresh one.
        if (subject == null) {
            subject = new ArrayList<SubjectType>();
        }
        return this.subject;
    }

    public boolean isSetSubject() {
        return ((this.subject != null) && (!this.subject.isEmpty()));
    }

    public void unsetSubject() {
        this.subject = null;
    }
}
