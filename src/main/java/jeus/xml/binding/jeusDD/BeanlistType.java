package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "beanlistType", propOrder = {
    "jeusBean"
})
public class BeanlistType extends JeusBinding {

    @XmlElement(name = "jeus-bean")
    protected List<JeusBeanType> jeusBean;

    public List<JeusBeanType> getJeusBean() {
        if (jeusBean == null) {
            jeusBean = new ArrayList<JeusBeanType>();
        }
        return this.jeusBean;
    }

    public boolean isSetJeusBean() {
        return ((this.jeusBean != null) && (!this.jeusBean.isEmpty()));
    }

    public void unsetJeusBean() {
        this.jeusBean = null;
    }
}
