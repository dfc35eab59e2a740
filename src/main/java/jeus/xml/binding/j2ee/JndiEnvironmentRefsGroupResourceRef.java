package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A ResourceRefType that stands among the mixed children of web-app.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JndiEnvironmentRefsGroupResourceRef", propOrder = {})
public class JndiEnvironmentRefsGroupResourceRef extends ResourceRefType {
}
