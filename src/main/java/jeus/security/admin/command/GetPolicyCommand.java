/*
 * Fetches one policy from the authorization repository by context id; the optional argument
 * defaults to the literal "default".
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.base.Policy;
import jeus.security.spi.AuthorizationRepositoryService;

public class GetPolicyCommand extends Command
{
	public GetPolicyCommand()
	{
		addArgument(new Argument("contextid",
			"Context id of Policy to be gotten (default: \"default\"",
			String.class,
			true));
	}

	public Object run(Map args) throws Exception
	{
		String contextid = (String)args.get("contextid");

		// An omitted contextid comes from the args map as null, which triggers the fallback; an
		// empty string is passed through unchanged.
		if(contextid == null)
			contextid = "default";

		return AuthorizationRepositoryService.getPolicy(contextid);
	}

	public String getKeyword()
	{
		return "getpolicy";
	}

	public String getDescription()
	{
		return "Get a Policy containing the given context id from "+
			"the current security domain";
	}

	public Class getReturnType()
	{
		return Policy.class;
	}
}
