/*
 * Returns the name that LoginService reports for the current Subject, read from its principal.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.spi.LoginService;

public class GetCurrentSubjectNameCommand extends Command
{
	public GetCurrentSubjectNameCommand()
	{
	}

	public Object run(Map args) throws Exception
	{
		// No argument is read, so args may be empty.
		return LoginService.getCurrentSubject().getPrincipal().getName();
	}

	public String getKeyword()
	{
		return "currentsubjectname";
	}

	public String getDescription()
	{
		return "Get the user name of the current Subject";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
