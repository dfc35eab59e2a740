/**
 * JAXB bindings of the JEUS configuration files and deployment descriptors (JEUSMain.xml,
 * domain.xml, EJBMain.xml, WEBMain.xml, JMSMain.xml, vhost.xml, the jeus-*-dd.xml files and the
 * security files), all in the JEUS namespace.
 */
@XmlSchema(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", elementFormDefault = XmlNsForm.QUALIFIED)
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
