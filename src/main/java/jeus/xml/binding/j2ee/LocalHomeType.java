package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A local-home element value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "local-homeType")
public class LocalHomeType extends String {
}
