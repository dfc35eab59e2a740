/*
 * Sets a group's description from a list of words. The words are joined, the existing group is
 * fetched and updated (or a new group is built if the fetch throws ServiceException), and the
 * result is written back through addGroup.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.base.ServiceException;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;

public class SetGroupDescriptionCommand extends Command
{
	public SetGroupDescriptionCommand()
	{
		addArgument(new jeus.security.admin.command.Argument("groupname", "Group name", String.class, false));
		addArgument(new jeus.security.admin.command.Argument("description", "Group Description", String[].class, false));
	}

	public Object run(Map arg) throws Exception
	{
		String groupname = (String)arg.get("groupname");
		String[] _description = (String[])arg.get("description");

		StringBuffer buf = new StringBuffer();
		// Each word is followed by one space, so ["Admin", "team"] becomes "Admin team " with a
		// trailing space.
		for (int i = 0; i < _description.length; i++)
		{
			buf.append(_description[i]).append(" ");
		}

		GroupPrincipalImpl group = null;
		try
		{
			group = (GroupPrincipalImpl)AuthenticationRepositoryService.getGroup(groupname);
			group.setDescription(buf.toString());
		}
		catch (ServiceException e)
		{
			// A ServiceException from getGroup is taken to mean the group does not exist, so a new
			// group with this name and description is created instead.
			group = new GroupPrincipalImpl(groupname, buf.toString());
		}

		try
		{
			AuthenticationRepositoryService.addGroup(group);
		}
		catch (ServiceException s)
		{
			s.printStackTrace();
			throw new Exception("fail to updated group(" + (String)arg.get("groupname") + ")");
		}

		return "Set description for Group " + groupname;
	}

	public String getKeyword()
	{
		return "setgroupdescription";
	}

	public String getDescription()
	{
		return "Set the description for the Group with the given group name and description";
	}

	public Class getReturnType()
	{
		return String.class;
	}

	public Class getType()
	{
		return String[].class;
	}
}
