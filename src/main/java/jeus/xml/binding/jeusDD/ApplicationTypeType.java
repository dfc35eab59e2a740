/*
 * Lists the five archive kinds, each carrying the exact string JAXB reads and writes; fromValue
 * maps a string back to its constant.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "application-typeType")
@XmlEnum
public enum ApplicationTypeType {
    @XmlEnumValue("EAR")
    EAR("EAR"),
    @XmlEnumValue("EJB")
    EJB("EJB"),
    @XmlEnumValue("WAR")
    WAR("WAR"),
    @XmlEnumValue("RAR")
    RAR("RAR"),
    @XmlEnumValue("CAR")
    CAR("CAR");

    private final String value;

    ApplicationTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive scan over values(). An unknown string throws IllegalArgumentException
     * with the input as its message, and so does null, since equals(null) is false.
     */
    public static ApplicationTypeType fromValue(String v) {
        for (ApplicationTypeType c : ApplicationTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
