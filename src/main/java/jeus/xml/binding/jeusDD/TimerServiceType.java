/*
 * Binds timer-service settings: delivery and redelivery timing and counts, a retrial count and
 * interval, a persistence flag, and three nested elements for the thread pool, durable settings
 * and database settings. Scalars are boxed so that an omitted element is null; the getters return
 * 0, 0L or false for null, and the isSet and unset methods tell an explicit value from an absent
 * one. Nested elements are returned as held, null when absent, and are never created on demand. No
 * defaults are filled or cleaned here, and nothing relates the values to one another.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timer-serviceType", propOrder = {
    "minDeliveryInterval",
    "maxRedeliveryCount",
    "redeliveryInterval",
    "threadPool",
    "durableSetting",
    "maxRetrialCount",
    "retrialInterval",
    "supportPersistence",
    "databaseSetting"
})
public class TimerServiceType extends JeusBinding {

    // A boxed Long: null when the element was omitted, otherwise the long value as read.
    @XmlElement(name = "min-delivery-interval")
    protected Long minDeliveryInterval;

    @XmlElement(name = "max-redelivery-count")
    protected Integer maxRedeliveryCount;

    @XmlElement(name = "redelivery-interval")
    protected Long redeliveryInterval;

    // Here the thread-pool element binds to PoolingType, not to ThreadPoolType as in
    // TcpListenerType, so the same element name has a different structure in the two places.
    @XmlElement(name = "thread-pool")
    protected PoolingType threadPool;

    @XmlElement(name = "durable-setting")
    protected DurableSettingType durableSetting;

    @XmlElement(name = "max-retrial-count")
    protected Integer maxRetrialCount;

    @XmlElement(name = "retrial-interval")
    protected Long retrialInterval;

    @XmlElement(name = "support-persistence")
    protected Boolean supportPersistence;

    @XmlElement(name = "database-setting")
    protected DatabaseSettingType databaseSetting;

    public long getMinDeliveryInterval() {
        // An absent element reads as 0L; isSetMinDeliveryInterval tells that apart from an
        // explicit 0.
        return (minDeliveryInterval == null) ? 0L : minDeliveryInterval;
    }

    public void setMinDeliveryInterval(long value) {
        this.minDeliveryInterval = value;
    }

    public boolean isSetMinDeliveryInterval() {
        return (this.minDeliveryInterval != null);
    }

    public void unsetMinDeliveryInterval() {
        this.minDeliveryInterval = null;
    }

    public int getMaxRedeliveryCount() {
        // For example, with no max-redelivery-count element the getter returns 0 and isSet returns
        // false; setMaxRedeliveryCount(3) makes them 3 and true, and unsetMaxRedeliveryCount
        // restores 0 and false.
        return (maxRedeliveryCount == null) ? 0 : maxRedeliveryCount;
    }

    public void setMaxRedeliveryCount(int value) {
        this.maxRedeliveryCount = value;
    }

    public boolean isSetMaxRedeliveryCount() {
        return (this.maxRedeliveryCount != null);
    }

    public void unsetMaxRedeliveryCount() {
        this.maxRedeliveryCount = null;
    }

    public long getRedeliveryInterval() {
        // Unboxes the Long interval, returning 0L when the element is absent.
        return (redeliveryInterval == null) ? 0L : redeliveryInterval;
    }

    public void setRedeliveryInterval(long value) {
        this.redeliveryInterval = value;
    }

    public boolean isSetRedeliveryInterval() {
        return (this.redeliveryInterval != null);
    }

    public void unsetRedeliveryInterval() {
        this.redeliveryInterval = null;
    }

    public PoolingType getThreadPool() {
        // Returns the nested pooling element or null; nothing here creates a default pool.
        return threadPool;
    }

    public void setThreadPool(PoolingType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }

    public DurableSettingType getDurableSetting() {
        return durableSetting;
    }

    public void setDurableSetting(DurableSettingType value) {
        this.durableSetting = value;
    }

    public boolean isSetDurableSetting() {
        return (this.durableSetting != null);
    }

    public int getMaxRetrialCount() {
        // Returns 0 for an absent retrial count, the same fallback the redelivery count uses.
        return (maxRetrialCount == null) ? 0 : maxRetrialCount;
    }

    public void setMaxRetrialCount(int value) {
        this.maxRetrialCount = value;
    }

    public boolean isSetMaxRetrialCount() {
        return (this.maxRetrialCount != null);
    }

    public void unsetMaxRetrialCount() {
        this.maxRetrialCount = null;
    }

    public long getRetrialInterval() {
        return (retrialInterval == null) ? 0L : retrialInterval;
    }

    public void setRetrialInterval(long value) {
        this.retrialInterval = value;
    }

    public boolean isSetRetrialInterval() {
        return (this.retrialInterval != null);
    }

    public void unsetRetrialInterval() {
        this.retrialInterval = null;
    }

    // Unboxes the flag, returning false for an absent element; the getter uses the get prefix, so
    // callers must call getSupportPersistence rather than an is-form.
    public boolean getSupportPersistence() {
        return (supportPersistence == null) ? false : supportPersistence;
    }

    // The primitive parameter means this setter can store only true or false;
    // unsetSupportPersistence is what clears it.
    public void setSupportPersistence(boolean value) {
        this.supportPersistence = value;
    }

    public boolean isSetSupportPersistence() {
        return (this.supportPersistence != null);
    }

    public void unsetSupportPersistence() {
        this.supportPersistence = null;
    }

    public DatabaseSettingType getDatabaseSetting() {
        // Returns the nested element as held, so edits to the returned object affect this
        // configuration.
        return databaseSetting;
    }

    public void setDatabaseSetting(DatabaseSettingType value) {
        this.databaseSetting = value;
    }

    public boolean isSetDatabaseSetting() {
        return (this.databaseSetting != null);
    }
}
