/*
 * Maps each allowed text of a logging level element to an enum constant, with value() for writing
 * and fromValue for reading.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "logging-levelType")
@XmlEnum
public enum LoggingLevelType {
    @XmlEnumValue("OFF")
    OFF("OFF"),
    @XmlEnumValue("SEVERE")
    SEVERE("SEVERE"),
    @XmlEnumValue("WARNING")
    WARNING("WARNING"),
    @XmlEnumValue("INFO")
    INFO("INFO"),
    @XmlEnumValue("CONFIG")
    CONFIG("CONFIG"),
    @XmlEnumValue("FINE")
    FINE("FINE"),
    @XmlEnumValue("FINER")
    FINER("FINER"),
    @XmlEnumValue("FINEST")
    FINEST("FINEST"),
    @XmlEnumValue("ALL")
    ALL("ALL");

    private final String value;

    LoggingLevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order and matches case-sensitively. "INFO" gives INFO,
     * while "info" or null throws IllegalArgumentException carrying the input.
     */
    public static LoggingLevelType fromValue(String v) {
        for (LoggingLevelType c : LoggingLevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
