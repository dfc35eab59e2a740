/*
 * Collects the security annotations of the classes and methods it is driven over into one
 * SecurityAnnotationInfo, read through getSecurityInfo. Run-as comes from the first class that
 * carries @RunAs, the class permission only from the first class processed, and declared roles
 * gather from every class. Each processMethod call records a permission from the method, or else
 * from its declaring class. The order of processClass calls therefore decides the class-level
 * results.
 */
package jeus.container.security;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.annotation.security.RunAs;

import jeus.container.annotation.AnnotationProcessor;
import jeus.deploy.InvalidAnnotationException;

/**
 * Reads the common security annotations of a component class into a SecurityAnnotationInfo.
 * Method-level annotations may be ignored (web components only use the class-level run-as).
 */
public class SecurityAnnotationProcessor implements AnnotationProcessor {
	protected final SecurityAnnotationInfo info = new SecurityAnnotationInfo();
	protected boolean ignoreMethodLevel;
	/**
	 * Set by the first processClass call, so a later class cannot replace the class permission.
	 */
	private boolean classRead;

	public void setIgnoreMethodLevel(boolean ignore) {
		this.ignoreMethodLevel = ignore;
	}

	public SecurityAnnotationInfo getSecurityInfo() {
		return info;
	}

	public void initialize(Class cls) {
	}

	/** The first class read (the component class itself) decides the class-level values. */
	public void processClass(Class cls) throws InvalidAnnotationException {
		RunAs runAs = (RunAs) cls.getAnnotation(RunAs.class);
		// An earlier @RunAs wins; later classes cannot override it.
		if (runAs != null && info.getRunAsRole() == null)
			info.setRunAsRole(runAs.value());
		DeclareRoles roles = (DeclareRoles) cls.getAnnotation(DeclareRoles.class);
		// Roles are added from every class, and duplicates collapse in the set.
		if (roles != null)
			info.getDeclaredRoles().addAll(Arrays.asList(roles.value()));
		if (!classRead) {
			classRead = true;
			// Only the first class's permission becomes the class permission; processMethod
			// applies other classes' permissions to their own methods.
			SecurityAnnotationInfo.MethodPermission p = permissionOf(cls);
			if (p != null)
				info.setClassPermission(p);
		}
	}

	public void processField(Field field) throws InvalidAnnotationException {
	}

	public void processConstructor(Constructor constructor) throws InvalidAnnotationException {
	}

	public void processMethod(Method method) throws InvalidAnnotationException {
		// With the flag set no method permission is recorded, though processClass still reads the
		// class values.
		if (ignoreMethodLevel)
			return;
		SecurityAnnotationInfo.MethodPermission p = permissionOf(method);
		if (p == null) {
			// a class-level annotation of the declaring class applies to the methods it declares
			p = permissionOf(method.getDeclaringClass());
			// When neither the method nor its declaring class carries an annotation, nothing is
			// recorded, and getPermission falls back to the class permission.
			if (p == null || info.getClassPermission() == p)
				return;
		}
		// Replaces any permission recorded earlier for the same Method.
		info.setMethodPermission(method, p);
	}

	public void processFinished() throws InvalidAnnotationException {
	}

	protected static SecurityAnnotationInfo.MethodPermission permissionOf(AnnotatedElement e)
			throws InvalidAnnotationException {
		boolean permitAll = e.isAnnotationPresent(PermitAll.class);
		boolean denyAll = e.isAnnotationPresent(DenyAll.class);
		RolesAllowed roles = e.getAnnotation(RolesAllowed.class);
		// Counts the three annotations: zero means no permission, and more than one is rejected.
		// For example, @PermitAll with @RolesAllowed gives n=2 and throws.
		int n = (permitAll ? 1 : 0) + (denyAll ? 1 : 0) + (roles != null ? 1 : 0);
		if (n == 0)
			return null;
		if (n > 1)
			throw new InvalidAnnotationException(e + " has more than one of @PermitAll, @DenyAll and @RolesAllowed");
		// Each call builds a new permission with its own role set, kept in annotation order.
		return new SecurityAnnotationInfo.MethodPermission(permitAll, denyAll,
				roles == null ? null : new LinkedHashSet<String>(Arrays.asList(roles.value())));
	}
}
