package jeus.external;

import java.util.Map;

import javax.naming.Context;

/**
 * Contract for an external resource implementation. Properties are supplied and later changed
 * through raw Maps. Resources are created, reconfigured and destroyed against a root JNDI context
 * that the caller passes in. Only the two property methods declare the checked
 * InvalidPropertyException.
 */
public interface ResourceBootstrapper {
	/**
	 * Sets up the properties whose type is java.util.Map.
	 * @param properties properties for external resource implementation.
	 * @exception InvalidPropertyException when the given properties'
	 *                   name or type is null or empty, or the given properties'
	 *                   types are invalid.
	 */
	void setProperties(Map properties) throws InvalidPropertyException;
	
	/**
	 * Initializes ExternalResource's resources.
	 * @param context Used by the external resource implementation as the
	 *                root context if it uses JNDI.
	 */
	void initResources(Context context);
	
	/**
	 * Returns property information of the external resource.
	 * @return properties of this resource
	 */
	ResourcePropertyInfo[] getPropertyInfo();
	
	/**
	 * Modifies already set resource properties.
	 * 
	 * @param modifiedProperties properties whose value is String or String[].
	 * @exception InvalidPropertyException when the given properties are invalid.
	 */
	void modifyProperties(Map modifiedProperties) throws InvalidPropertyException;
	
	/**
	 * Reconfigures ExternalResource if necessary.
	 * @param context Used by the external resource implementation as the
	 *                root context if it uses JNDI.
	 */
	void reconfigResources(Context context);
	
	/**
	 * Destroys ExternalResource's resources.
	 * @param context Used by the external resource implementation as the
	 *                root context if it uses JNDI.
	 */
	void destroyResources(Context context);
}
