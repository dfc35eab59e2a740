/*
 * Maps the three action-on-stuck-thread schema values to enum constants for JAXB, each constant
 * keeping its exact XML text.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "action-on-stuck-threadType")
@XmlEnum
public enum ActionOnStuckThreadType {
    @XmlEnumValue("none")
    NONE("none"),
    @XmlEnumValue("interrupt")
    INTERRUPT("interrupt"),
    @XmlEnumValue("ignore-and-replace")
    IGNORE_AND_REPLACE("ignore-and-replace");

    private final String value;

    ActionOnStuckThreadType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Uses a linear search with case-sensitive equals. fromValue("interrupt") returns INTERRUPT,
     * while "Interrupt" or null matches nothing and throws IllegalArgumentException.
     */
    public static ActionOnStuckThreadType fromValue(String v) {
        for (ActionOnStuckThreadType c : ActionOnStuckThreadType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
