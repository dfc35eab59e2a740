package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A http-method element value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "http-methodType")
public class HttpMethodType extends String {
}
