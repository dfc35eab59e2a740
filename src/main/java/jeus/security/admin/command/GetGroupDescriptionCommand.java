/*
 * Looks up a Group in the authentication repository and returns its description, giving an empty
 * string when the group has none.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;

public class GetGroupDescriptionCommand extends Command
{
	public GetGroupDescriptionCommand()
	{
		addArgument(new Argument("groupname", "Group name", String.class, false));
	}

	public Object run(Map args) throws Exception
	{
		// The cast expects the repository to return a GroupPrincipalImpl; any other Principal type
		// throws ClassCastException here.
		GroupPrincipalImpl group = (GroupPrincipalImpl)AuthenticationRepositoryService.getGroup((String)args.get("groupname"));
		return group.getDescription() == null ? "" : group.getDescription();
	}

	public String getKeyword()
	{
		return "getgroupdescription";
	}

	public String getDescription()
	{
		return "Get the description of the Group with the given group name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
