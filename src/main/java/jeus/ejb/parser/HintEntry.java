package jeus.ejb.parser;

import com.sandstone.vparse.SSYaccStackElement;

import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

/**
 * This class represents hint entry
 */
public class HintEntry extends SSYaccStackElement {
    public Object expr;

    private EJBQLHandler handler;

    public HintEntry(Object expr) {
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

        // The cast throws ClassCastException when expr is not a BasicExpression. The attrib check
        // then rejects other kinds of expression.
        BasicExpression hint = (BasicExpression) expr;

        if (hint.attrib != BasicExpression.St_literal)
            throw new EJBSQLGeneratorException(3789);

        hint.getSchemaInfo(handler);
    }

    /**
     * Generate SQL statement from EJB QL handler
     *
     * @return String SQL statement
     * @throws EJBSQLGeneratorException Exception on generating SQL
     */
    public String generateSQL() throws EJBSQLGeneratorException {
        // Relies on the generated literal being at least two characters long, quotes included.
        // Example: "'X'" becomes " X ".
        String cited = ((BasicExpression) expr).generateSQL();

        // strip the surrounding quotes of the string literal
        return " " + cited.substring(1, cited.length() - 1) + " ";
    }

    /**
     * Represent itself as a String
     *
     * @return String Represented string of a node of a tree
     */
    public String toString() {
        return " HINT { " + expr + " } ";
    }
}
