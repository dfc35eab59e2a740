/*
 * Logs in the code subject through LoginService, for the named security domain if one is given and
 * through the no-argument call otherwise, then reports the domain of the subject that is now
 * current.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.spi.LoginService;

public class LoginCodeSubjectCommand extends Command
{
	public LoginCodeSubjectCommand()
	{
		addArgument(new jeus.security.admin.command.Argument("domain", "the security domain name", String.class, true));
	}

	public Object run(Map arg) throws Exception
	{
		String domainName = (String)arg.get("domain");

		if (domainName == null)
		{
			LoginService.loginCodeSubject();
		}
		else
		{
			LoginService.loginCodeSubject(domainName);
		}

		// The domain name is read from the current subject after login, so the message shows the
		// domain actually used even when none was passed.
		return new StringBuffer().append("Code Subject for domain ").append(LoginService.getCurrentSubject().getDomainName()).append(" logged in").toString();
	}

	public String getKeyword()
	{
		return "logincode";
	}

	public String getDescription()
	{
		return "Log in the code subject, which will disable all authorization (only works if the global system password is correctly set)";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
