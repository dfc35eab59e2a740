/*
 * Collects every bean of an ejb-jar in one mixed list, where the element name decides the Java
 * class. Session, entity and message-driven children are read into SessionBeanType, EntityBeanType
 * and MessageDrivenBeanType objects and kept in document order.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * The enterprise-beans of ejb-jar.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enterprise-beansType", propOrder = {"sessionOrEntityOrMessageDriven"})
public class EnterpriseBeansType {
    @XmlElements({
        @XmlElement(name = "session", type = SessionBeanType.class),
        @XmlElement(name = "entity", type = EntityBeanType.class),
        @XmlElement(name = "message-driven", type = MessageDrivenBeanType.class)
    })
    protected List<Object> sessionOrEntityOrMessageDriven;

    // Lazily created. On marshalling, each item's runtime class selects which of the three element
    // names it is written under, so an item of any other class matches none of the mappings.
    public List<Object> getSessionOrEntityOrMessageDriven() {
        if (sessionOrEntityOrMessageDriven == null) {
            sessionOrEntityOrMessageDriven = new ArrayList<Object>();
        }
        return sessionOrEntityOrMessageDriven;
    }
}
