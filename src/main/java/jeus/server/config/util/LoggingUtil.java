/*
 * Renders maps and JAXB objects as log text: map entries pass through a Transformer, one per line,
 * and objects are wrapped as JAXBElements when needed and marshalled with indentation.
 */
package jeus.server.config.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import jeus.xml.binding.util.JAXBContextFactory;

public class LoggingUtil {

	private static final String DEFAULT_CONTEXT_PATH = "jeus.xml.binding.jeusDD";
	
	/**
	 * The default rendering is key = value: for name "p" and a map holding a→1 the result is "p =
	 * \n\ta = 1\n", and an empty map gives "p = \n".
	 */
	public static String toString(String name, Map<?, ?> map) {
		return toString(name, map, new Transformer<Map.Entry<?, ?>, String>() {
			@Override
			public String transform(Map.Entry<?, ?> source) {
				return source.getKey() + " = " + source.getValue();
			}
		});
	}
	
	public static String toString(String name, Map<?, ?> map, Transformer<Map.Entry<?, ?>, String> transformer) {
		StringBuilder sb = new StringBuilder();
		sb.append(name).append(" = ");
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			sb.append("\n\t");
			sb.append(transformer.transform(entry));
		}
		sb.append('\n');
		return sb.toString();
	}
	
	public static String toXmlString(Object jaxbObject) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Each list element is marshalled as its own document into the same stream, so the result
		// is their concatenation.
		if (jaxbObject instanceof List) {
			for (Object o : (List<?>) jaxbObject)
				toXml(o, DEFAULT_CONTEXT_PATH, baos);
		} else {
			toXml(jaxbObject, DEFAULT_CONTEXT_PATH, baos);
		}
		
		// Decoded as UTF-8, the marshaller's default encoding.
		return new String(baos.toByteArray(), Charset.forName("UTF-8"));
	}
	
	/**
	 * jaxb marshaller method
	 * 
	 * @param jaxbObject
	 * @param jaxbContext
	 * @param ros
	 */
	public static void toXml(Object jaxbObject, String jaxbContext, OutputStream ros) {
		if (jaxbObject == null)
			return;

		try {
			JAXBContext jc = JAXBContextFactory.getContext(jaxbContext);
			Marshaller marshaller = jc.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

			JAXBElement<?> element = null;
			if (!(jaxbObject instanceof JAXBElement<?>)) {
				// A plain object gets a root element named after its simple class name with no
				// namespace, so an instance of Foo marshals as <Foo>.
				QName qname = new QName(null, jaxbObject.getClass().getSimpleName());
				element = new JAXBElement(qname, jaxbObject.getClass(), jaxbObject); //throws warning
			} else {
				element = (JAXBElement<?>) jaxbObject;
			}
			marshaller.marshal(element, ros);
		} catch (Throwable ignore) {
			// Every failure, Errors included, is printed and swallowed, so callers get whatever
			// was written before it.
			ignore.printStackTrace();
		}
	}

}
