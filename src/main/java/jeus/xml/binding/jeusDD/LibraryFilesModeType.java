/*
 * Maps the two allowed library-files mode strings to enum constants, and JAXB uses the
 * XmlEnumValue strings when it reads and writes XML.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "library-files-modeType")
@XmlEnum
public enum LibraryFilesModeType {
    @XmlEnumValue("jar")
    JAR("jar"),
    @XmlEnumValue("classes")
    CLASSES("classes");

    private final String value;

    LibraryFilesModeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive, so "JAR" throws; a null argument matches nothing and
     * also reaches the throw.
     */
    public static LibraryFilesModeType fromValue(String v) {
        for (LibraryFilesModeType c : LibraryFilesModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
