/*
 * Binds a list of application-repository strings, each written as a separate element in list
 * order.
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
@XmlType(name = "application-repositoryType", propOrder = {
    "applicationRepository"
})
public class ApplicationRepositoryType extends JeusBinding {

    @XmlElement(name = "application-repository")
    protected List<String> applicationRepository;

    public List<String> getApplicationRepository() {
        // Created on first access and returned live; there is no setter, so entries are added or
        // removed through this list.
        if (applicationRepository == null) {
            applicationRepository = new ArrayList<String>();
        }
        return this.applicationRepository;
    }

    public boolean isSetApplicationRepository() {
        // Empty and missing both report false, so an empty list is written as no elements.
        return ((this.applicationRepository != null) && (!this.applicationRepository.isEmpty()));
    }

    public void unsetApplicationRepository() {
        this.applicationRepository = null;
    }
}
