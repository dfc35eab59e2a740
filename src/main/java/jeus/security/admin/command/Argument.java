package jeus.security.admin.command;

/**
 * An argument of a Command: given on the command line as "-name value...".
 */
public class Argument
{
	private final String name;
	private final String description;
	private final Class type;
	private final boolean optional;

	/**
	 * @param type String, a wrapper of a primitive type or an array of those; an array takes
	 *             every value up to the next argument
	 */
	public Argument(String name, String description, Class type, boolean optional)
	{
		this.name = name;
		this.description = description;
		this.type = type;
		this.optional = optional;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public Class getType()
	{
		return type;
	}

	public boolean isOptional()
	{
		return optional;
	}
}
