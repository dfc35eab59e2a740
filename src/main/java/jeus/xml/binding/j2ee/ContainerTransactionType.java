/*
 * Maps one container-transaction element, which pairs a list of method elements with a single
 * trans-attribute value, after optional descriptions. JAXB fills the fields directly and marshals
 * description, method and trans-attribute in that order.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A container-transaction: the transaction attribute of some methods.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "container-transactionType", propOrder = {"description", "method", "transAttribute"})
public class ContainerTransactionType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "method")
    protected List<MethodType> method;

    @XmlElement(name = "trans-attribute")
    protected TransAttributeType transAttribute;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    // Lazily created live list; every entry added here is grouped under the single transAttribute
    // of this object, and an element read without method children still yields an empty list
    // rather than null.
    public List<MethodType> getMethod() {
        if (method == null) {
            method = new ArrayList<MethodType>();
        }
        return method;
    }

    public TransAttributeType getTransAttribute() {
        return transAttribute;
    }

    public void setTransAttribute(TransAttributeType value) {
        this.transAttribute = value;
    }
}
