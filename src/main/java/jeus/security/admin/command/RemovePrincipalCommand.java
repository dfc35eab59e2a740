/*
 * Removes one principal from a Subject: run sends removeSubject a Subject that carries the user
 * name and that principal, just as AddPrincipalCommand sends one to addSubject.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.base.Subject;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;

public class RemovePrincipalCommand extends Command
{
	public RemovePrincipalCommand()
	{
		addArgument(new Argument("username", "Subject username", String.class, false));
		addArgument(new Argument("principal", "Name of the principal to remove", String.class, false));
	}

	public Object run(Map args) throws Exception
	{
		// Unlike AddPrincipalCommand, this command does no getSubject lookup first, so an unknown
		// user is not checked here.
		String username = (String)args.get("username");
		String principal = (String)args.get("principal");
		// The removal carries only the name and this one principal.
		Subject sub = Subject.makeSubject(username);
		sub.getPrincipals().add(new PrincipalImpl(principal));
		AuthenticationRepositoryService.removeSubject(sub);
		// The message is built from the arguments only.
		return "Removed principal " + principal + " from Subject " + username;
	}

	public String getKeyword()
	{
		return "removeprincipal";
	}

	public String getDescription()
	{
		return "Remove a principal from the Subject with the given user name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
