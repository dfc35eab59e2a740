/*
 * Wraps the repeated server elements of a serversType in one list that JAXB fills directly. There
 * is no setter, so callers change the contents through the live list returned by getServer.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serversType", propOrder = {
    "server"
})
public class ServersType extends JeusBinding {

    @XmlElement(name = "server")
    protected List<ServerType> server;

    // Creates the empty list on the first call. isSetServer still reports false until an entry is
    // added.
    public List<ServerType> getServer() {
        if (server == null) {
            server = new ArrayList<ServerType>();
        }
        return this.server;
    }

    public boolean isSetServer() {
        return ((this.server != null) && (!this.server.isEmpty()));
    }

    public void unsetServer() {
        this.server = null;
    }
}
