/*
 * Adds a user principal, wrapped from a plain user name, to a named group in the authentication
 * repository and reports the pair.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.base.ServiceException;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;

public class AddUserToGroupCommand extends Command
{
	public AddUserToGroupCommand()
	{		
		addArgument(new Argument(	"groupname",
                  					"Group name",
									String.class,
									false));
		addArgument(new Argument("username",
									"User name",
									String.class,
									false));
	}

	public Object run(Map args) throws Exception
	{
		String groupname = (String)args.get("groupname");
		String username = (String)args.get("username");

		// Both handlers print the stack trace and rethrow a plain Exception naming the group and
		// user, so callers get only the message. ServiceException is listed first because a
		// subclass catch placed after Exception would not compile.
		try
		{
			jeus.security.spi.AuthenticationRepositoryService.addUserToGroup(groupname,
																new PrincipalImpl(username));
		}
		catch (ServiceException e)
		{
			e.printStackTrace();
			throw new Exception("fail to added user to Group ("+groupname+":"+username+")");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new Exception("fail to removed user to Group ("+groupname+":"+username+")");
		}

		return "Added user("+username+") to Group("+groupname+")";
	}

	public String getKeyword()
	{
		return "addusertogroup";
	}

	public String getDescription()
	{
		return "Add a new member to Group with given group name and user name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
