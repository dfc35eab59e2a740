package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ws-engineType")
public class WsEngineType extends JeusBinding {

    /**
     * The sections of the web server's configuration (node, server groups, servers, ...), kept as
     * the elements WSMain.xml has.
     */
    @XmlAnyElement
    protected List<Element> any;

    public List<Element> getAny() {
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return any;
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public WsEngineType cloneWsEngineType() throws JAXBException {
        return (WsEngineType) BindingSupport.deepCopy(this);
    }
}
