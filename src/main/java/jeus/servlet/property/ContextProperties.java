/*
 * Web options at context scope, layered on the given parent map.
 */
package jeus.servlet.property;

import java.util.HashMap;

public class ContextProperties extends WebProperties
{
	public ContextProperties(HashMap parentProperties)
	{
		super(parentProperties);
		
		currentScope = PropertyScope.SCOPE_CONTEXT;
	}
}
