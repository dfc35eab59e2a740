/*
 * Base record for one option: its key, owning scope, deprecation flag and description. Subclasses
 * add a typed value.
 */
package jeus.servlet.property;

public abstract class PropertyEntry
{
	public String key;
	
	public PropertyScope scope;

	public boolean deprecated;
	
	public String description;
	
	public PropertyEntry()
	{ 
		
	}
		
	public PropertyEntry(String key, PropertyScope scope)
	{
		this.key = key;
		this.scope = scope;
	}

	public String toString()
	{
		return "[key]"+key+" ,[scope]"+scope;
	}
}
