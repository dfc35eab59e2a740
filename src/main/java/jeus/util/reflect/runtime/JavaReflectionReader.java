/*
 * Builds a DefaultClassInfo from a loaded Class through reflection: the class and its annotations
 * first, then each declared field, constructor and method in the order reflection returns them,
 * with parameter types as TypeInfo. Annotation elements are read by invoking the annotation type's
 * methods and converted into TypeInfo, EnumInfo, nested AnnotationInfo or Object arrays,
 * recursively. An element that throws when read is left out of the map rather than failing the
 * whole class.
 */
package jeus.util.reflect.runtime;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import jeus.util.reflect.AnnotationInfo;
import jeus.util.reflect.ClassInfo;
import jeus.util.reflect.DefaultClassInfo;
import jeus.util.reflect.EnumInfo;
import jeus.util.reflect.RuntimeReader;
import jeus.util.reflect.TypeInfo;

/**
 * Describes loaded classes through java.lang.reflect.
 */
public class JavaReflectionReader extends RuntimeReader {

	public ClassInfo readClass(String className) throws ClassNotFoundException {
		// Class.forName with one argument initializes the class and uses the caller's loader; the
		// version below leaves the class uninitialized.
		return readClass(Class.forName(className));
	}

	public ClassInfo readClass(String className, ClassLoader cl) throws ClassNotFoundException {
		return readClass(Class.forName(className, false, cl));
	}

	public ClassInfo readClass(Class c) {
		DefaultClassInfo info = new DefaultClassInfo(c.getName(), c.getModifiers(), c.isInterface(),
				annotations(c.getAnnotations()), annotations(c.getDeclaredAnnotations()));
		Field[] fields = c.getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
			info.addField(fields[i].getName(), fields[i].getModifiers(), annotations(fields[i].getDeclaredAnnotations()));
		Constructor[] constructors = c.getDeclaredConstructors();
		for (int i = 0; i < constructors.length; i++)
			info.addConstructor(constructors[i].getModifiers(), types(constructors[i].getParameterTypes()),
					annotations(constructors[i].getDeclaredAnnotations()));
		Method[] methods = c.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
			info.addMethod(methods[i].getName(), methods[i].getModifiers(), types(methods[i].getParameterTypes()),
					annotations(methods[i].getDeclaredAnnotations()));
		return info;
	}

	private static TypeInfo[] types(Class[] classes) {
		TypeInfo[] types = new TypeInfo[classes.length];
		for (int i = 0; i < classes.length; i++)
			types[i] = TypeInfo.getType(classes[i]);
		return types;
	}

	private static AnnotationInfo[] annotations(Annotation[] annotations) {
		AnnotationInfo[] infos = new AnnotationInfo[annotations.length];
		for (int i = 0; i < annotations.length; i++)
			infos[i] = annotation(annotations[i]);
		return infos;
	}

	private static AnnotationInfo annotation(Annotation a) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		Method[] elements = a.annotationType().getDeclaredMethods();
		for (int i = 0; i < elements.length; i++) {
			try {
				// Needed so that elements of an annotation type this code cannot otherwise access
				// can still be invoked.
				elements[i].setAccessible(true);
				values.put(elements[i].getName(), value(elements[i].invoke(a)));
			} catch (Exception e) {
				// an element that can not be read is left out
			}
		}
		return new AnnotationInfo(TypeInfo.getType(a.annotationType()), values);
	}

	/** Class values become TypeInfo, enum constants EnumInfo, annotations AnnotationInfo. */
	private static Object value(Object v) {
		if (v instanceof Class)
			return TypeInfo.getType((Class) v);
		if (v instanceof Enum)
			return new EnumInfo(TypeInfo.getType(((Enum) v).getDeclaringClass()), ((Enum) v).name());
		if (v instanceof Annotation)
			return annotation((Annotation) v);
		// Object arrays are converted element by element, e.g. {String.class} becomes an Object[]
		// holding one TypeInfo; primitive arrays such as int[] are kept as they are.
		if (v != null && v.getClass().isArray() && !v.getClass().getComponentType().isPrimitive()) {
			Object[] array = new Object[Array.getLength(v)];
			for (int i = 0; i < array.length; i++)
				array[i] = value(Array.get(v, i));
			return array;
		}
		// Strings, boxed primitives, primitive arrays and null are returned unchanged.
		return v;
	}
}
