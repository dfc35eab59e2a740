/*
 * Clears a subject's expiration by looking the subject up, collecting its ExpiryTimeFactory
 * credential factories, and passing a fresh Subject that carries those factories to the
 * repository's removeSubject.
 */
package jeus.security.admin.command;

import java.util.Map;
import java.util.Set;

import jeus.security.base.Subject;
import jeus.security.resource.ExpiryTimeFactory;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.util.SetUtil;

public class ClearSubjectExpirationCommand extends Command
{
  public ClearSubjectExpirationCommand()
  {
    addArgument(new Argument("username", "Subject username", String.class, false));
  }

  public Object run(Map args) throws Exception
  {
    Subject sub = AuthenticationRepositoryService.getSubject((String)args.get("username"));

    Set s = jeus.security.util.SetUtil.getMembers(ExpiryTimeFactory.class, sub.getCredentialFactories());
    
    // A new Subject of the same name is built instead of passing the stored one, so removeSubject
    // receives the expiry factories added here rather than the stored subject's full credential
    // set.
    Subject sub3 = Subject.makeSubject((String)args.get("username"));
    sub3.getCredentialFactories().addAll(s);

    AuthenticationRepositoryService.removeSubject(sub3);

    return "Expiration time removed for Subject " + (String)args.get("username");
  }

  public String getKeyword()
  {
    return "clearsubjectexpiration";
  }

  public String getDescription()
  {
    return "Remove the expiration time for Subject with the given user name";
  }

  public Class getReturnType()
  {
    return String.class;
  }
}
