/*
 * Sets the expiration time of a Subject: run joins the words of -expires, stores them as the
 * "expires" property of a new ExpiryTimeFactory, checks that a credential can be made from it, and
 * adds a Subject holding that factory.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.base.Subject;
import jeus.security.resource.ExpiryTimeFactory;
import jeus.security.spi.AuthenticationRepositoryService;

public class SetSubjectExpirationCommand extends Command
{
	public SetSubjectExpirationCommand()
	{
		addArgument(new Argument("username", "Subject username", String.class, false));
		addArgument(new Argument("expires", "Expiration time: yyyy-MM-dd[ HH:mm[:ss]] or milliseconds", String[].class, false));
	}

	public Object run(Map args) throws Exception
	{
		// A day and a time given as two words arrive as two elements and are joined with one
		// space, the form the argument description shows.
		String[] words = (String[])args.get("expires");
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < words.length; i++)
		{
			if (i > 0)
				buf.append(" ");
			buf.append(words[i]);
		}
		String username = (String)args.get("username");
		// The result is dropped; the call is there so that an unknown user fails before anything
		// is stored.
		AuthenticationRepositoryService.getSubject(username);
		ExpiryTimeFactory etf = new ExpiryTimeFactory();
		etf.setProperty("expires", buf.toString());
		// A time that can not be read fails here, before it is stored.
		etf.getCredential();
		Subject sub = Subject.makeSubject(username);
		sub.getCredentialFactories().add(etf);
		AuthenticationRepositoryService.addSubject(sub);
		return "Expiration time set for Subject " + username;
	}

	public String getKeyword()
	{
		return "setsubjectexpiration";
	}

	public String getDescription()
	{
		return "Set the expiration time of the Subject with the given user name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
