/*
 * Locks out a user by adding to the authentication repository a Subject that carries the username
 * and a LockFactory credential; UnlockSubjectCommand reverses this by removing the LockFactory
 * credentials.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.base.Subject;
import jeus.security.resource.LockFactory;
import jeus.security.spi.AuthenticationRepositoryService;

public class LockSubjectCommand extends Command
{
	public LockSubjectCommand()
	{
		addArgument(new jeus.security.admin.command.Argument("username", "Subject username", String.class, false));
	}

	public Object run(Map arg) throws Exception
	{
		Subject sub = AuthenticationRepositoryService.getSubject((String)arg.get("username"));

		// The Subject passed to addSubject is built from the username alone, so its only
		// credential factory is the LockFactory added next.
		sub = Subject.makeSubject((String)arg.get("username"));

		sub.getCredentialFactories().add(new LockFactory());

		AuthenticationRepositoryService.addSubject(sub);

		return "Subject " + arg.get("username") + " has been locked out";
	}

	public String getKeyword()
	{
		return "locksubject";
	}

	public String getDescription()
	{
		return "Lock out the Subject with the given user name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
