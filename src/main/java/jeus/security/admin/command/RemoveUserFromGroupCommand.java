/*
 * Removes a user from the named group in the authentication repository, passing the user as a
 * PrincipalImpl built from the username, and returns a confirmation line.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.base.ServiceException;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;

public class RemoveUserFromGroupCommand extends Command
{
	public RemoveUserFromGroupCommand()
	{
		addArgument(new jeus.security.admin.command.Argument("groupname", "Group name", String.class, false));
		addArgument(new jeus.security.admin.command.Argument("username", "User name", String.class, false));
	}

	public Object run(Map arg) throws Exception
	{
		String groupname = (String)arg.get("groupname");
		String username = (String)arg.get("username");

		// Any failure, whether a ServiceException or any other Exception, has its stack trace
		// printed and is replaced by a plain Exception naming the group and user; the original
		// exception is not attached as its cause.
		try
		{
			AuthenticationRepositoryService.removeUserFromGroup(groupname, new PrincipalImpl(username));
		}
		catch (ServiceException s)
		{
			s.printStackTrace();
			throw new Exception("fail to removed user to Group (" + groupname + ":" + username + ")");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("fail to removed user to Group (" + groupname + ":" + username + ")");
		}

		// Only reached when removeUserFromGroup returned without throwing.
		return "Removed user " + username + " from Group " + groupname;
	}

	public String getKeyword()
	{
		return "removeuserfromgroup";
	}

	public String getDescription()
	{
		return "Remove a user from the Group with the given group name and user name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
