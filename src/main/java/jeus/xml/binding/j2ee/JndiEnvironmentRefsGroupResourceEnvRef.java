package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A ResourceEnvRefType that stands among the mixed children of web-app.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JndiEnvironmentRefsGroupResourceEnvRef", propOrder = {})
public class JndiEnvironmentRefsGroupResourceEnvRef extends ResourceEnvRefType {
}
