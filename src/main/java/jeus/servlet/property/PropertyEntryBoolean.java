/*
 * Option entry with a boolean value. The copy constructor copies key, scope and value but leaves
 * deprecated and description at their defaults.
 */
package jeus.servlet.property;

public class PropertyEntryBoolean extends PropertyEntry
{
	public boolean value;

	public PropertyEntryBoolean()
	{
		
	}
	
	public PropertyEntryBoolean(String key, PropertyScope scope, boolean value)
	{
		super(key, scope);

		this.value = value;
	}
	
	public PropertyEntryBoolean(PropertyEntryBoolean entry)
	{
		super(entry.key, entry.scope);
		this.value = entry.value;
	}

	public String toString()
	{
		return super.toString()+" ,[value]"+value;
	}
}
