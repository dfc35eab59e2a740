/*
 * Defines the common base for EJB QL expression nodes. Each node carries an attrib code that says
 * what kind of node it is and a type code for the value it yields; both are taken from the
 * constants below. Processing runs as passes driven from outside the class. getSchemaInfo walks
 * the tree, checks types and stores the handler. getJoinInfo gathers join data into a shared
 * table, and generateSQL renders each node as an SQL fragment. Subclasses that read the handler in
 * generateSQL depend on getSchemaInfo having run on the node first.
 */
package jeus.ejb.parser;

import com.sandstone.vparse.SSYaccStackElement;

import java.util.Hashtable;

import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

/**
 * Extends the SSYacc stack element so that nodes can be carried as values on the parser stack.
 */
public abstract class Expression extends SSYaccStackElement {
    /**
     * Attrib codes run from Path to Paths. Type codes run from StringType to SubQueryType, and
     * Unknown stands for a type that is not yet settled.
     */
    public static final int Unknown = -1;

    public static final int Path = 0;

    public static final int Input = 1;

    public static final int St_literal = 2;

    public static final int Arith_literal = 4;

    public static final int Bool_literal = 5;

    public static final int Identifier = 6;

    public static final int Concat_func = 7;

    public static final int Substring_func = 8;

    public static final int Length_func = 9;

    public static final int Locate_func = 10;

    public static final int Abs_func = 11;

    public static final int Sqrt_func = 12;

    public static final int All_func = 13;

    public static final int Any_func = 14;

    public static final int Some_func = 15;

    public static final int Mod_func = 16;

    public static final int Parenthesized = 16;

    public static final int UnaryPlus = 17;

    public static final int UnaryMinus = 18;

    public static final int Plus = 19;

    public static final int Minus = 20;

    public static final int Multiply = 21;

    public static final int Divide = 22;

    public static final int Arrange = 23;

    public static final int Paths = 24;

    public static final int StringType = 25;

    public static final int ArithType = 26;

    public static final int BoolType = 27;

    public static final int CharType = 28;

    public static final int DateType = 29;

    public static final int EntityType = 30;

    public static final int ObjectType = 31;

    public static final int SubQueryType = 32;

    /**
     * Node kind, one of the attrib constants; subclasses compare it to choose their validation
     * rule and SQL branch.
     */
    public int attrib;
    /**
     * Value type, one of the type constants; subclass getSchemaInfo methods test their children's
     * type against the codes each operator accepts.
     */
    public int type;

    /**
     * FunctionExpression requires this flag for SUBSTRING positions, the optional LOCATE start and
     * the SQRT argument; nothing in this class sets it.
     */
    public boolean isDEC = false;
    public boolean isPath = false;

    /**
     * Stored by getSchemaInfo so that generateSQL can read handler settings such as dbVendor; it
     * stays null until that call.
     */
    protected EJBQLHandler handler;

    public Expression(int attrib, int type) {
        this.attrib = attrib;
        this.type = type;
    }

    /**
     * Get schema information by using EJB QL tree traversal and store them
     *
     * @param handler EJBQLHandler Handler for EJB QL
     * @throws EJBSQLGeneratorException Exception on handling EJB QL
     */
    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        // Subclasses call this before recursing into their children, so the handler is already
        // stored when any child is checked.
        this.handler = handler;
    }

    /**
     * Returns this node's SQL fragment; composite subclasses build it from their children's
     * fragments.
     */
    public abstract String generateSQL() throws EJBSQLGeneratorException;

    /**
     * Adds join data for this subtree to info; composite subclasses pass the same table on to
     * their children.
     */
    public abstract void getJoinInfo(Hashtable info) throws EJBSQLGeneratorException;

    /**
     * Renders the attrib label, two colons and the type label, so attrib Plus with type ArithType
     * gives Plus::ArithType; a code with no case gives Error.
     */
    public String toString() {
        String at, ty;

        // the labels follow the constants above; Mod_func and Parenthesized share one value
        switch (attrib) {
            case Path:
                at = "Path";
                break;
            case Input:
                at = "Input";
                break;
            case St_literal:
                at = "St_literal";
                break;
            case Arith_literal:
                at = "Arith_literal";
                break;
            case Bool_literal:
                at = "Bool_literal";
                break;
            case Identifier:
                at = "Identifier";
                break;
            case Concat_func:
                at = "Concat_func";
                break;
            case Substring_func:
                at = "Substring_func";
                break;
            case Length_func:
                at = "Length_func";
                break;
            case Locate_func:
                at = "Locate_func";
                break;
            case Abs_func:
                at = "Abs_func";
                break;
            case Sqrt_func:
                at = "Sqrt_func";
                break;

            case All_func:
                at = "All_func";
                break;
            case Any_func:
                at = "Any_func";
                break;
            case Some_func:
                at = "Some_func";
                break;
            case Mod_func:
                at = "Mod_func/Parenthesized";
                break;
            case UnaryPlus:
                at = "UnaryPlus";
                break;
            case UnaryMinus:
                at = "UnaryMinus";
                break;
            case Plus:
                at = "Plus";
                break;
            case Minus:
                at = "Minus";
                break;
            case Multiply:
                at = "Multiply";
                break;
            case Divide:
                at = "Divide";
                break;
            case Arrange:
                at = "Arrange";
                break;
            case Paths:
                at = "Paths";
                break;

            default:
                at = "Error";
                break;
        }

        // Unknown has a label here but no case in the attrib switch above, so a node whose attrib
        // is Unknown prints as Error.
        switch (type) {
            case Unknown:
                ty = "Unknown";
                break;
            case StringType:
                ty = "StringType";
                break;
            case ArithType:
                ty = "ArithType";
                break;
            case BoolType:
                ty = "BoolType";
                break;
            case CharType:
                ty = "CharType";
                break;
            case DateType:
                ty = "DateType";
                break;
            case EntityType:
                ty = "EntityType";
                break;
            case ObjectType:
                ty = "ObjectType";
                break;
            case SubQueryType:
                ty = "SubQueryType";
                break;

            default:
                ty = "Error";
                break;
        }
        return at + "::" + ty;
    }
}
