package jeus.ejb.parser;

import com.sandstone.vparse.SSYaccStackElement;

import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

/**
 * GROUP BY clause with an optional HAVING condition. expr stays untyped until getSchemaInfo checks
 * it.
 */
public class GroupbyEntry extends SSYaccStackElement {
    public Object expr;
    public Condition having = null;
    private EJBQLHandler handler;

    public GroupbyEntry(Object expr) {
        this.expr = expr;
    }

    /**
     * Get schema information by using EJB QL tree traversal and store them
     *
     * @param handler EJBQLHandler Handler for EJB QL
     * @throws EJBSQLGeneratorException Exception on handling EJB QL
     */
    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        this.handler = handler;

        // Only a path expression is accepted here. Anything else fails before the HAVING condition
        // is examined.
        if (!(expr instanceof jeus.ejb.parser.PathExpression)) {
            throw new EJBSQLGeneratorException(3790);
        }

        PathExpression path = (PathExpression) expr;
        path.getSchemaInfo(handler);

        // HAVING is resolved before the path length check, so its errors are reported first.
        if (having != null) {
            having.getSchemaInfo(handler);
        }

        // The path must have exactly two nodes, for example an identifier and one field.
        if (path.nodes.size() != 2) {
            throw new EJBSQLGeneratorException(3788);
        }
    }

    /**
     * Generate SQL statement from EJB QL handler
     *
     * @return String SQL statement
     * @throws EJBSQLGeneratorException Exception on generating SQL
     */
    public String generateSQL() throws EJBSQLGeneratorException {
        // Casts without checking, so getSchemaInfo must have accepted expr first.
        String sql = " GROUP BY " + ((PathExpression) expr).generateSQL();

        if (having != null)
            sql += " HAVING " + having.generateSQL();

        return sql;
    }

    /**
     * Represent itself as a String
     *
     * @return String Represented string of a node of a tree 
     */
    public String toString() {
        return " GROUPBY { " + expr + " } ";
    }
}
