package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A wsdl-message-part-name element value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsdl-message-part-nameType")
public class WsdlMessagePartNameType extends String {
}
