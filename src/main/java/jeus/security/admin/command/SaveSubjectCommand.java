/*
 * Writes the Subjects held by AuthenticationRepositoryService to its repository through save; run
 * takes no arguments and returns a fixed message.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.spi.AuthenticationRepositoryService;

public class SaveSubjectCommand extends Command
{
	public SaveSubjectCommand()
	{
	}

	public Object run(Map args) throws Exception
	{
		AuthenticationRepositoryService.save();
		return "Subjects saved";
	}

	public String getKeyword()
	{
		return "savesubject";
	}

	public String getDescription()
	{
		return "Save the Subjects of the current security domain to its repository";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
