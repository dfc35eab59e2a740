/*
 * Base for EL equality operators. The object-level apply delegates to
 * Coercions.applyEqualityOperator with this operator, and subclasses define the boolean apply.
 */
package jeus.servlet.jsp.el;

import javax.servlet.jsp.el.ELException;

import org.apache.commons.el.Coercions;
import org.apache.commons.el.Logger;

public abstract class EqualityOperator extends org.apache.commons.el.EqualityOperator {

  public Object apply(Object pLeft,
                      Object pRight,
                      Logger pLogger)
    throws ELException
  {
    return Coercions.applyEqualityOperator (pLeft, pRight, this, pLogger);
  }

  public abstract boolean apply(boolean pValue, Logger pLogger);
}
