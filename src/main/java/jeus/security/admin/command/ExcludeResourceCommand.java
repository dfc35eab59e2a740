/*
 * Excludes a resource permission in a policy context: run adds to the repository a Policy whose
 * resource policy holds the permission marked excluded, with no principals. IncludeResourceCommand
 * removes the same entry again.
 */
package jeus.security.admin.command;

import java.util.Map;
import java.security.Permission;
import jeus.security.base.Policy;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.util.Constants;
import jeus.security.util.PermissionMaker;

public class ExcludeResourceCommand extends Command
{
	public ExcludeResourceCommand()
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
		String resource = (String)args.get("resource");
		// The resource and actions given here are the ones IncludeResourceCommand must later be
		// given, since it rebuilds this permission to remove the exclusion.
		Permission p = PermissionMaker.makePermission(Constants.DEFAULT_RR_PERMISSION_CLASSNAME, resource, (String)args.get("actions"));
		// The policy carries the context id, so it is merged into or taken from the policy of that context.
		Policy policy = new Policy();
		policy.getResourcePolicy(contextid, true);
		// Principals are null because an exclusion applies to the permission itself; the (true,
		// false) pair marks it excluded rather than unchecked.
		policy.getResourcePolicy(contextid, true).addPermission(p, null, true, false);
		AuthorizationRepositoryService.addPolicy(policy);
		return "Resource excluded";
	}

	public String getKeyword()
	{
		return "excluderesource";
	}

	public String getDescription()
	{
		return "Exclude the resource permission, so nobody holds it";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
