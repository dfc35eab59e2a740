/*
 * Binds the four allowed control-flag strings in the XML to enum constants and back, with
 * fromValue and value converting between the two forms.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "control-flagType")
@XmlEnum
public enum ControlFlagType {
    @XmlEnumValue("required")
    REQUIRED("required"),
    @XmlEnumValue("requisite")
    REQUISITE("requisite"),
    @XmlEnumValue("sufficient")
    SUFFICIENT("sufficient"),
    @XmlEnumValue("optional")
    OPTIONAL("optional");

    private final String value;

    ControlFlagType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches case-sensitively against each constant's string, so "Required" or null throws
     * IllegalArgumentException carrying the input.
     */
    public static ControlFlagType fromValue(String v) {
        for (ControlFlagType c : ControlFlagType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
