package jeus.servlet.jsp.el;

import javax.servlet.jsp.el.ELException;

public abstract class EqualityOperator extends BinaryOperator {

  public Object apply(Object pLeft,
                      Object pRight,
                      Logger pLogger)
    throws ELException
  {
    return Coercions.applyEqualityOperator (pLeft, pRight, this, pLogger);
  }

  /**
   * Coercions calls this with a boolean it computed from the operands.
   */
  public abstract boolean apply(boolean pValue, Logger pLogger);
}
