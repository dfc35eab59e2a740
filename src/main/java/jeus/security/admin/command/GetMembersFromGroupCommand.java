/*
 * Lists the members of a Group as plain names: run reads the member principals from the
 * authentication repository and maps each one to its getName.
 */
package jeus.security.admin.command;

import java.util.Map;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import jeus.security.spi.AuthenticationRepositoryService;

public class GetMembersFromGroupCommand extends Command
{
	public GetMembersFromGroupCommand()
	{
		addArgument(new Argument("groupname", "Group name", String.class, false));
	}

	public Object run(Map args) throws Exception
	{
		List names = new ArrayList();
		// Each element is cast to Principal. An empty group gives an empty list, and the names
		// keep the iteration order of the returned collection.
		for (Iterator iter = AuthenticationRepositoryService.getMembersFromGroup((String)args.get("groupname")).iterator(); iter.hasNext();)
		{
			names.add(((Principal)iter.next()).getName());
		}
		return names;
	}

	public String getKeyword()
	{
		return "getmembersfromgroup";
	}

	public String getDescription()
	{
		return "Get the user and group names of the members of the Group with the given group name";
	}

	public Class getReturnType()
	{
		return List.class;
	}
}
