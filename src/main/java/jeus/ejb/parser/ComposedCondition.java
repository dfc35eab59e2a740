/*
 * Joins WHERE-clause conditions with AND or OR, negates one with NOT, or parenthesizes one, and
 * renders the result as SQL. getSchemaInfo stores the handler and resolves the children.
 * generateSQL then recursively concatenates the children's SQL around the connective.
 */
package jeus.ejb.parser;

import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

public class ComposedCondition extends Condition {
  /**
   * Slot 0 is read by every composition kind; slot 1 only by AND and OR.
   */
  public Condition [] conditions = new Condition[2];

  public ComposedCondition(int attrib) {
    super(attrib);
  }

  public void getSchemaInfo(EJBQLHandler handler) throws
      EJBSQLGeneratorException {
    super.getSchemaInfo(handler);
    conditions[0].getSchemaInfo(handler);

    // NOT and parenthesis kinds have a single child, so slot 1 is left unresolved.
    if (attrib == And_composition || attrib == Or_composition) {
      conditions[1].getSchemaInfo(handler);
    }
  }

  public String generateSQL() throws EJBSQLGeneratorException {
    switch (attrib) {
    case And_composition:
      return new StringBuffer().append(" ").append(conditions[0].generateSQL()).append(" AND ").append(conditions[1].generateSQL()).append(" ").toString();
    case Or_composition:
      return new StringBuffer().append(" ").append(conditions[0].generateSQL()).append(" OR ").append(conditions[1].generateSQL()).append(" ").toString();
    case Not_composition:
      return new StringBuffer().append(" NOT ").append(conditions[0].generateSQL()).append(" ").toString();
    case Parenthesis_composition:
      return new StringBuffer().append(" (").append(conditions[0].generateSQL()).append(") ").toString();
    // Any attrib outside the four composition kinds yields null.
    default:
      return null;
    }
  }

  /**
   * Prints the kind label followed by the non-null children in slot order.
   */
  public String toString() {
    String strs = super.toString() + " { ";

    for (int i = 0; i < conditions.length; i++) {
      if (conditions[i] != null) {
        if (i != 0) {
          strs += " , ";
        }

        strs += conditions[i].toString();
      }
    }

    strs += " } ";
    return strs;
  }
}
