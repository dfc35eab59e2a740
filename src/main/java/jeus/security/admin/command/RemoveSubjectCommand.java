/*
 * Removes a whole Subject by user name, through the String form of removeSubject rather than the
 * Subject form that the removeprincipal and removecredential commands use.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.spi.AuthenticationRepositoryService;

public class RemoveSubjectCommand extends Command
{
	public RemoveSubjectCommand()
	{
		// This single required argument is the only key used for the removal.
		addArgument(new Argument("username", "Subject username", String.class, false));
	}

	public Object run(Map args) throws Exception
	{
		String username = (String)args.get("username");
		AuthenticationRepositoryService.removeSubject(username);
		return "Removed Subject " + username;
	}

	public String getKeyword()
	{
		return "removesubject";
	}

	public String getDescription()
	{
		return "Remove the Subject with the given user name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
