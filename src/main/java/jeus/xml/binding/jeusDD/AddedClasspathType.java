/*
 * Binds a list of class-path strings; the getter creates the list on first use and returns it
 * live, so callers add entries by changing that list.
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
@XmlType(name = "added-classpathType", propOrder = {
    "classPath"
})
public class AddedClasspathType extends JeusBinding {

    @XmlElement(name = "class-path")
    protected List<String> classPath;

    public List<String> getClassPath() {
        if (classPath == null) {
            classPath = new ArrayList<String>();
        }
        return this.classPath;
    }

    public boolean isSetClassPath() {
        // An empty list counts as unset, so calling getClassPath without adding anything still
        // leaves the element absent.
        return ((this.classPath != null) && (!this.classPath.isEmpty()));
    }

    public void unsetClassPath() {
        this.classPath = null;
    }
}
