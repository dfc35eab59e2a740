/*
 * Replaces a user's password. A new Subject holding the username and new password is added, then a
 * Subject holding only the user's existing PasswordFactory credentials is removed.
 */
package jeus.security.admin.command;

import java.util.Map;
import java.util.Set;

import jeus.security.base.Subject;
import jeus.security.resource.PasswordFactory;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.util.SetUtil;

public class SetPasswordCommand extends Command
{
	public SetPasswordCommand()
	{
		addArgument(new jeus.security.admin.command.Argument("username", "Subject username", String.class, false));
		addArgument(new jeus.security.admin.command.Argument("password", "Subject password", String.class, false));
	}

	public Object run(Map arg) throws Exception
	{
		// Built from the arguments alone; the stored Subject is not consulted for this step.
		Subject sub = Subject.makeSubject((String)arg.get("username"), (String)arg.get("password"), true);

		// collect the old password credentials so they can be removed after the new one is added
		Subject sub2 = AuthenticationRepositoryService.getSubject((String)arg.get("username"));
		Set s = SetUtil.getMembers(PasswordFactory.class, sub2.getCredentialFactories());
		Subject sub3 = Subject.makeSubject((String)arg.get("username"));
		sub3.getCredentialFactories().addAll(s);

		// The add happens before the remove. sub3 holds the credentials read from the repository
		// before the add, so the removal is aimed at the earlier password entries.
		AuthenticationRepositoryService.addSubject(sub);
		AuthenticationRepositoryService.removeSubject(sub3);

		return "Password set for " + arg.get("username");
	}

	public String getKeyword()
	{
		return "setpassword";
	}

	public String getDescription()
	{
		return "Set the password for the Subject with the given user name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
