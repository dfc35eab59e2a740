/*
 * Base for every WHERE-clause node. An integer kind code picks one of the basic predicates (0 to
 * 13) or compositions (14 to 17), and subclasses dispatch on it in getSchemaInfo and generateSQL.
 * The class extends SSYaccStackElement, so its nodes can be passed wherever that type is expected.
 * getSchemaInfo here only stores the handler, so subclasses call it before resolving their own
 * operands; SQL generation is left to the subclasses.
 */
package jeus.ejb.parser;

import com.sandstone.vparse.SSYaccStackElement;

import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

public abstract class Condition extends SSYaccStackElement {
    public static final int Between_condition = 0;
    public static final int In_condition = 1;
    public static final int Like_condition = 2;
    public static final int Null_condition = 3;
    public static final int Mtcollection_condition = 4;
    public static final int Member_condition = 5;
    public static final int CompareE_condition  = 6;
    public static final int CompareNE_condition  = 7;
    public static final int CompareG_condition  = 8;
    public static final int CompareL_condition  = 9;
    public static final int CompareGE_condition  = 10;
    public static final int CompareLE_condition  = 11;
    public static final int Exists_condition = 12;
    public static final int Unique_condition = 13;
    
    public static final int And_composition = 14;
    public static final int Or_composition = 15;
    public static final int Not_composition = 16;
    public static final int Parenthesis_composition = 17;

    /**
     * Kind code fixed at construction and compared with the constants above.
     */
    public int attrib;
    /**
     * BasicCondition folds this negation flag into its BETWEEN, IN, LIKE, null, empty, member,
     * EXISTS and UNIQUE SQL. Comparison kinds and ComposedCondition never read it.
     */
    public boolean isNot=false;
    
    /**
     * Null until getSchemaInfo runs; BasicCondition reads it while building subqueries and
     * generating SQL.
     */
    protected EJBQLHandler handler;

    public Condition(int attrib) {
            this.attrib=attrib;
    }
    public void getSchemaInfo(EJBQLHandler handler)
        throws EJBSQLGeneratorException {
            this.handler = handler;
    }
    public abstract String generateSQL() throws EJBSQLGeneratorException ;
    /**
     * Debug label. Only the first six kinds append isNot, and the Exists and Unique codes have no
     * case, so they print Error.
     */
    public String toString() {
        switch (attrib) {
        case Between_condition:
            return "Between_condition:"+ isNot  ;
        case Like_condition:
            return "Like_condition:" + isNot;
        case In_condition:
            return "In_condition:"+ isNot ;
        case Null_condition:
            return "Null_condition:" + isNot;
        case Mtcollection_condition:
            return "Mtcollection_condition:" + isNot;
        case Member_condition:
            return "Member_condition:"+ isNot ;
        case CompareE_condition:
            return "CompareE_condition";
        case CompareNE_condition:
            return "CompareNE_condition";
        case CompareG_condition:
            return "CompareG_condition";
        case CompareL_condition:
            return "CompareL_condition";
        case CompareGE_condition:
            return "CompareGE_condition";
        case CompareLE_condition:
            return "CompareLE_condition";
        case And_composition:
            return "And_composition";
        case Or_composition:
            return "Or_composition";
        case Not_composition:
            return "Not_composition";
        case Parenthesis_composition:
            return "Parenthesis_composition";
        default:
            return "Error";
        }
    }
}
