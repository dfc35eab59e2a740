/*
 * JAXB binding for a persistence-optimize element whose single child, engine-type, is held as a
 * raw string.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "persistence-optimizeType", propOrder = {
    "engineType"
})
public class PersistenceOptimizeType extends JeusBinding {

    @XmlElement(name = "engine-type")
    protected String engineType;

    public String getEngineType() {
        // Returns the string as read, with no check against a fixed set of engine names; null when
        // the element is absent.
        return engineType;
    }

    public void setEngineType(String value) {
        this.engineType = value;
    }

    public boolean isSetEngineType() {
        return (this.engineType != null);
    }
}
