/*
 * Binds messageadapter as a list of messagelistener entries; InboundResourceadapterType holds it
 * as its only child. The getter builds the list on first call and returns it live, so listeners
 * are added to the returned list.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The messageadapter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "messageadapterType", propOrder = {"messagelistener"})
public class MessageadapterType {
    @XmlElement(name = "messagelistener")
    protected List<MessagelistenerType> messagelistener;

    public List<MessagelistenerType> getMessagelistener() {
        if (messagelistener == null) {
            messagelistener = new ArrayList<MessagelistenerType>();
        }
        return messagelistener;
    }
}
