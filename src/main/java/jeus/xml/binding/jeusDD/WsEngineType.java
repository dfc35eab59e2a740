package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ws-engineType")
public class WsEngineType extends JeusBinding {

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public WsEngineType cloneWsEngineType() throws JAXBException {
        return (WsEngineType) BindingSupport.deepCopy(this);
    }
}
