package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * An element whose presence alone carries the meaning.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "emptyType", propOrder = {})
public class EmptyType {
}
