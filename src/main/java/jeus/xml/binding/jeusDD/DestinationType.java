/*
 * Describes one destination element by name, export name and type string, plus a multiple-receiver
 * flag, three counts and three further strings. The strings come back null when absent. The flag
 * and the counts use primitive getters that fall back to false or 0, and each has an unset method
 * to restore absence. Setters store values as given, with no check that lowMark stays at or below
 * highMark or within limit.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "destinationType", propOrder = {
    "name",
    "exportName",
    "type",
    "multipleReceiver",
    "limit",
    "lowMark",
    "highMark",
    "localDistribute",
    "queueClusterName",
    "topicClusterName"
})
public class DestinationType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "export-name")
    protected String exportName;

    // Kept as free text, so any string is accepted; no enumeration type is used.
    @XmlElement(name = "type")
    protected String type;

    // A Boolean wrapper so absence can be told apart from an explicit false.
    @XmlElement(name = "multiple-receiver")
    protected Boolean multipleReceiver;

    @XmlElement(name = "limit")
    protected Integer limit;

    @XmlElement(name = "low-mark")
    protected Integer lowMark;

    @XmlElement(name = "high-mark")
    protected Integer highMark;

    @XmlElement(name = "local-distribute")
    protected String localDistribute;

    @XmlElement(name = "queue-cluster-name")
    protected String queueClusterName;

    @XmlElement(name = "topic-cluster-name")
    protected String topicClusterName;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public boolean isSetType() {
        return (this.type != null);
    }

    // Returns false when unset; isSetMultipleReceiver is the only way to tell that apart from a
    // stored false.
    public boolean isMultipleReceiver() {
        return (multipleReceiver == null) ? false : multipleReceiver;
    }

    public void setMultipleReceiver(boolean value) {
        this.multipleReceiver = value;
    }

    public boolean isSetMultipleReceiver() {
        return (this.multipleReceiver != null);
    }

    public void unsetMultipleReceiver() {
        this.multipleReceiver = null;
    }

    // Example: a destination with no limit element gives getLimit() 0 and isSetLimit() false;
    // setLimit(0) then makes isSetLimit() true while getLimit() stays the same.
    public int getLimit() {
        return (limit == null) ? 0 : limit;
    }

    public void setLimit(int value) {
        this.limit = value;
    }

    public boolean isSetLimit() {
        return (this.limit != null);
    }

    public void unsetLimit() {
        this.limit = null;
    }

    // Falls back to 0 just as limit does, so an absent low mark and an explicit 0 look equal
    // through this getter.
    public int getLowMark() {
        return (lowMark == null) ? 0 : lowMark;
    }

    public void setLowMark(int value) {
        this.lowMark = value;
    }

    public boolean isSetLowMark() {
        return (this.lowMark != null);
    }

    public void unsetLowMark() {
        this.lowMark = null;
    }

    public int getHighMark() {
        return (highMark == null) ? 0 : highMark;
    }

    public void setHighMark(int value) {
        this.highMark = value;
    }

    public boolean isSetHighMark() {
        return (this.highMark != null);
    }

    // After this the high-mark element is left out when the object is written back.
    public void unsetHighMark() {
        this.highMark = null;
    }

    // Returned as the raw string, null when absent; nothing here parses it into a boolean.
    public String getLocalDistribute() {
        return localDistribute;
    }

    public void setLocalDistribute(String value) {
        this.localDistribute = value;
    }

    public boolean isSetLocalDistribute() {
        return (this.localDistribute != null);
    }

    public String getQueueClusterName() {
        return queueClusterName;
    }

    public void setQueueClusterName(String value) {
        this.queueClusterName = value;
    }

    public boolean isSetQueueClusterName() {
        return (this.queueClusterName != null);
    }

    public String getTopicClusterName() {
        return topicClusterName;
    }

    public void setTopicClusterName(String value) {
        this.topicClusterName = value;
    }

    public boolean isSetTopicClusterName() {
        return (this.topicClusterName != null);
    }
}
