/*
 * Wraps one ORDER BY item, checks it against the schema and renders it as an ORDER BY clause.
 * getSchemaInfo accepts only a two-node path expression or an ExtendedExpression, and generateSQL
 * treats expr as an Expression.
 */
package jeus.ejb.parser;

import com.sandstone.vparse.SSYaccStackElement;

import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

/**
 * Represents an ordering specification.
 */

public class OrderbyEntry extends SSYaccStackElement {
    public Object expr;
    private EJBQLHandler handler;

    public OrderbyEntry(Object expr) {
        this.expr = expr;
    }

    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        this.handler = handler;
        // Any other kind of expression is rejected.
        if (expr instanceof PathExpression) {
            PathExpression path = (PathExpression) expr;
            checkOrderByPassExpr(path, handler);
        } else if (expr instanceof ExtendedExpression) {
            ExtendedExpression extExpr = (ExtendedExpression) expr;
            extExpr.getSchemaInfo(handler);
        } else {
            throw new EJBSQLGeneratorException(3790);
        }
    }

    private void checkOrderByPassExpr(PathExpression path, EJBQLHandler handler) throws EJBSQLGeneratorException {
        path.getSchemaInfo(handler);
        // Only identifier plus one field passes: "o.amount" has two nodes, while "o.customer.name"
        // has three and is rejected.
        if (path.nodes.size() != 2) {
            throw new EJBSQLGeneratorException(3788);
        }
    }

    public String generateSQL() throws EJBSQLGeneratorException {
        // The path's own orderingWay, if set, is appended by PathExpression.generateSQL after the
        // column.
        return " ORDER BY " + ((Expression) expr).generateSQL();
    }

    public String toString() {
        return " ORDERBY { " + expr + " } ";
    }
}
