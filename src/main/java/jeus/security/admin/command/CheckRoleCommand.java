/*
 * Takes back the unchecked mark of a role: run puts the role permission, marked unchecked and with
 * no principals, into the role policy of a new Policy for the context and asks the repository to
 * remove that Policy.
 */
package jeus.security.admin.command;

import java.util.Map;
import java.security.Permission;
import jeus.security.base.Policy;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.util.Constants;
import jeus.security.util.PermissionMaker;

public class CheckRoleCommand extends Command
{
	public CheckRoleCommand()
	{
		addArgument(new Argument("role", "Role name", String.class, false));
		addArgument(new Argument("contextid", "Context id of the policy (default: \"default\")", String.class, true));
	}

	public Object run(Map args) throws Exception
	{
		String contextid = (String)args.get("contextid");
		if (contextid == null)
			contextid = "default";
		String role = (String)args.get("role");
		Permission p = PermissionMaker.makePermission(Constants.DEFAULT_PR_PERMISSION_CLASSNAME, role, null);
		// The policy carries the context id, so it is merged into or taken from the policy of that context.
		Policy policy = new Policy();
		policy.getResourcePolicy(contextid, true);
		// The (false, true) pair selects the unchecked mark; IncludeRoleCommand passes (true,
		// false) to remove an exclusion instead.
		policy.getRolePolicy().addPermission(p, null, false, true);
		AuthorizationRepositoryService.removePolicy(policy);
		return "Role checked";
	}

	public String getKeyword()
	{
		return "checkrole";
	}

	public String getDescription()
	{
		return "Take back the unchecking of the role";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
