/*
 * Represents EJB QL operator nodes whose operands are kept in an ordered list: parentheses, unary
 * signs, binary arithmetic and two comma-separated list forms. getSchemaInfo recurses into the
 * operands before testing them, so each operand's type is settled before it is checked.
 * generateSQL then joins the operands' SQL with the operator or separator. Operands are read by
 * position, so a unary or parenthesized node needs at least one entry and a binary node at least
 * two.
 */
package jeus.ejb.parser;

import java.util.ArrayList;
import java.util.Hashtable;

import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

/**
 * This is an extension of basic expression
 */
public class ExtendedExpression extends Expression {
    /**
     * Operand nodes in source order; for a binary operator, index 0 is the left operand and index
     * 1 the right.
     */
    public ArrayList exprs;

    public ExtendedExpression(int attrib, int type) {
        super(attrib, type);

        // An initial capacity of two fits the binary case; list nodes grow the list as needed.
        exprs = new ArrayList(2);
    }

    /**
     * Get schema information by using EJB QL tree traversal and store them
     *
     * @param handler EJBQLHandler Handler for EJB QL
     * @throws EJBSQLGeneratorException Exception on handling EJB QL
     */
    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        super.getSchemaInfo(handler);

        // The node takes over its inner expression's type. A parenthesized StringType literal
        // therefore becomes StringType itself, while a boolean inner expression is rejected.
        if (this.attrib == Parenthesized) {
            ((Expression) exprs.get(0)).getSchemaInfo(handler);
            if (((Expression) exprs.get(0)).type != ArithType && ((Expression) exprs.get(0)).type != StringType && ((Expression) exprs.get(0)).type != SubQueryType)
                throw new EJBSQLGeneratorException(3672);

            this.type = ((Expression) exprs.get(0)).type;
        } else if (this.attrib == UnaryPlus || this.attrib == UnaryMinus) {
            ((Expression) exprs.get(0)).getSchemaInfo(handler);
            // Unary signs accept only arithmetic or subquery operands, so a sign applied to a
            // string literal fails here.
            if (((Expression) exprs.get(0)).type != ArithType && ((Expression) exprs.get(0)).type != SubQueryType)
                throw new EJBSQLGeneratorException(3673);
        } else if (this.attrib == Plus || this.attrib == Minus || this.attrib == Multiply || this.attrib == Divide) {
            ((Expression) exprs.get(0)).getSchemaInfo(handler);
            ((Expression) exprs.get(1)).getSchemaInfo(handler);
            // The left operand may be arithmetic, string or subquery, and the right may also be
            // Unknown. The binary node keeps the type it was constructed with.
            if (((Expression) exprs.get(0)).type != ArithType && ((Expression) exprs.get(0)).type != StringType && ((Expression) exprs.get(0)).type != SubQueryType)
                throw new EJBSQLGeneratorException(3673);
            // an instant query's input parameter keeps type Unknown
            if (((Expression) exprs.get(1)).type != ArithType && ((Expression) exprs.get(1)).type != StringType && ((Expression) exprs.get(1)).type != SubQueryType && ((Expression) exprs.get(1)).type != Unknown)
                throw new EJBSQLGeneratorException(3673);
        } else if (this.attrib == Arrange) {
            // Every element must be a string literal or an input parameter, judged by attrib, or a
            // subquery, judged by type; the first element that fails stops the walk.
            for (int i = 0; i < this.exprs.size(); i++) {
                ((Expression) exprs.get(i)).getSchemaInfo(handler);

                if (((Expression) exprs.get(i)).attrib != St_literal && ((Expression) exprs.get(i)).attrib != Input && ((Expression) exprs.get(i)).type != SubQueryType)
                    throw new EJBSQLGeneratorException(3674);
            }
        } else if (this.attrib == Paths) {
            // Path list members are only resolved here; no type rule applies to them.
            for (int i = 0; i < this.exprs.size(); i++)
                ((Expression) exprs.get(i)).getSchemaInfo(handler);
        }
    }

    /**
     * List nodes add nothing. Binary operators visit both operands, and every other attrib visits
     * operand 0 only.
     */
    public void getJoinInfo(Hashtable info) throws EJBSQLGeneratorException {
        if (this.attrib == Arrange || this.attrib == Paths)
            return;

        ((Expression) exprs.get(0)).getJoinInfo(info);

        if (this.attrib == Plus || this.attrib == Minus || this.attrib == Multiply || this.attrib == Divide) {
            ((Expression) exprs.get(1)).getJoinInfo(info);
        }

        return;
    }

    /**
     * Generate SQL statement from EJB QL handler
     *
     * @return String SQL statement
     * @throws EJBSQLGeneratorException Exception on generating SQL
     */
    public String generateSQL() throws EJBSQLGeneratorException {
        String sql;

        switch (this.attrib) {
            case Parenthesized:
                return "(" + ((Expression) exprs.get(0)).generateSQL() + ")";

            case UnaryPlus:
                return "+" + ((Expression) exprs.get(0)).generateSQL();

            case UnaryMinus:
                return "-" + ((Expression) exprs.get(0)).generateSQL();

            case Plus:
                return ((Expression) exprs.get(0)).generateSQL() + " + " + ((Expression) exprs.get(1)).generateSQL();

            case Minus:
                return ((Expression) exprs.get(0)).generateSQL() + " - " + ((Expression) exprs.get(1)).generateSQL();

            case Multiply:
                return ((Expression) exprs.get(0)).generateSQL() + " * " + ((Expression) exprs.get(1)).generateSQL();

            case Divide:
                return ((Expression) exprs.get(0)).generateSQL() + " / " + ((Expression) exprs.get(1)).generateSQL();

            // Operands are joined with " , ", so three string literals render as 'a' , 'b' , 'c'.
            // The separator is added only once the text so far is non-empty, and an empty list
            // yields an empty string.
            case Arrange:
                sql = "";
                for (int i = 0; i < this.exprs.size(); i++) {
                    if (!sql.equals(""))
                        sql += " , ";

                    sql += ((Expression) this.exprs.get(i)).generateSQL();
                }

                return sql;

            case Paths:
                String p_sql = "";
                for (int i = 0; i < this.exprs.size(); i++) {
                    if (!p_sql.equals(""))
                        p_sql += " , ";

                    p_sql += ((Expression) this.exprs.get(i)).generateSQL();
                }

                return p_sql;
        }

        // An attrib with no case here yields null.
        return null;
    }

    /**
     * Represent itself as a String
     *
     * @return String Represented string of a node of a tree 
     */
    public String toString() {
        // Appends the operands' own renderings inside braces, for example Plus::ArithType { left ,
        // right }.
        String strs = super.toString() + " { ";

        for (int i = 0; i < exprs.size(); i++) {
            if (i != 0)
                strs += " , ";

            strs += exprs.get(i).toString();
        }

        strs += " } ";

        return strs;
    }
}
