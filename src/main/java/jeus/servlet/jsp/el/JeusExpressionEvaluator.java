package jeus.servlet.jsp.el;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.FunctionMapper;
import javax.servlet.jsp.el.VariableResolver;

import org.apache.commons.el.ExpressionEvaluatorImpl;

/**
 * Evaluates the EL expressions of the generated pages ("${...}", possibly mixed with text) with
 * the evaluator of commons-el, which caches parsed expressions.
 */
public class JeusExpressionEvaluator {
    private static final ExpressionEvaluator evaluator = new ExpressionEvaluatorImpl();

    public static Object evaluate(String expression, Class expectedType, VariableResolver resolver,
            FunctionMapper functions) throws ELException {
        return evaluator.evaluate(expression, expectedType, resolver, functions);
    }
}
