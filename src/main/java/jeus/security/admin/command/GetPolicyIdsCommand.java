/*
 * Lists every policy context id from the authorization repository as numbered, newline-separated
 * lines, followed by a count line, and returns the whole block as the command's String result.
 */
package jeus.security.admin.command;

import java.util.Iterator;
import java.util.Map;

import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.util.Constants;

public class GetPolicyIdsCommand extends Command
{
	public Object run(Map arg) throws Exception
	{
		Iterator idList = AuthorizationRepositoryService.getPolicyIds().iterator();

		// Numbering starts at 1, so after the loop i - 1 equals the number of ids. With no ids the
		// result is just "Got 0 Policy context ids".
		int i = 1;
		StringBuffer buf = new StringBuffer();

		while (idList.hasNext())
		{
			buf.append(i + ". ");
			buf.append((String)idList.next());
			buf.append(Constants.NEWLINE);
			i++;
		}

		buf.append("Got " + (i - 1) + " Policy context ids");

		return buf.toString();
	}

	public String getKeyword()
	{
		return "getpolicyids";
	}

	public String getDescription()
	{
		return "Get all Policy context ids in the current Domain";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
