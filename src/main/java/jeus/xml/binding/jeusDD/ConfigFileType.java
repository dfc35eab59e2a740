/*
 * Holds a configuration file entry as two optional strings, a file name and a path, read and
 * written straight through the JAXB fields in the order filename then filepath. Each isSet method
 * only tests for null, so an empty string still counts as set.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config-fileType", propOrder = {
    "filename",
    "filepath"
})
public class ConfigFileType extends JeusBinding {

    @XmlElement(name = "filename")
    protected String filename;

    @XmlElement(name = "filepath")
    protected String filepath;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String value) {
        this.filename = value;
    }

    public boolean isSetFilename() {
        return (this.filename != null);
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String value) {
        this.filepath = value;
    }

    public boolean isSetFilepath() {
        return (this.filepath != null);
    }
}
