/*
 * Binds the webadmin-config element: an optional suspend-on-boot flag and a list of allowed-server
 * names. The flag sits in a Boolean so absence survives a read and write, with isSuspendOnBoot
 * reporting false when it is absent; the list is created on first access and its isSet check needs
 * a non-empty list.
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
@XmlType(name = "webadmin-configType", propOrder = {
    "suspendOnBoot",
    "allowedServer"
})
public class WebadminConfigType extends JeusBinding {

    @XmlElement(name = "suspend-on-boot")
    protected Boolean suspendOnBoot;

    @XmlElement(name = "allowed-server")
    protected List<String> allowedServer;

    public boolean isSuspendOnBoot() {
        return (suspendOnBoot == null) ? false : suspendOnBoot;
    }

    public void setSuspendOnBoot(boolean value) {
        this.suspendOnBoot = value;
    }

    public boolean isSetSuspendOnBoot() {
        return (this.suspendOnBoot != null);
    }

    public void unsetSuspendOnBoot() {
        this.suspendOnBoot = null;
    }

    // Adding to the returned list is how servers are added; there is no setter for the list.
    public List<String> getAllowedServer() {
        if (allowedServer == null) {
            allowedServer = new ArrayList<String>();
        }
        return this.allowedServer;
    }

    public boolean isSetAllowedServer() {
        return ((this.allowedServer != null) && (!this.allowedServer.isEmpty()));
    }

    public void unsetAllowedServer() {
        this.allowedServer = null;
    }
}
