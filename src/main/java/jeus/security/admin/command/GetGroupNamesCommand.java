/*
 * Lists the repository's group names as a numbered text block that ends with a total count.
 */
package jeus.security.admin.command;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.util.Constants;

public class GetGroupNamesCommand extends Command
{
	public Object run(Map args) throws Exception
	{
		Set names = AuthenticationRepositoryService.getGroupNames();

		if (names != null)
		{
			StringBuffer result = new StringBuffer();
			Iterator iterator= names.iterator();
			// Numbering starts at 0 and follows the set's iteration order; for names {admin,
			// users} the lines could be "0. admin", "1. users", "Got 2 Group names".
			int i = 0;

			while (iterator.hasNext())
			{
				result.append("" + i + ". ");
				result.append(iterator.next());
				result.append(Constants.NEWLINE);
				i++;
			}
			result.append("Got " + names.size() + " Group names");

			return result.toString();
		}
		else
		{
			// A null set is reported the same way as an empty one.
			return "Got 0 Group names";
		}
	}

	public String getKeyword()
	{
		return "getgroupnames";
	}

	public String getDescription()
	{
		return "Get the names for all Group in the current security domain";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
