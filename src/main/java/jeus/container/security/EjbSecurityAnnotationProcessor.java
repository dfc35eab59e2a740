package jeus.container.security;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import jeus.deploy.InvalidAnnotationException;

/**
 * The security annotations of an enterprise bean class: as for any component, but only the
 * public methods (the business methods) get a method permission.
 */
public class EjbSecurityAnnotationProcessor extends SecurityAnnotationProcessor {
	@Override
	public void processMethod(Method method) throws InvalidAnnotationException {
		if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers()))
			return;
		super.processMethod(method);
	}
}
