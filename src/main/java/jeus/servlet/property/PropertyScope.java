/*
 * Four fixed scopes ranked by depth, from container at 9 down to context at 6. toString gives the
 * readable name.
 */
package jeus.servlet.property;

public class PropertyScope
{
	private int scope;

	private String description;

	public static PropertyScope SCOPE_CONTAINER = new PropertyScope(9, "Container");
	public static PropertyScope SCOPE_CONTEXT_GROUP = new PropertyScope(8, "ContextGroup");
	public static PropertyScope SCOPE_VIRTUAL_HOST = new PropertyScope(7, "VirtualHost");
	public static PropertyScope SCOPE_CONTEXT = new PropertyScope(6, "Context");	

	private PropertyScope(int depth, String description)
	{
		this.scope = depth;

		this.description = description;
	}

	public String toString()
	{
		return description;
	}

	/**
	 * True when the given scope's depth is at least this one's. For example,
	 * SCOPE_CONTEXT.canOverride(SCOPE_CONTAINER) computes 9-6=3 and gives true, while the reverse
	 * computes 6-9=-3 and gives false. Equal scopes give true.
	 */
	public boolean canOverride(PropertyScope currentScope)
	{
		if(currentScope.scope - this.scope < 0)
			return false;
		else
			return true;
	}
}
