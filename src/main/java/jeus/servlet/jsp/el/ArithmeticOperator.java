package jeus.servlet.jsp.el;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.servlet.jsp.el.ELException;

import org.apache.commons.el.Coercions;
import org.apache.commons.el.Logger;

/**
 * Base for EL arithmetic operators. The object-level apply passes both operands and this operator
 * to the commons-el Coercions helper. Subclasses supply the arithmetic for each numeric type
 * through the four abstract apply methods: double, long, BigDecimal and BigInteger.
 */
public abstract class ArithmeticOperator extends org.apache.commons.el.ArithmeticOperator {

  public Object apply(Object pLeft,
                      Object pRight,
                      Logger pLogger)
    throws ELException
  {
    return Coercions.applyArithmeticOperator (pLeft, pRight, this, pLogger);
  }

  public abstract double     apply (double     pLeft, double     pRight);
  public abstract long       apply (long       pLeft, long       pRight);
  public abstract BigDecimal apply (BigDecimal pLeft, BigDecimal pRight);
  public abstract BigInteger apply (BigInteger pLeft, BigInteger pRight);
}
