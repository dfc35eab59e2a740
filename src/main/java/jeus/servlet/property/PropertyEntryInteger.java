/*
 * Option entry with an int value. The copy constructor copies key, scope and value but leaves
 * deprecated and description at their defaults.
 */
package jeus.servlet.property;

public class PropertyEntryInteger extends PropertyEntry
{
	public int value;
	
	public PropertyEntryInteger()
	{
		
	}

	public PropertyEntryInteger(String key, PropertyScope scope, int value)
	{
		super(key, scope);
		
		this.value = value;
	}
	
	public PropertyEntryInteger(PropertyEntryInteger entry)
	{
		super(entry.key, entry.scope);
		this.value = entry.value;
	}

	public String toString()
	{
		return super.toString()+" ,[value]"+value;
	}

}
