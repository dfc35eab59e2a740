/*
 * Asks the authentication repository whether a group with the given name exists and turns the
 * boolean into one of two readable sentences; no group is created or changed.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.spi.AuthenticationRepositoryService;

public class GroupExistCommand extends Command
{
	public GroupExistCommand()
	{
		addArgument(new jeus.security.admin.command.Argument("groupname", "Group name", String.class, false));
	}

	public Object run(Map arg) throws Exception
	{
		String groupname = (String)arg.get("groupname");

		// Both branches echo the name back, so the caller can tell which group was checked.
		if (AuthenticationRepositoryService.groupExist(groupname))
		{
			return "The Group(" + groupname + ") exist in the current security domain";
		}
		else
		{
			return "The Group(" + groupname + ") doesn't exist in the current security domain";
		}
	}

	public String getKeyword()
	{
		return "groupexist";
	}

	public String getDescription()
	{
		return "Existed Group from the current security domain";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
