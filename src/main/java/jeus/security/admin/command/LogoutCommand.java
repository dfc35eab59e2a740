/*
 * Logs out the current subject through LoginService and returns a message naming the principal of
 * the subject that logout returned.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.spi.LoginService;

public class LogoutCommand extends Command
{
	public Object run(Map arg) throws Exception
	{
		return "Subject " + LoginService.logout().getPrincipal().getName() + " logged out";
	}

	public String getKeyword()
	{
		return "logout";
	}

	public String getDescription()
	{
		return "Logs out the currently logged in subject";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
