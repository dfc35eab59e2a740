/*
 * Base class for administrative security commands. Subclasses register Argument descriptors in
 * their constructor through addArgument, supply a keyword, description and return type, and
 * implement run, which receives argument values keyed by argument name. toString assembles usage
 * text from these pieces.
 */
package jeus.security.admin.command;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import jeus.security.util.Constants;

public abstract class Command
{
  /**
   * Argument descriptors keyed by name; argNames keeps the registration order, which this map does
   * not.
   */
  private Map args = new Hashtable();
  private Collection argNames = new Vector();

  public Command()
  {
  }

  public abstract Object run(Map args) throws Exception;
  public abstract String getKeyword();
  public abstract String getDescription();

  /** The return type of this Command object. This should be a Java class
   *   e.g. a String or a jeus.security.base.Policy, not the names of the
   *   primitive types, such as Integer.TYPE, Boolean.TYPE, etc.
   */
  public abstract Class getReturnType();

  /**
   * Registering the same name twice replaces the map entry but lists the name twice, so toString
   * would print the later descriptor twice.
   */
  protected void addArgument(Argument arg)
  {
    args.put(arg.getName(), arg);
    argNames.add(arg.getName());
  }

  /**
   * Returns the internal collection itself, not a copy.
   */
  public Collection getArgumentNames()
  {
    return argNames;
  }

  public Argument getArgument(String name)
  {
    return (Argument)args.get(name);
  }

  public String toString()
  {
    String NL = Constants.NEWLINE;
    StringBuffer buf = new StringBuffer();

    buf.append(getKeyword());
    buf.append(NL);
    buf.append(NL);
    buf.append("    " + getDescription());
    buf.append(NL);
    buf.append(NL);
    buf.append("    Arguments: ");
    buf.append(NL);

    Iterator iter = getArgumentNames().iterator();

    while(iter.hasNext())
    {
      String name = (String)iter.next();

      Argument arg = getArgument(name);

      // Optional arguments are bracketed, and required ones get a space in place of '[' so the
      // names line up, e.g. "    [-properties] <...>" versus "     -username <...>".
      if(arg.isOptional())
        buf.append("    [-");
      else
        buf.append("     -");

      buf.append(name);

      if(arg.isOptional())
        buf.append("] ");
      else
        buf.append(" ");

      buf.append("<");
      buf.append(arg.getDescription());
      buf.append(">");

      buf.append(NL);
    }

    buf.append(NL);
    buf.append("    Legend: [ ] = optional arg, <xyz> = replace xyz w. real value");
    buf.append(NL);
    buf.append("    Example: somecommand -arg1 value1 -arg2 value2");

    return buf.toString();
  }

}
