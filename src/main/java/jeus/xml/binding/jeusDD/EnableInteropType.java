/*
 * Declares no properties, so the enable-interop element it binds has no content;
 * EngineContainerType records it only by holding an instance or null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enable-interopType")
public class EnableInteropType extends JeusBinding {
}
