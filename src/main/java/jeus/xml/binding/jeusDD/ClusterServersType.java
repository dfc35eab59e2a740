/*
 * Binds the servers of a cluster as a list of server-name strings, with one element per name.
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
@XmlType(name = "cluster-serversType", propOrder = {
    "serverName"
})
public class ClusterServersType extends JeusBinding {

    @XmlElement(name = "server-name")
    protected List<String> serverName;

    // Creates the list on first use and returns it live. There is no setter, so members are added
    // through this list. An empty list counts as unset for isSetServerName.
    public List<String> getServerName() {
        if (serverName == null) {
            serverName = new ArrayList<String>();
        }
        return this.serverName;
    }

    public boolean isSetServerName() {
        return ((this.serverName != null) && (!this.serverName.isEmpty()));
    }

    public void unsetServerName() {
        this.serverName = null;
    }
}
