/*
 * Wraps the single database-setting element of the cluster-wide timer service. The setting is a
 * nullable reference with a getter, a setter and an isSet check that tests for null. While it is
 * null, the element is left out when written.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cluster-wide-timer-serviceType", propOrder = {
    "databaseSetting"
})
public class ClusterWideTimerServiceType extends JeusBinding {

    @XmlElement(name = "database-setting")
    protected DatabaseSettingType databaseSetting;

    public DatabaseSettingType getDatabaseSetting() {
        return databaseSetting;
    }

    public void setDatabaseSetting(DatabaseSettingType value) {
        this.databaseSetting = value;
    }

    public boolean isSetDatabaseSetting() {
        return (this.databaseSetting != null);
    }
}
