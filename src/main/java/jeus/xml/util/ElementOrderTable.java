package jeus.xml.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The child elements that each element of a descriptor may hold, in the order its schema gives
 * them, read from the JAXB bindings of the descriptor's namespace (the propOrder of the bound
 * types, the properties of a super type first). An element is looked up by its type, which the
 * table follows from the root element down: an element name maps to the type of its content, or
 * to null when it holds text.
 */
public class ElementOrderTable {
	private static final Map PACKAGES = new HashMap();
	static {
		PACKAGES.put("http://java.sun.com/xml/ns/j2ee", "jeus.xml.binding.j2ee");
		PACKAGES.put("http://java.sun.com/xml/ns/javaee", "jeus.xml.binding.j2ee");
		PACKAGES.put("http://www.tmaxsoft.com/xml/ns/jeus", "jeus.xml.binding.jeusDD");
	}

	private final String rootName;
	private final Class rootType;
	/** type -> (child element name -> type of the child, null for text) in schema order */
	private final Map children = new HashMap();

	public ElementOrderTable(String rootName, Class rootType) {
		this.rootName = rootName;
		this.rootType = rootType;
		add(rootType);
	}

	/**
	 * The table of the root element of a namespace's bindings, or null when the namespace has no
	 * bindings or none of them is the named root element.
	 */
	public static ElementOrderTable forRoot(String namespace, String rootName) {
		String pkg = (String) PACKAGES.get(namespace);
		if (pkg == null)
			return null;
		try {
			Class factory = Class.forName(pkg + ".ObjectFactory");
			Method[] methods = factory.getMethods();
			for (int i = 0; i < methods.length; i++) {
				Class type = methods[i].getReturnType();
				XmlRootElement root = (XmlRootElement) type.getAnnotation(XmlRootElement.class);
				if (root != null && rootName.equals(root.name()))
					return new ElementOrderTable(rootName, type);
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	public String getRootName() {
		return rootName;
	}

	public Class getRootType() {
		return rootType;
	}

	/** Whether the type's content is known: elements with it have the children of getChildren. */
	public boolean isComplex(Class type) {
		return type != null && children.containsKey(type);
	}

	/** Child element name -> type of that child (null for text), in schema order. */
	public Map getChildren(Class type) {
		return (Map) children.get(type);
	}

	/** The child element names of a type in schema order. */
	public List getChildOrder(Class type) {
		Map map = getChildren(type);
		return map == null ? null : new ArrayList(map.keySet());
	}

	private void add(Class type) {
		if (type == null || children.containsKey(type) || type.getAnnotation(XmlType.class) == null)
			return;
		Map map = new LinkedHashMap();
		children.put(type, map);
		List hierarchy = new ArrayList();
		for (Class c = type; c != null && c.getAnnotation(XmlType.class) != null; c = c.getSuperclass())
			hierarchy.add(0, c);
		for (int h = 0; h < hierarchy.size(); h++) {
			Class c = (Class) hierarchy.get(h);
			String[] order = ((XmlType) c.getAnnotation(XmlType.class)).propOrder();
			for (int i = 0; i < order.length; i++) {
				if (order[i].length() == 0)
					continue;
				try {
					addProperty(map, c.getDeclaredField(order[i]));
				} catch (NoSuchFieldException e) {
				}
			}
		}
		for (java.util.Iterator it = new ArrayList(map.values()).iterator(); it.hasNext();)
			add((Class) it.next());
	}

	private void addProperty(Map map, Field field) {
		XmlElements choice = field.getAnnotation(XmlElements.class);
		if (choice != null) {
			XmlElement[] elements = choice.value();
			for (int i = 0; i < elements.length; i++)
				map.put(elements[i].name(), complexType(elements[i].type()));
			return;
		}
		if (field.getAnnotation(XmlElementRef.class) != null)
			return;
		XmlElement element = field.getAnnotation(XmlElement.class);
		String name = element == null || "##default".equals(element.name()) ? field.getName() : element.name();
		map.put(name, complexType(contentType(field.getGenericType())));
	}

	/** The type of the element content of a property: the element type of a list or JAXBElement. */
	private static Class contentType(Type type) {
		if (type instanceof ParameterizedType) {
			ParameterizedType p = (ParameterizedType) type;
			Class raw = (Class) p.getRawType();
			if (List.class.isAssignableFrom(raw) || JAXBElement.class.equals(raw))
				return contentType(p.getActualTypeArguments()[0]);
			return raw;
		}
		return type instanceof Class ? (Class) type : null;
	}

	private static Class complexType(Class type) {
		return type != null && type.getAnnotation(XmlType.class) != null ? type : null;
	}
}
