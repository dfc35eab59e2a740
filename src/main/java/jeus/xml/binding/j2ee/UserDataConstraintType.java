/*
 * Binds a user-data-constraint: a lazily created description list followed by one
 * transport-guarantee, in that propOrder.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A user-data-constraint.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "user-data-constraintType", propOrder = {"description", "transportGuarantee"})
public class UserDataConstraintType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    // TransportGuaranteeType is a subclass of this package's String wrapper, so its text is read
    // through getValue(); null omits the element.
    @XmlElement(name = "transport-guarantee")
    protected TransportGuaranteeType transportGuarantee;

    // Never null; the first call stores an empty list that callers fill and JAXB marshals.
    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public TransportGuaranteeType getTransportGuarantee() {
        return transportGuarantee;
    }

    public void setTransportGuarantee(TransportGuaranteeType value) {
        this.transportGuarantee = value;
    }
}
