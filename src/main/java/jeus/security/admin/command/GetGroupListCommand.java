/*
 * Renders every group in the repository's group list as text, one group's toString per line,
 * followed by a count line.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.util.Constants;

public class GetGroupListCommand extends Command
{
	public Object run(Map args) throws Exception
	{
		GroupPrincipalImpl groupImpl = null;
		// The repository result is cast to GroupPrincipalImpl[], so its runtime type must be that
		// array type; an empty array yields only "Got 0 Group information".
		GroupPrincipalImpl[] groups = (GroupPrincipalImpl[])
						AuthenticationRepositoryService.getGroupList();
		StringBuffer result = new StringBuffer();

		for (int i=0; i<groups.length; i++)
		{
			groupImpl = groups[i];
			result.append(groupImpl.toString());
			result.append(Constants.NEWLINE);
		}

		result.append("Got " + groups.length + " Group information");

		return result.toString();
	}

	public String getKeyword()
	{
		return "getgroups";
	}

	public String getDescription()
	{
		return "Get information for all Group in the current security domain";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
