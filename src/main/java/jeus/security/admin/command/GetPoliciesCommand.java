/*
 * Collects every policy the authorization repository knows by looking up each policy id in turn,
 * and returns them as an array. A shared instance is also exposed as a static constant.
 */
package jeus.security.admin.command;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jeus.security.base.Policy;
import jeus.security.spi.AuthorizationRepositoryService;

public class GetPoliciesCommand extends Command
{
	public static final GetPoliciesCommand GET_POLICIES_COMMAND = new GetPoliciesCommand();

	public Object run(Map args) throws Exception
	{
		Iterator ids = AuthorizationRepositoryService.getPolicyIds().iterator();
		// A HashSet drops policies that compare equal, so the array may be shorter than the id
		// list, and its order is unspecified.
		Set result = new HashSet();

		while(ids.hasNext())
		{
			String id = (String)ids.next();

			result.add(AuthorizationRepositoryService.getPolicy(id));
		}

		return (Policy[])result.toArray(new Policy[0]);
	}

	public String getKeyword()
	{
		return "policies";
	}

	public String getDescription()
	{
		return "Get a Policy containing the given context id from "+
			"the current security domain";
	}

	public Class getReturnType()
	{
		return Policy[].class;
	}
}
