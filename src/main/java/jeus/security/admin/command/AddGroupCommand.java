/*
 * Creates a new group in the authentication repository after confirming that no group of that name
 * exists, and returns a confirmation message.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.base.ServiceException;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;

public class AddGroupCommand extends Command
{
	public AddGroupCommand()
	{
		addArgument(new Argument("groupname", "Group name", String.class, false));
	}

	public Object run(Map args) throws Exception
	{
		String groupname = (String)args.get("groupname");

		// first check to make sure the Group does not already exist
		try
		{
			// getGroup signals absence by throwing ServiceException, so the create path lives in
			// the catch block. The Exception thrown below is not a ServiceException, so it escapes
			// to the caller instead of being caught.
			AuthenticationRepositoryService.getGroup(groupname);

			throw new Exception("Group " + (String)args.get("groupname") + " already exists");
		}
		catch (ServiceException e)
		{
			try
			{
				jeus.security.spi.AuthenticationRepositoryService.addGroup(new GroupPrincipalImpl(groupname));
			}
			catch (ServiceException s)
			{
				s.printStackTrace();
				throw new Exception("fail to added group("+(String)args.get("groupname")+")");
			}

			return "Added Group " + groupname;
		}
	}

	public String getKeyword()
	{
		return "addgroup";
	}

	public String getDescription()
	{
		return "Add a new Group with given group name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
