/*
 * Returns the security domain name of the currently logged-in Subject; it registers no arguments,
 * so the args map is ignored.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.spi.LoginService;

public class GetCurrentDomainCommand extends Command
{
  public Object run(Map args) throws Exception
  {
    return LoginService.getCurrentSubject().getDomainName();
  }

  public String getKeyword()
  {
    return "currentdomain";
  }

  public String getDescription()
  {
    return "Get the current security Domain";
  }

  public Class getReturnType()
  {
    return String.class;
  }

}
