/*
 * Writes the Policies held by AuthorizationRepositoryService to its repository through save; run
 * takes no arguments and returns a fixed message.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.spi.AuthorizationRepositoryService;

public class SavePolicyCommand extends Command
{
	public SavePolicyCommand()
	{
	}

	public Object run(Map args) throws Exception
	{
		AuthorizationRepositoryService.save();
		return "Policies saved";
	}

	public String getKeyword()
	{
		return "savepolicy";
	}

	public String getDescription()
	{
		return "Save the Policies of the current security domain to its repository";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
