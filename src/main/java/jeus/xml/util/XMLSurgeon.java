package jeus.xml.util;

import java.io.OutputStream;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Writes out any part of a bound descriptor tree as a document of its own.
 */
public class XMLSurgeon {
	/**
	 * An object that is not a root element is written under an element named after its type, in
	 * its package's namespace: an object of the type "web-containerType" becomes
	 * &lt;web-container&gt;.
	 */
	public static void leave(Object jaxbObject, Marshaller marshaller, OutputStream os) throws JAXBException {
		Class clazz = jaxbObject.getClass();
		if (jaxbObject instanceof JAXBElement || clazz.isAnnotationPresent(javax.xml.bind.annotation.XmlRootElement.class)) {
			marshaller.marshal(jaxbObject, os);
			return;
		}
		String name = null;
		for (Class c = clazz; c != null && name == null; c = c.getSuperclass()) {
			XmlType type = (XmlType) c.getAnnotation(XmlType.class);
			if (type != null && type.name().length() > 0 && !type.name().equals("##default"))
				name = type.name();
		}
		if (name == null)
			name = clazz.getSimpleName();
		if (name.endsWith("Type"))
			name = name.substring(0, name.length() - 4);
		Package p = clazz.getPackage();
		XmlSchema schema = p == null ? null : p.getAnnotation(XmlSchema.class);
		String namespace = schema == null ? "" : schema.namespace();
		marshaller.marshal(new JAXBElement(new QName(namespace, name), clazz, jaxbObject), os);
	}
}
