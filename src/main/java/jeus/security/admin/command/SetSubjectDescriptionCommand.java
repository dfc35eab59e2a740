/*
 * Sets the description of a Subject: run joins the description words, checks that the user exists,
 * and sends addSubject a Subject holding only the user name and the new description.
 */
package jeus.security.admin.command;

import java.util.Map;
import jeus.security.base.Subject;
import jeus.security.spi.AuthenticationRepositoryService;

public class SetSubjectDescriptionCommand extends Command
{
	public SetSubjectDescriptionCommand()
	{
		addArgument(new Argument("username", "Subject username", String.class, false));
		addArgument(new Argument("description", "Subject description", String[].class, false));
	}

	public Object run(Map args) throws Exception
	{
		// The description is a String[] argument, so "-description Site admin" arrives as {"Site",
		// "admin"} and is joined to "Site admin", with one space between words and none before the
		// first.
		String[] words = (String[])args.get("description");
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < words.length; i++)
		{
			if (i > 0)
				buf.append(" ");
			buf.append(words[i]);
		}
		String username = (String)args.get("username");
		AuthenticationRepositoryService.getSubject(username);
		Subject sub = Subject.makeSubject(username);
		sub.setDescription(buf.toString());
		AuthenticationRepositoryService.addSubject(sub);
		return "Set description for Subject " + username;
	}

	public String getKeyword()
	{
		return "setsubjectdescription";
	}

	public String getDescription()
	{
		return "Set the description of the Subject with the given user name";
	}

	public Class getReturnType()
	{
		return String.class;
	}
}
