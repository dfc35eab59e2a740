/*
 * Returns the currently logged-in Subject itself rather than a message, matching its declared
 * Subject return type; it takes no arguments.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.spi.LoginService;

public class GetCurrentSubjectCommand extends Command
{
  public GetCurrentSubjectCommand()
  {
  }

  public Object run(Map args) throws Exception
  {
    return LoginService.getCurrentSubject();
  }

  public String getKeyword()
  {
    return "currentsubject";
  }

  public String getDescription()
  {
    return "Get the currently logged in subject";
  }

  public Class getReturnType()
  {
    return jeus.security.base.Subject.class;
  }
}
