/*
 * Logs in through LoginService.login() with no arguments and reports the name of the Subject that
 * became current.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.spi.LoginService;

public class LoginConfiguredCommand extends Command
{
	public LoginConfiguredCommand()
	{
	}

	public Object run(Map args) throws Exception
	{
		// The subject factory service of the domain asks for the subject.
		LoginService.login();
		// The name is read after login, so it is the Subject that login set, not one named by an
		// argument.
		return "Subject " + LoginService.getCurrentSubject().getPrincipal().getName() + " logged in";
	}

	public String getKeyword()
	{
		return "loginconfigured";
	}

	public String getDescription()
	{
		return "Log in the subject the configured subject factory service makes";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
