/*
 * Holds a list of bean entries. JAXB fills it from any of six element names, all of which bind to
 * JeusBeanType.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "beanlistType", propOrder = {
    "jeusBean"
})
public class BeanlistType extends JeusBinding {

    /** The beans: under jeus-bean, or under the element of their kind as the EJB compiler reads them. */
    @XmlElements({
        @XmlElement(name = "stateless", type = JeusBeanType.class),
        @XmlElement(name = "stateful", type = JeusBeanType.class),
        @XmlElement(name = "bean-managed", type = JeusBeanType.class),
        @XmlElement(name = "container-managed", type = JeusBeanType.class),
        @XmlElement(name = "message-driven", type = JeusBeanType.class),
        @XmlElement(name = "jeus-bean", type = JeusBeanType.class)
    })
    protected List<JeusBeanType> jeusBean;

    // Creates the list on the first call and returns the live list. There is no setter, so callers
    // add and remove beans through this list. Entries read under different element names all land
    // in this one list as the same type.
    public List<JeusBeanType> getJeusBean() {
        if (jeusBean == null) {
            jeusBean = new ArrayList<JeusBeanType>();
        }
        return this.jeusBean;
    }

    // An empty list counts as unset, so calling getJeusBean on its own does not make this return
    // true.
    public boolean isSetJeusBean() {
        return ((this.jeusBean != null) && (!this.jeusBean.isEmpty()));
    }

    public void unsetJeusBean() {
        this.jeusBean = null;
    }
}
