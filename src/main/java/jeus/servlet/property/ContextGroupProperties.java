/*
 * Web options at context-group scope, layered on the given parent map.
 */
package jeus.servlet.property;

import java.util.HashMap;

public class ContextGroupProperties extends WebProperties
{
	public ContextGroupProperties(HashMap parentProperties)
	{
		super(parentProperties);

		currentScope = PropertyScope.SCOPE_CONTEXT_GROUP;
	}
}
