/*
 * Adds one principal to a stored Subject: run first looks up the user so that an unknown name
 * fails, then sends the repository a Subject holding the user name and the new principal only.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.base.Subject;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;

public class AddPrincipalCommand extends Command
{
	public AddPrincipalCommand()
	{
		// Both arguments are marked required, so run expects each in args under its name.
		addArgument(new Argument("username", "Subject username", String.class, false));
		addArgument(new Argument("principal", "Name of the principal to add", String.class, false));
	}

	public Object run(Map args) throws Exception
	{
		String username = (String)args.get("username");
		String principal = (String)args.get("principal");
		// The lookup fails for a subject that does not exist, before anything is added.
		AuthenticationRepositoryService.getSubject(username);
		// A fresh Subject is sent instead of the fetched one, so it carries no other principals,
		// credentials or description.
		Subject sub = Subject.makeSubject(username);
		sub.getPrincipals().add(new PrincipalImpl(principal));
		AuthenticationRepositoryService.addSubject(sub);
		return "Added principal " + principal + " to Subject " + username;
	}

	public String getKeyword()
	{
		return "addprincipal";
	}

	public String getDescription()
	{
		return "Add a principal to the Subject with the given user name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
