/*
 * Lists the three values a validation-mode may hold; @XmlEnum binds each by its constant name as
 * the XML text.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The validation-mode of a persistence-unit.
 */
@XmlType(name = "persistence-unit-validation-mode-type")
@XmlEnum
public enum PersistenceUnitValidationModeType {
    AUTO,
    CALLBACK,
    NONE
}
