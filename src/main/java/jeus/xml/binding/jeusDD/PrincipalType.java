/*
 * Binds a principal element as a name and a class name, two optional strings that JAXB fills from
 * the name and classname child elements, in that order. Nothing here loads the class or checks the
 * name, and each isSet method only tests for null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "principalType", propOrder = {
    "name",
    "classname"
})
public class PrincipalType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "classname")
    protected String classname;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String value) {
        this.classname = value;
    }

    public boolean isSetClassname() {
        return (this.classname != null);
    }
}
