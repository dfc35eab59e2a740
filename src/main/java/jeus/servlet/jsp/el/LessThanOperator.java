/*
 * EL "<" operator, shared through SINGLETON. The object apply returns false for identical or null
 * operands and otherwise defers to RelationalOperator. The typed overloads compare numbers
 * directly, strings with compareTo, and big numbers through isLess.
 */
package jeus.servlet.jsp.el;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.servlet.jsp.el.ELException;

import org.apache.commons.el.Logger;
import org.apache.commons.el.RelationalOperator;

public class LessThanOperator extends RelationalOperator {

  public static final LessThanOperator SINGLETON = new LessThanOperator();

  public String getOperatorSymbol() {
    return "<";
  }

  public Object apply(Object pLeft,
                      Object pRight,
                      Logger pLogger)
    throws ELException
  {
    // The same reference is never less than itself; this also covers both operands being null.
    if (pLeft == pRight) {
      return Boolean.FALSE;
    }

    if (pLeft == null || pRight == null) {
      return Boolean.FALSE;
    }

    return super.apply( pLeft, pRight, pLogger );
  }

  public boolean apply (double pLeft, double pRight) {
    return pLeft < pRight;
  }

  public boolean apply (long pLeft, long pRight) {
    return pLeft < pRight;
  }

  public boolean apply (String pLeft, String pRight) {
    // compareTo orders strings by UTF-16 char values, so "B" < "a" is true because uppercase
    // letters have lower codes.
    return pLeft.compareTo(pRight) < 0;
  }

  public boolean apply (BigDecimal pLeft, BigDecimal pRight) {
    return isLess(pLeft.compareTo(pRight));
  }

  public boolean apply (BigInteger pLeft, BigInteger pRight) {
    return isLess(pLeft.compareTo(pRight));
  }
}
