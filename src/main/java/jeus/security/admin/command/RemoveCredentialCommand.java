/*
 * Removes a custom credential from a Subject: run builds a CredentialFactory of the named class
 * with the given properties, puts it in a Subject that holds only the user name, and passes that
 * Subject to removeSubject.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.base.CredentialFactory;
import jeus.security.base.Subject;
import jeus.security.spi.AuthenticationRepositoryService;

public class RemoveCredentialCommand extends Command
{
	public RemoveCredentialCommand()
	{
		addArgument(new Argument("username", "The user name of the Subject from which to remove the credential", String.class, false));
		addArgument(new Argument("classname", "The Java class name for a CredentialFactory", String.class, false));
		addArgument(new Argument("properties", "A property string for the CF. Format: name=value;name2=value2", String.class, true));
	}

	public Object run(Map args) throws Exception
	{
		String username = (String)args.get("username");
		String classname = (String)args.get("classname");
		Subject sub = Subject.makeSubject(username);
		// The factory is built as addcredential builds it, so it equals the stored one.
		CredentialFactory cf = (CredentialFactory)(Class.forName(classname)).newInstance();
		AddCredentialCommand.addProperties(cf, (String)args.get("properties"));
		sub.getCredentialFactories().add(cf);
		AuthenticationRepositoryService.removeSubject(sub);
		return "Removed credential with credential factory \"" + classname + "\" from Subject \"" + username + "\"";
	}

	public String getKeyword()
	{
		return "removecredential";
	}

	public String getDescription()
	{
		return "Remove a custom credential from a Subject";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
