package jeus.container.security;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The security annotations of a component class: @RunAs, @DeclareRoles, and per method the roles
 * of @RolesAllowed, or @PermitAll / @DenyAll (class-level values apply to the methods without
 * their own).
 */
public class SecurityAnnotationInfo {
	/** The permission of a method: all callers, no caller, or callers in the roles. */
	public static class MethodPermission {
		private final boolean permitAll;
		private final boolean denyAll;
		private final Set<String> roles;

		public MethodPermission(boolean permitAll, boolean denyAll, Set<String> roles) {
			this.permitAll = permitAll;
			this.denyAll = denyAll;
			this.roles = roles == null ? Collections.<String>emptySet() : roles;
		}

		public boolean isPermitAll() {
			return permitAll;
		}

		public boolean isDenyAll() {
			return denyAll;
		}

		public Set<String> getRoles() {
			return roles;
		}

		public String toString() {
			return permitAll ? "PermitAll" : denyAll ? "DenyAll" : "RolesAllowed" + roles;
		}
	}

	private String runAsRole;
	private final Set<String> declaredRoles = new LinkedHashSet<String>();
	private MethodPermission classPermission;
	private final Map<Method, MethodPermission> methodPermissions = new LinkedHashMap<Method, MethodPermission>();

	public String getRunAsRole() {
		return runAsRole;
	}

	public void setRunAsRole(String runAsRole) {
		this.runAsRole = runAsRole;
	}

	public Set<String> getDeclaredRoles() {
		return declaredRoles;
	}

	public MethodPermission getClassPermission() {
		return classPermission;
	}

	public void setClassPermission(MethodPermission permission) {
		this.classPermission = permission;
	}

	public void setMethodPermission(Method method, MethodPermission permission) {
		methodPermissions.put(method, permission);
	}

	public Map<Method, MethodPermission> getMethodPermissions() {
		return methodPermissions;
	}

	/** The permission of a method: its own, else the class's, else null (unchecked). */
	public MethodPermission getPermission(Method method) {
		MethodPermission p = methodPermissions.get(method);
		return p != null ? p : classPermission;
	}
}
