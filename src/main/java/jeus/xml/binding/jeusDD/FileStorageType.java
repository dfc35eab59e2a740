/*
 * Maps file-storageType, whose only content is a path element. The path is a plain string with no
 * default. isSetPath() is true for any non-null value, and setPath(null) removes the element from
 * output.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "file-storageType", propOrder = {
    "path"
})
public class FileStorageType extends JeusBinding {

    @XmlElement(name = "path")
    protected String path;

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public boolean isSetPath() {
        return (this.path != null);
    }
}
