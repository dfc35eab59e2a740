/*
 * Looks up the Subject stored under the given username in the authentication repository and
 * returns that Subject object itself rather than text, matching getReturnType.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.base.Subject;
import jeus.security.spi.AuthenticationRepositoryService;

public class GetSubjectCommand extends Command
{
	public GetSubjectCommand()
	{
		addArgument(new jeus.security.admin.command.Argument("username", "Subject username", String.class, false));
	}

	public Object run(Map arg) throws Exception
	{
		// The value is cast to String, so the caller must have put a String under "username".
		String username = (String)arg.get("username");

		return AuthenticationRepositoryService.getSubject(username);
	}

	public String getKeyword()
	{
		return "getsubject";
	}

	public String getDescription()
	{
		return "Get Subject from the current security domain";
	}

	public Class getReturnType()
	{
		return Subject.class;
	}
}
