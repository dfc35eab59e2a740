/*
 * Maps the three backup-level strings, set, get and all, to enum constants and back.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "backup-levelType")
@XmlEnum
public enum BackupLevelType {
    @XmlEnumValue("set")
    SET("set"),
    @XmlEnumValue("get")
    GET("get"),
    @XmlEnumValue("all")
    ALL("all");

    private final String value;

    BackupLevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Searches values() in order, using an exact, case-sensitive equals. Any other string, such as
     * "SET", throws an IllegalArgumentException that carries that string. Null never matches, so
     * it throws as well.
     */
    public static BackupLevelType fromValue(String v) {
        for (BackupLevelType c : BackupLevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
