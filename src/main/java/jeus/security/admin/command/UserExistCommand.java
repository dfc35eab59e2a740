/*
 * Asks the authentication repository whether a user with the given name exists and returns one of
 * two sentences naming that user; nothing is created or changed.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.spi.AuthenticationRepositoryService;

public class UserExistCommand extends Command
{
	public UserExistCommand()
	{
		addArgument(new jeus.security.admin.command.Argument("username", "User name", String.class, false));
	}

	public Object run(Map arg) throws Exception
	{
		String username = (String)arg.get("username");

		// The user name is echoed in both replies, so the output shows which user was checked.
		if (AuthenticationRepositoryService.userExist(username))
		{
			return "The User(" + username + ") exist in the current security domain";
		}
		else
		{
			return "The User(" + username + ") doesn't exist in the current security domain";
		}
	}

	public String getKeyword()
	{
		return "userexist";
	}

	public String getDescription()
	{
		return "Existed User from the current security domain";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
