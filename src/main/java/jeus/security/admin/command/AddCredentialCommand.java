/*
 * Builds a Subject for a user name, creates a CredentialFactory from a class name by reflection,
 * configures it from a semicolon-separated property string, and hands the Subject to the
 * authentication repository. run drives these steps in order. addProperties is a public static
 * parser that any PropertyHolder can reuse.
 */
package jeus.security.admin.command;

import java.util.Map;
import java.util.StringTokenizer;

import jeus.security.base.CredentialFactory;
import jeus.security.base.PropertyHolder;
import jeus.security.base.Subject;
import jeus.security.spi.AuthenticationRepositoryService;

public class AddCredentialCommand extends Command
{
  public AddCredentialCommand()
  {
    addArgument(new Argument("username", "The user name of the Subject for which to add the credential", String.class, false));
    addArgument(new Argument("classname", "The Java class name for a CredentialFactory", String.class, false));
    addArgument(new Argument("properties", "A property string for the CF. Format: name=value;name2=value2", String.class, true));
  }

  public Object run(Map args) throws Exception
  {
    String username = (String)args.get("username");
    String classname = (String)args.get("classname");
    String properties = (String)args.get("properties");
    Subject sub = Subject.makeSubject(username);

    // The named class must have a public no-argument constructor and implement CredentialFactory;
    // otherwise reflection or the cast throws before anything reaches the repository.
    CredentialFactory cf = (CredentialFactory)(Class.forName(classname)).newInstance();
    addProperties(cf, properties);

    sub.getCredentialFactories().add((Object) cf);

    AuthenticationRepositoryService.addSubject(sub);
    
    return "Added credential with credential factory \"" +
                                   classname + "\" to Subject \"" + username + "\"";
  }

  public String getKeyword()
  {
    return "addcredential";
  }

  public String getDescription()
  {
    return "Add a custom credential to a Subject";
  }

  public Class getReturnType()
  {
    return String.class;
  }

  /**
   * Splits on ';' and then on '=', trimming names and values, and StringTokenizer skips empty
   * tokens. For example, "a=1; b ;c=" sets a=1, b=true and c=true, while "k=v=w" keeps only v.
   */
  public static void addProperties(PropertyHolder holder, String properties)
  {
    // A null string or holder does nothing, so an omitted optional properties argument leaves the
    // factory unconfigured.
    if(properties == null || holder == null)
      return;

    properties = properties.trim();
    String name;
    String value;
    
    StringTokenizer st = new StringTokenizer(properties, ";");
    while(st.hasMoreTokens())
    {
      String prop = st.nextToken();
      StringTokenizer st2= new StringTokenizer(prop, "=");
      if(st2.hasMoreTokens())
      {
        name = st2.nextToken().trim();
        value = null;

        if(st2.hasMoreTokens())
          value = st2.nextToken().trim();

        if(value != null)
          holder.setProperty(name, value);
        else  // maybe you misinput the value ...
          holder.setProperty(name, "true");
      }
    }
  }
}
