/*
 * Binds a webserver-connection element whose children are a mixed sequence of listener elements of
 * six kinds. All of them land in one list in document order, each as the class its element name
 * maps to, so readers test each entry's type to tell kinds apart. The list is created lazily and
 * isSet needs at least one entry.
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
import jeus.xml.binding.util.JeusBindingInterface;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webserver-connectionType", propOrder = {
    "webtobListenerOrHttpListenerOrTcpListener"
})
public class WebserverConnectionType extends JeusBinding {

    // Each element name maps to one class; on writing, an entry's class chooses the element name,
    // so an HttpListenerType entry is written as http-listener.
    @XmlElements({
        @XmlElement(name = "http-listener", type = HttpListenerType.class),
        @XmlElement(name = "tcp-listener", type = TcpListenerType.class),
        @XmlElement(name = "udp-listener", type = UdpListenerType.class),
        @XmlElement(name = "webtob-listener", type = WebtobListenerType.class),
        @XmlElement(name = "tmax-listener", type = TmaxListenerType.class),
        @XmlElement(name = "ajp13-listener", type = WebserverConnectionType.Ajp13Listener.class)
    })
    protected List<JeusBindingInterface> webtobListenerOrHttpListenerOrTcpListener;

    public List<JeusBindingInterface> getWebtobListenerOrHttpListenerOrTcpListener() {
        if (webtobListenerOrHttpListenerOrTcpListener == null) {
            webtobListenerOrHttpListenerOrTcpListener = new ArrayList<JeusBindingInterface>();
        }
        return this.webtobListenerOrHttpListenerOrTcpListener;
    }

    public boolean isSetWebtobListenerOrHttpListenerOrTcpListener() {
        return ((this.webtobListenerOrHttpListenerOrTcpListener != null) && (!this.webtobListenerOrHttpListenerOrTcpListener.isEmpty()));
    }

    public void unsetWebtobListenerOrHttpListenerOrTcpListener() {
        this.webtobListenerOrHttpListenerOrTcpListener = null;
    }

    // Subclass with an anonymous type, used as the class for ajp13-listener entries; it adds
    // nothing to Ajp13ListenerType.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Ajp13Listener extends Ajp13ListenerType {
    }
}
