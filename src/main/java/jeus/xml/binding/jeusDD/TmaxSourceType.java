/*
 * Binds tmax-sourceType, which groups repeated tmax, tmax-cluster and jtmax entries with one
 * optional tmax-monitor. The lists are created lazily by their getters and have no setters, so
 * callers fill them by adding to the returned list. An empty list counts as unset.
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
@XmlType(name = "tmax-sourceType", propOrder = {
    "tmax",
    "tmaxCluster",
    "jtmax",
    "tmaxMonitor"
})
public class TmaxSourceType extends JeusBinding {

    // A repeated element; each occurrence becomes one list entry, kept in document order.
    @XmlElement(name = "tmax")
    protected List<TmaxType> tmax;

    @XmlElement(name = "tmax-cluster")
    protected List<TmaxClusterType> tmaxCluster;

    @XmlElement(name = "jtmax")
    protected List<JtmaxType> jtmax;

    @XmlElement(name = "tmax-monitor")
    protected TmaxMonitorType tmaxMonitor;

    // Creates an empty ArrayList on the first call and returns the field itself, so additions and
    // removals change this object directly. On a fresh instance this makes tmax non-null, yet
    // isSetTmax stays false until an entry is added.
    public List<TmaxType> getTmax() {
        if (tmax == null) {
            tmax = new ArrayList<TmaxType>();
        }
        return this.tmax;
    }

    // Tests both null and emptiness, so a list that was fetched but never filled reports false,
    // just as one never created does.
    public boolean isSetTmax() {
        return ((this.tmax != null) && (!this.tmax.isEmpty()));
    }

    // Drops the reference to the list. A later getTmax starts a new empty list, and any list a
    // caller kept from before no longer belongs to this object.
    public void unsetTmax() {
        this.tmax = null;
    }

    public List<TmaxClusterType> getTmaxCluster() {
        if (tmaxCluster == null) {
            tmaxCluster = new ArrayList<TmaxClusterType>();
        }
        return this.tmaxCluster;
    }

    public boolean isSetTmaxCluster() {
        return ((this.tmaxCluster != null) && (!this.tmaxCluster.isEmpty()));
    }

    public void unsetTmaxCluster() {
        this.tmaxCluster = null;
    }

    public List<JtmaxType> getJtmax() {
        if (jtmax == null) {
            jtmax = new ArrayList<JtmaxType>();
        }
        return this.jtmax;
    }

    public boolean isSetJtmax() {
        return ((this.jtmax != null) && (!this.jtmax.isEmpty()));
    }

    public void unsetJtmax() {
        this.jtmax = null;
    }

    // Returns the monitor object by reference, or null when no tmax-monitor element is present.
    public TmaxMonitorType getTmaxMonitor() {
        return tmaxMonitor;
    }

    public void setTmaxMonitor(TmaxMonitorType value) {
        this.tmaxMonitor = value;
    }

    public boolean isSetTmaxMonitor() {
        return (this.tmaxMonitor != null);
    }
}
