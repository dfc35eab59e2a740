/*
 * Web options at virtual-host scope, layered on the given parent map.
 */
package jeus.servlet.property;

import java.util.HashMap;

public class VirtualHostProperties extends WebProperties
{
	public VirtualHostProperties(HashMap parentProperties)
	{
		super(parentProperties);
		
		currentScope = PropertyScope.SCOPE_VIRTUAL_HOST;
	}
}
