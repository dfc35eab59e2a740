package jeus.container.annotation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jeus.deploy.InvalidAnnotationException;

/**
 * A visitor of the annotations of one class, called by ClassAnnotationReader: initialize for each
 * class of the hierarchy, then processClass, every field, constructor and method, and
 * processFinished at the end.
 */
public interface AnnotationProcessor {
	void initialize(Class cls);

	void processClass(Class cls) throws InvalidAnnotationException;

	void processField(Field field) throws InvalidAnnotationException;

	void processConstructor(Constructor constructor) throws InvalidAnnotationException;

	void processMethod(Method method) throws InvalidAnnotationException;

	void processFinished() throws InvalidAnnotationException;
}
