package jeus.container.resource;

import java.util.Properties;

import javax.annotation.Resource;

/**
 * Reads the sharing scope and the authentication type that a resource reference puts into the
 * properties of the reference it binds ("res-sharing-scope" and "res-auth").
 */
public final class ResourceRefHelper {
	public static final String SHARING_SCOPE_PROPERTY = "res-sharing-scope";
	public static final String AUTH_PROPERTY = "res-auth";
	public static final String NOT_SHARABLE = "not-sharable";
	public static final String APPLICATION_AUTH = "application";
	public static final String CONTAINER_AUTH = "container";

	private ResourceRefHelper() {
	}

	/** Shareable unless the scope is "not-sharable"; no properties mean shareable. */
	public static boolean fetchShareable(Properties properties) {
		if (properties == null)
			return true;
		return !NOT_SHARABLE.equals(properties.getProperty(SHARING_SCOPE_PROPERTY));
	}

	/** APPLICATION only for "application"; anything else, or nothing, is CONTAINER. */
	public static Resource.AuthenticationType fetchAppAuth(Properties properties) {
		if (properties != null && APPLICATION_AUTH.equals(properties.getProperty(AUTH_PROPERTY)))
			return Resource.AuthenticationType.APPLICATION;
		return Resource.AuthenticationType.CONTAINER;
	}

	public static void putProperties(Properties properties, boolean shareable, Resource.AuthenticationType authType) {
		properties.setProperty(SHARING_SCOPE_PROPERTY, shareable ? "sharable" : NOT_SHARABLE);
		properties.setProperty(AUTH_PROPERTY,
				authType == Resource.AuthenticationType.APPLICATION ? APPLICATION_AUTH : CONTAINER_AUTH);
	}
}
