/*
 * JAXB binding of the xml-file-repository element, which holds at most one config-file child; the
 * getter, setter and isSet check all read or write that single field.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xml-file-repositoryType", propOrder = {
    "configFile"
})
public class XmlFileRepositoryType extends JeusBinding {

    @XmlElement(name = "config-file")
    protected ConfigFileType configFile;

    public ConfigFileType getConfigFile() {
        return configFile;
    }

    public void setConfigFile(ConfigFileType value) {
        this.configFile = value;
    }

    // False both before any value is set and after setConfigFile(null).
    public boolean isSetConfigFile() {
        return (this.configFile != null);
    }
}
