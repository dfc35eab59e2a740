/*
 * Option entry with a long value. The copy constructor copies key, scope and value, and leaves
 * deprecated and description at their defaults.
 */
package jeus.servlet.property;

public class PropertyEntryLong extends PropertyEntry
{
	public long value;
	
	public PropertyEntryLong()
	{
		
	}

	public PropertyEntryLong(String key, PropertyScope scope, long value)
	{
		super(key, scope);
		
		this.value = value;
	}
	
	public PropertyEntryLong(PropertyEntryLong entry)
	{
		super(entry.key, entry.scope);
		this.value = entry.value;
	}

	public String toString()
	{
		return super.toString()+" ,[value]"+value;
	}

}
