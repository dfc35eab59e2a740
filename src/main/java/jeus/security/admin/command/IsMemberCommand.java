/*
 * Answers whether a user belongs to a Group by asking the authentication repository, with the user
 * name wrapped as a principal.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;

public class IsMemberCommand extends Command
{
	public IsMemberCommand()
	{
		addArgument(new Argument("groupname", "Group name", String.class, false));
		addArgument(new Argument("username", "User name", String.class, false));
	}

	public Object run(Map args) throws Exception
	{
		// The primitive result is boxed with Boolean.valueOf so it fits the Object that run
		// returns and the Boolean return type.
		return Boolean.valueOf(AuthenticationRepositoryService.isMember((String)args.get("groupname"), new PrincipalImpl((String)args.get("username"))));
	}

	public String getKeyword()
	{
		return "ismember";
	}

	public String getDescription()
	{
		return "Check whether the user is a member of the Group";
	}

	public Class getReturnType()
	{
		return Boolean.class;
	}
}
