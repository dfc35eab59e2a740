/*
 * Removes a Group by name from the authentication repository and echoes the name.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.spi.AuthenticationRepositoryService;

public class RemoveGroupCommand extends Command
{
	public RemoveGroupCommand()
	{
		addArgument(new Argument("groupname", "Group name", String.class, false));
	}

	public Object run(Map args) throws Exception
	{
		String groupname = (String)args.get("groupname");
		// No lookup comes first, so how an unknown group is handled is left to removeGroup.
		AuthenticationRepositoryService.removeGroup(groupname);
		return "Removed Group " + groupname;
	}

	public String getKeyword()
	{
		return "removegroup";
	}

	public String getDescription()
	{
		return "Remove the Group with the given group name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
