/*
 * Represents the built-in EJB QL functions: string functions, numeric functions and the ALL, ANY
 * and SOME quantifiers over subqueries. getSchemaInfo resolves each argument and then checks its
 * type for the function named by attrib, throwing EJBSQLGeneratorException with a per-function
 * code on a mismatch. getJoinInfo forwards the join table to the arguments. generateSQL renders
 * the arguments and asks SQLTypeTable for the database vendor's form of the function. Because
 * generateSQL reads handler.dbVendor, getSchemaInfo must have run on the node first.
 */
package jeus.ejb.parser;

import java.util.Hashtable;

import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;
import jeus.ejb.ejbserver.ejbsqlgenerator.SQLTypeTable;

public class FunctionExpression extends Expression {
    /**
     * Three slots filled from index 0, with unused slots left null. Only LOCATE tests its third
     * slot for null; every other function reads its fixed number of slots without a check.
     */
    public Expression arguments[] = new Expression[3];

    public FunctionExpression(int attrib, int type) {
        super(attrib, type);
    }

    /**
     * Get schema information by using EJB QL tree traversal and store them
     *
     * @param handler EJBQLHandler Handler for EJB QL
     * @throws EJBSQLGeneratorException Exception on handling EJB QL
     */
    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        // Stores the handler before any argument is visited. This node's own type is not changed
        // here and keeps the value given to the constructor.
        super.getSchemaInfo(handler);

        switch (attrib) {
            // CONCAT requires both arguments to be StringType.
            case Concat_func:
                arguments[0].getSchemaInfo(handler);
                arguments[1].getSchemaInfo(handler);

                if (arguments[0].type != StringType || arguments[1].type != StringType)
                    throw new EJBSQLGeneratorException(3675);
                break;

            // SUBSTRING takes a string and two arithmetic positions. The positions must also have
            // isDEC set, so an arithmetic argument without the flag is rejected with the same
            // code.
            case Substring_func:
                arguments[0].getSchemaInfo(handler);
                arguments[1].getSchemaInfo(handler);
                arguments[2].getSchemaInfo(handler);

                if (arguments[0].type != StringType ||
                        arguments[1].type != ArithType || !arguments[1].isDEC ||
                        arguments[2].type != ArithType || !arguments[2].isDEC)
                    throw new EJBSQLGeneratorException(3676);
                break;

            case Length_func:
                arguments[0].getSchemaInfo(handler);

                if (arguments[0].type != StringType)
                    throw new EJBSQLGeneratorException(3677);
                break;

            // The third LOCATE argument is optional. When present it gets the same arithmetic and
            // isDEC test as the SUBSTRING positions; when absent, only the two strings are
            // checked.
            case Locate_func:
                arguments[0].getSchemaInfo(handler);
                arguments[1].getSchemaInfo(handler);
                if (arguments[2] != null)
                    arguments[2].getSchemaInfo(handler);

                if (arguments[0].type != StringType ||
                        arguments[1].type != StringType ||
                        (arguments[2] != null &&
                                (arguments[2].type != ArithType ||
                                        !arguments[2].isDEC)))
                    throw new EJBSQLGeneratorException(3678);
                break;

            case Abs_func:
                arguments[0].getSchemaInfo(handler);

                if (arguments[0].type != ArithType)
                    throw new EJBSQLGeneratorException(3679);
                break;

            // SQRT also requires isDEC on its argument, whereas ABS above accepts any arithmetic
            // argument.
            case Sqrt_func:
                arguments[0].getSchemaInfo(handler);

                if (arguments[0].type != ArithType || !arguments[0].isDEC)
                    throw new EJBSQLGeneratorException(3680);
                break;

            // ALL, ANY and SOME each accept only a subquery argument and each throw their own
            // error code.
            case All_func:
                arguments[0].getSchemaInfo(handler);
                if (arguments[0].type != SubQueryType)
                    throw new EJBSQLGeneratorException(3820);
                break;

            case Any_func:
                arguments[0].getSchemaInfo(handler);
                if (arguments[0].type != SubQueryType)
                    throw new EJBSQLGeneratorException(3821);
                break;

            case Some_func:
                arguments[0].getSchemaInfo(handler);
                if (arguments[0].type != SubQueryType)
                    throw new EJBSQLGeneratorException(3822);
                break;
            // MOD needs two arithmetic arguments but, unlike SUBSTRING, does not test isDEC.
            case Mod_func:
                arguments[0].getSchemaInfo(handler);
                arguments[1].getSchemaInfo(handler);

                if (arguments[0].type != ArithType ||
                        arguments[1].type != ArithType)
                    throw new EJBSQLGeneratorException(3840);
                break;
        }
    }

    /**
     * Visits each argument slot that the function uses. The quantifiers, and any attrib with no
     * case, add nothing to info.
     */
    public void getJoinInfo(Hashtable info) throws EJBSQLGeneratorException {
        switch (attrib) {
            case Concat_func:
                arguments[0].getJoinInfo(info);
                arguments[1].getJoinInfo(info);
                break;

            case Substring_func:
                arguments[0].getJoinInfo(info);
                arguments[1].getJoinInfo(info);
                arguments[2].getJoinInfo(info);
                break;

            case Length_func:
                arguments[0].getJoinInfo(info);
                break;

            case Locate_func:
                arguments[0].getJoinInfo(info);
                arguments[1].getJoinInfo(info);
                if (arguments[2] != null)
                    arguments[2].getJoinInfo(info);
                break;

            case Abs_func:
                arguments[0].getJoinInfo(info);
                break;

            case Sqrt_func:
                arguments[0].getJoinInfo(info);
                break;

            case Mod_func:
                arguments[0].getJoinInfo(info);
                arguments[1].getJoinInfo(info);
                break;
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
    	switch (this.attrib) {
    	// Each case renders its arguments in slot order and hands them, with a generic function
    	// name, to SQLTypeTable, which returns the vendor-specific call text.
    	case Concat_func:
    		return SQLTypeTable.getFunctionString(handler.dbVendor, "CONCAT",
    		new String[] { arguments[0].generateSQL(), arguments[1].generateSQL() });

    	case Substring_func:
    		return SQLTypeTable.getFunctionString(handler.dbVendor, "SUBSTRING",
    		new String[] { arguments[0].generateSQL(), arguments[1].generateSQL(),
    		arguments[2].generateSQL() });

    	case Length_func:
    		return SQLTypeTable.getFunctionString(handler.dbVendor, "LENGTH",
    		new String[] { arguments[0].generateSQL() });

    	case Locate_func:
    		// With no third argument, LOCATE is rendered with two arguments only, so no null slot
    		// is ever rendered.
    		if (arguments[2] == null)
    			return SQLTypeTable.getFunctionString(handler.dbVendor, "LOCATE",
    			new String[] { arguments[0].generateSQL(), arguments[1].generateSQL() });
    		else
    			return SQLTypeTable.getFunctionString(handler.dbVendor, "LOCATE",
    			new String[] { arguments[0].generateSQL(), arguments[1].generateSQL(),
    			arguments[2].generateSQL() });

    	case Abs_func:
    		// ABS passes the argument node itself, not its generated SQL, to
    		// getDBSpecificExpression, and then wraps that result in the vendor's ABS form.
    		return SQLTypeTable.getFunctionString(handler.dbVendor, "ABS",
    		new String[] { SQLTypeTable.getDBSpecificExpression(handler.dbVendor, "ABS",
    		arguments[0]) });

    	case Sqrt_func:
    		return SQLTypeTable.getFunctionString(handler.dbVendor, "SQRT",
    		new String[] { arguments[0].generateSQL() });

    	case All_func:
    		return SQLTypeTable.getFunctionString(handler.dbVendor, "ALL",
    		new String[] { arguments[0].generateSQL() });

    	case Any_func:
    		return SQLTypeTable.getFunctionString(handler.dbVendor, "ANY",
    		new String[] { arguments[0].generateSQL() });

    	case Some_func:
    		return SQLTypeTable.getFunctionString(handler.dbVendor, "SOME",
    		new String[] { arguments[0].generateSQL() });

    	case Mod_func:
    		return SQLTypeTable.getFunctionString(handler.dbVendor, "MOD",
    		new String[] { arguments[0].generateSQL(), arguments[1].generateSQL() });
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
        // Lists only the non-null argument slots inside braces, so a two-argument LOCATE shows two
        // entries after its attrib and type labels.
        String strs = super.toString() + " { ";

        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i] != null) {
                if (i != 0)
                    strs += " , ";

                strs += arguments[i].toString();
            }
        }

        strs += " } ";

        return strs;
    }
}
