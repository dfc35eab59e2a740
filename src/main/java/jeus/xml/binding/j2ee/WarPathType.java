package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A war-path element value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "war-pathType")
public class WarPathType extends String {
}
