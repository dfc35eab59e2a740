package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A qname-scope element value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "qname-scopeType")
public class QnameScopeType extends String {
}
