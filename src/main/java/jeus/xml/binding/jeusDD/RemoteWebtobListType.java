/*
 * Binds a list of remote-webtob entries. The getter creates the list lazily and hands it out live,
 * so callers add to it directly, and the list is treated as unset when it is null or empty.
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
@XmlType(name = "remote-webtob-listType", propOrder = {
    "remoteWebtob"
})
public class RemoteWebtobListType extends JeusBinding {

    @XmlElement(name = "remote-webtob")
    protected List<RemoteWebtobType> remoteWebtob;

    public List<RemoteWebtobType> getRemoteWebtob() {
        if (remoteWebtob == null) {
            remoteWebtob = new ArrayList<RemoteWebtobType>();
        }
        return this.remoteWebtob;
    }

    public boolean isSetRemoteWebtob() {
        return ((this.remoteWebtob != null) && (!this.remoteWebtob.isEmpty()));
    }

    // After this call, a list returned earlier no longer belongs to the object; the next getter
    // call starts a new empty one.
    public void unsetRemoteWebtob() {
        this.remoteWebtob = null;
    }
}
