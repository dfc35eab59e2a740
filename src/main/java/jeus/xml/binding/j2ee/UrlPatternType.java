package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * An url-pattern element value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "url-patternType")
public class UrlPatternType extends String {
}
