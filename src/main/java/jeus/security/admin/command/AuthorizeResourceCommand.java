/*
 * Checks whether the current Subject holds a resource permission in a policy context: run builds
 * the permission the way the assign and exclude commands do and asks LoginService to check it.
 */
package jeus.security.admin.command;

import java.util.Map;
import java.security.Permission;
import jeus.security.spi.LoginService;
import jeus.security.util.Constants;
import jeus.security.util.PermissionMaker;

public class AuthorizeResourceCommand extends Command
{
	public AuthorizeResourceCommand()
	{
		addArgument(new Argument("resource", "Resource name", String.class, false));
		addArgument(new Argument("actions", "Actions of the resource permission", String.class, true));
		addArgument(new Argument("contextid", "Context id of the policy (default: \"default\")", String.class, true));
	}

	public Object run(Map args) throws Exception
	{
		String contextid = (String)args.get("contextid");
		if (contextid == null)
			contextid = "default";
		// The permission is built with the same class, name and actions as AssignResourceCommand
		// uses, so a grant made with the same -resource and -actions values is the one tested.
		Permission p = PermissionMaker.makePermission(Constants.DEFAULT_RR_PERMISSION_CLASSNAME, (String)args.get("resource"), (String)args.get("actions"));
		// A denial throws.
		LoginService.checkPermission(contextid, p);
		return "The current Subject holds the permission " + p;
	}

	public String getKeyword()
	{
		return "authorizeresource";
	}

	public String getDescription()
	{
		return "Check that the current Subject holds the resource permission";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
