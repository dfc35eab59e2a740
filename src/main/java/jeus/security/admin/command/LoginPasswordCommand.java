/*
 * Logs in a Subject built from a user name, a password and an optional domain, through
 * LoginService.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;

public class LoginPasswordCommand extends Command
{
	public LoginPasswordCommand()
	{
		addArgument(new Argument("username", "Subject username", String.class, false));
		addArgument(new Argument("password", "Subject password", String.class, false));
		// When -domain is omitted, null reaches makeSubject as the domain.
		addArgument(new Argument("domain", "The security domain name (default: the current domain)", String.class, true));
	}

	public Object run(Map args) throws Exception
	{
		String username = (String)args.get("username");
		LoginService.login(Subject.makeSubject((String)args.get("domain"), username, (String)args.get("password")));
		// The message echoes the user name as given, and it is returned only when login does not
		// throw.
		return "Subject " + username + " logged in";
	}

	public String getKeyword()
	{
		return "login";
	}

	public String getDescription()
	{
		return "Log in with user name and password";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
