/*
 * Fetches the group with the given name from the authentication repository and returns that object
 * unchanged, declared as a Group.
 */
package jeus.security.admin.command;

import java.util.Map;

import jeus.security.spi.AuthenticationRepositoryService;

public class GetGroupCommand extends Command
{
  public GetGroupCommand()
  {
    addArgument(new Argument("groupname", "Group name", String.class, false));
  }

  public Object run(Map args) throws Exception
  {
    String groupname = (String)args.get("groupname");

    // Whatever getGroup throws for an unknown name propagates to the caller unchanged.
    return AuthenticationRepositoryService.getGroup(groupname);
  }

  public String getKeyword()
  {
    return "getgroup";
  }

  public String getDescription()
  {
    return "Get Group from the current security domain";
  }

  public Class getReturnType()
  {
    return jeus.security.acl.Group.class;
  }
}
