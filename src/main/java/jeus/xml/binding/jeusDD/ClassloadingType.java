/*
 * Maps the class-loading mode strings, isolated and shared, to enum constants and back.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "classloadingType")
@XmlEnum
public enum ClassloadingType {
    @XmlEnumValue("isolated")
    ISOLATED("isolated"),
    @XmlEnumValue("shared")
    SHARED("shared");

    private final String value;

    ClassloadingType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Uses an exact, case-sensitive match over values(). Anything else, including null or
     * "Isolated", throws an IllegalArgumentException holding the given string.
     */
    public static ClassloadingType fromValue(String v) {
        for (ClassloadingType c : ClassloadingType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
