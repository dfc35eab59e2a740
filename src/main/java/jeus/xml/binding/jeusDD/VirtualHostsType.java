package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "virtual-hostsType", propOrder = {
    "enable",
    "host"
})
@XmlRootElement(name = "virtual-hosts")
public class VirtualHostsType extends JeusBinding {

    @XmlElement(name = "enable")
    protected Boolean enable;

    @XmlElement(name = "host")
    protected List<VirtualNodeType> host;

    public boolean isEnable() {
        return (enable == null) ? false : enable;
    }

    public void setEnable(boolean value) {
        this.enable = value;
    }

    public boolean isSetEnable() {
        return (this.enable != null);
    }

    public void unsetEnable() {
        this.enable = null;
    }

    public List<VirtualNodeType> getHost() {
        if (host == null) {
            host = new ArrayList<VirtualNodeType>();
        }
        return this.host;
    }

    public boolean isSetHost() {
        return ((this.host != null) && (!this.host.isEmpty()));
    }

    public void unsetHost() {
        this.host = null;
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public VirtualHostsType cloneVirtualHostsType() throws JAXBException {
        return (VirtualHostsType) BindingSupport.deepCopy(this);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
    }
}
