/*
 * Lists the names of all Subjects in the authentication repository as numbered lines, one per
 * name, and ends with a line giving the count.
 */
package jeus.security.admin.command;

import java.util.Iterator;
import java.util.Map;

import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.util.Constants;

public class GetSubjectNamesCommand extends Command
{
	public GetSubjectNamesCommand()
	{
	}

	public Object run(Map arg) throws Exception
	{
		Iterator nameList = AuthenticationRepositoryService.getSubjectNames().iterator();

		// i numbers each line starting at 1. Three names get the prefixes "1. ", "2. " and "3. ",
		// i ends at 4, and the summary reports 3.
		int i = 1;
		StringBuffer buf = new StringBuffer();

		while (nameList.hasNext())
		{
			buf.append(i + ". ");
			buf.append((String)nameList.next());
			buf.append(Constants.NEWLINE);
			i++;
		}

		buf.append("Got " + (i - 1) + " Subject names");

		return buf.toString();
	}

	public String getKeyword()
	{
		return "getsubjectnames";
	}

	public String getDescription()
	{
		return "Get the names for all Subjects in the current security domain";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
