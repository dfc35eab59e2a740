/*
 * Registers a new Subject for a user name, refusing when the repository already returns one for
 * that name.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthenticationRepositoryService;

public class AddSubjectCommand extends Command
{
  public AddSubjectCommand()
  {
    addArgument(new Argument("username", "Subject username", String.class, false));
  }

  public Object run(Map args) throws Exception
  {
    String username = (String)args.get("username");

    // first check to make sure the principal does not already exist
    try
    {
      // Absence is detected only through the ServiceException thrown here. The duplicate Exception
      // below is not caught by that handler, and a failure from addSubject inside the handler
      // propagates unchanged.
      AuthenticationRepositoryService.getSubject(username);
      
      throw new Exception("Subject " +
                          (String)args.get("username") +
                          " already exists");
    }
    catch (ServiceException e)
    {
      Subject sub = Subject.makeSubject(username);

      AuthenticationRepositoryService.addSubject(sub);
      
      return "Added Subject " + username;
    }
  }

  public String getKeyword()
  {
    return "addsubject";
  }

  public String getDescription()
  {
    return "Add a new Subject with given user name";
  }

  public Class getReturnType()
  {
    return String.class;
  }
}
