/*
 * Option entry with a String value, which may be null. getStringValue returns it unchanged. The
 * copy constructor copies key, scope and value but leaves deprecated and description at their
 * defaults.
 */
package jeus.servlet.property;

public class PropertyEntryString extends PropertyEntry
{
	public String value;

	public PropertyEntryString()
	{
		
	}
	
	public PropertyEntryString(String key, PropertyScope scope, String value)
	{
		super(key, scope);
		
		this.value = value;
	}
	
	public PropertyEntryString(PropertyEntryString entry)
	{
		super(entry.key, entry.scope);
		this.value = entry.value;
	}
	
	public String getStringValue()
	{
		return value;
	}

	public String toString()
	{
		return super.toString()+" ,[value]"+value;
	}

}
