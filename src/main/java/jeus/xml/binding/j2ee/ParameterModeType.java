package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A parameter-mode element value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameter-modeType")
public class ParameterModeType extends String {
}
