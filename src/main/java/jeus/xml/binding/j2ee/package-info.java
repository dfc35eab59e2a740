/**
 * JAXB bindings of the Java EE deployment descriptors (web.xml, ejb-jar.xml, application.xml,
 * application-client.xml, ra.xml, webservices.xml, the JAX-RPC mapping file and persistence.xml).
 * Descriptors of older versions (J2EE 1.4 namespace or no namespace) are read through
 * jeus.deploy.io.DeploymentDescriptorFile, which moves their elements into this namespace.
 */
@XmlSchema(namespace = "http://java.sun.com/xml/ns/javaee", elementFormDefault = XmlNsForm.QUALIFIED)
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
