/*
 * Unlocks a user in three steps: read the stored Subject, collect its LockFactory credentials, and
 * remove a Subject that carries only those credentials from the authentication repository.
 */
package jeus.security.admin.command;

import java.util.Map;
import java.util.Set;

import jeus.security.base.Subject;
import jeus.security.resource.LockFactory;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.util.SetUtil;

public class UnlockSubjectCommand extends Command
{
	public UnlockSubjectCommand()
	{
		addArgument(new jeus.security.admin.command.Argument("username", "Subject username", String.class, false));
	}

	public Object run(Map arg) throws Exception
	{
		Subject sub2 = AuthenticationRepositoryService.getSubject((String)arg.get("username"));
		// Only LockFactory members are copied into sub3, so removeSubject is given the lock
		// credentials and nothing else. If the user has none, sub3 has no credential factories.
		Set s = SetUtil.getMembers(LockFactory.class, sub2.getCredentialFactories());
		Subject sub3 = Subject.makeSubject((String)arg.get("username"));
		sub3.getCredentialFactories().addAll(s);

		AuthenticationRepositoryService.removeSubject(sub3);

		return "Unlocked " + arg.get("username");
	}

	public String getKeyword()
	{
		return "unlocksubject";
	}

	public String getDescription()
	{
		return "Unlock a locked out Subject with the given user name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
