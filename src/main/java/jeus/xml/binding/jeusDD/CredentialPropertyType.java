/*
 * Gives the credential property element its own schema type name while inheriting every field and
 * accessor from SecurityServicePropertyType.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "credential-propertyType")
public class CredentialPropertyType extends SecurityServicePropertyType {
}
