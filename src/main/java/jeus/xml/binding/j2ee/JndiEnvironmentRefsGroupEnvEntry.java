package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A EnvEntryType that stands among the mixed children of web-app.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JndiEnvironmentRefsGroupEnvEntry", propOrder = {})
public class JndiEnvironmentRefsGroupEnvEntry extends EnvEntryType {
}
