/*
 * Binds the ejb-engine root element and adds no content of its own, so every property comes from
 * the fields inherited from EjbEngineType.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ejb-engine")
public class EjbEngine extends EjbEngineType {
}
