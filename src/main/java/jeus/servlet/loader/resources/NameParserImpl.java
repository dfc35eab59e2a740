/*
 * Parses naming strings as javax.naming composite names, whose components are separated by forward
 * slashes.
 */
package jeus.servlet.loader.resources;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

public class NameParserImpl implements NameParser
{
	public NameParserImpl()
	{
	}

	public Name parse(String name) throws NamingException
	{
		return new CompositeName(name);
	}
}
