/*
 * Checks whether the current Subject is in a role within a policy context by turning the role name
 * into a role permission and asking LoginService to check it.
 */
package jeus.security.admin.command;

import java.util.Map;
import java.security.Permission;
import jeus.security.spi.LoginService;
import jeus.security.util.Constants;
import jeus.security.util.PermissionMaker;

public class AuthorizeRoleCommand extends Command
{
	public AuthorizeRoleCommand()
	{
		addArgument(new Argument("role", "Role name", String.class, false));
		addArgument(new Argument("contextid", "Context id of the policy (default: \"default\")", String.class, true));
	}

	public Object run(Map args) throws Exception
	{
		String contextid = (String)args.get("contextid");
		if (contextid == null)
			contextid = "default";
		Permission p = PermissionMaker.makePermission(Constants.DEFAULT_PR_PERMISSION_CLASSNAME, (String)args.get("role"), null);
		// A denial throws.
		LoginService.checkPermission(contextid, p);
		// This return is reached only when checkPermission returns without throwing; the message
		// names the role as given, not the permission.
		return "The current Subject is in the role " + args.get("role");
	}

	public String getKeyword()
	{
		return "authorizerole";
	}

	public String getDescription()
	{
		return "Check that the current Subject is in the role";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
