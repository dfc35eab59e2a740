/*
 * Maps the exclude-list element: optional descriptions followed by the method elements it lists,
 * bound field by field through JAXB in that order.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The exclude-list: methods nobody may call.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exclude-listType", propOrder = {"description", "method"})
public class ExcludeListType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "method")
    protected List<MethodType> method;

    // Creates the method list on first call and returns that same instance afterwards, so entries
    // added here are marshalled.
    public List<MethodType> getMethod() {
        if (method == null) {
            method = new ArrayList<MethodType>();
        }
        return method;
    }
}
