/*
 * Holds external sources: any number of jms-source and connector elements followed by at most one
 * tmax-source. The two lists are created lazily by their getters, so callers add entries through
 * the returned live list. isSet treats an empty list like a missing one, and unset drops the list
 * so that none of its elements is written. fillDefault and cleanDefault walk only the connector
 * list and hand each ConnectorType the same pass; JMS and tmax-source entries are left untouched.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "external-sourceType", propOrder = {
    "jmsSource",
    "connector",
    "tmaxSource"
})
public class ExternalSourceType extends JeusBinding {

    @XmlElement(name = "jms-source")
    protected List<JmsSourceType> jmsSource;

    @XmlElement(name = "connector")
    protected List<ConnectorType> connector;

    @XmlElement(name = "tmax-source")
    protected TmaxSourceType tmaxSource;

    // Creating the list on first call means a read changes state: after getJmsSource() on an
    // untouched object the field is an empty list, yet isSetJmsSource() still returns false.
    public List<JmsSourceType> getJmsSource() {
        if (jmsSource == null) {
            jmsSource = new ArrayList<JmsSourceType>();
        }
        return this.jmsSource;
    }

    public boolean isSetJmsSource() {
        return ((this.jmsSource != null) && (!this.jmsSource.isEmpty()));
    }

    // Setting null rather than clearing means a list obtained earlier from the getter no longer
    // belongs to this object, and edits to it are not written.
    public void unsetJmsSource() {
        this.jmsSource = null;
    }

    public List<ConnectorType> getConnector() {
        if (connector == null) {
            connector = new ArrayList<ConnectorType>();
        }
        return this.connector;
    }

    public boolean isSetConnector() {
        return ((this.connector != null) && (!this.connector.isEmpty()));
    }

    public void unsetConnector() {
        this.connector = null;
    }

    public TmaxSourceType getTmaxSource() {
        return tmaxSource;
    }

    // A single object, not a list; passing null removes tmax-source, as there is no separate
    // unset.
    public void setTmaxSource(TmaxSourceType value) {
        this.tmaxSource = value;
    }

    public boolean isSetTmaxSource() {
        return (this.tmaxSource != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Only connectors get defaults. A null list is skipped rather than created, so on an
        // object with no connectors this allocates nothing. A JAXBException from any connector
        // stops the loop and leaves the later connectors unfilled.
        if (connector != null) {
            for (ConnectorType item : connector) {
                item.fillDefault();
            }
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Walks the same connector list as fillDefault. Unlike fillDefault it declares no checked
        // exception, so callers need no try block.
        if (connector != null) {
            for (ConnectorType item : connector) {
                item.cleanDefault();
            }
        }
    }
}
