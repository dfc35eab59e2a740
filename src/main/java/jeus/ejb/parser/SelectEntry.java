/*
 * Represents the SELECT clause item and produces both the SELECT text and the field descriptor
 * that tells the handler's selector how to read each result row. getSchemaInfo resolves expr
 * according to the flags: result set (ExtendedExpression), plain identifier, path expression, or
 * general Expression. It records the declaration and bean schema, and a Set return type makes the
 * selection DISTINCT. generateSQL then builds the output field into handler.ejbSelector.outField
 * and puts the SELECT text in front of handler.ejbSelector.sql. getSchemaInfo must run first,
 * because it stores the handler and the state generateSQL reads.
 */
package jeus.ejb.parser;

import com.sandstone.vparse.SSYaccStackElement;

import java.sql.Types;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.ejb.container.persistence.CMPFieldRW;
import jeus.ejb.container.persistence.CMRFieldRW;
import jeus.ejb.container.persistence.FieldRW;
import jeus.ejb.ejbserver.BeanSchema;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;
import jeus.ejb.ejbserver.ejbsqlgenerator.SQLTypeTable;

/**
 * Represents an expression in an output clause.
 */

public class SelectEntry extends SSYaccStackElement {
    public boolean isDistinct = false;
    public boolean isIdentifier = false;
    public boolean isResultSet = false;    // is ResultSet or not.
    public boolean isPath = false; // is PathExpression or not.
    /**
     * A String identifier when isIdentifier, a PathExpression when isPath, an ExtendedExpression
     * when isResultSet, otherwise an Expression.
     */
    public Object expr;

    // for using generateSQL()
    public IDDeclaration idDecl;
    /**
     * Filled only in the identifier and path cases of getSchemaInfo.
     */
    public BeanSchema bSchema;
    
    private EJBQLHandler handler;

    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        Class returnType;

        this.handler = handler;

        // isResultSet is tested before the other flags, so it takes precedence when several are
        // set.
        if (isResultSet) {
            ExtendedExpression paths = (ExtendedExpression) expr;
            paths.getSchemaInfo(handler);
        } else if (isPath || isIdentifier) {
            if (isIdentifier) {    // the select expression is a plain identifier
                // reset identifier
                expr = ((String) expr).toUpperCase();
                idDecl = (IDDeclaration) handler.idTable.get((String) expr);
                if (idDecl == null) {
                    // no such id
                    throw new EJBSQLGeneratorException(3686, (String) expr);
                }
                bSchema = idDecl.bSchema;
            } else {
                PathExpression path = (PathExpression) expr;
                // if it is the special case for path expression(ie. SELECT a.* FROM A a JOIN a.bs b);
                if (path.isAll) return;
                path.getSchemaInfo(handler);

                // A path ending in a collection-valued relationship is rejected as a projection.
                if (path.rDesc != null && (path.rDesc == null || path.rDesc.getFieldRW().isCollection)) {
                    // a projection expression can't return a collection
                    throw new EJBSQLGeneratorException(3687);
                }

                idDecl = path.idDecl;
                bSchema = path.bSchema;
            }
        } else {
            // it's a general expression
            Expression exp = (Expression) expr;    // to increase readability
            exp.getSchemaInfo(handler);
        }

        if (handler.isFind) {
            // for the findXXX() method, the schema must be the same as the main EJB
            if (bSchema != handler.getBeanSchema(handler.ejbName)) {
                // projection expression and main EJB schema for findXXX() must be the same
                throw new EJBSQLGeneratorException(3688);
            }
        }

        // a Set return type makes the selection distinct
        returnType = handler.getReturnType();
        // Any return type assignable to java.util.Set forces SELECT DISTINCT.
        if (setClass.isAssignableFrom(returnType)) {
            isDistinct = true;
        }
    }

    public void generateSQL() throws EJBSQLGeneratorException {
        String tableRefName = null;
        EJBDBInfo dbInfo;
        FieldRW frw;

        // First builds the output field descriptor from the same flags getSchemaInfo used, then
        // the SQL text.
        if (isResultSet) {
            frw = new CMPFieldRW();
            frw.isResultSet = true;
        } else if (isPath || isIdentifier) {
            if (isIdentifier) {
                // A plain identifier selects the whole entity, so a CMR output field is built from
                // the declaration's schema.
                frw = handler.createCMRFieldRW(idDecl.bSchema, null);
            } else {
                if (((PathExpression) expr).isAll) {
                    frw = new CMPFieldRW();
                    ((CMPFieldRW) frw).type = Types.BIGINT;
                } else {
                    PathExpression path = (PathExpression) expr;
                    if (path.fieldRW != null) {
                        // is CMP
                        frw = handler.createCMPFieldRW(path.fieldRW);
                    } else {
                        // is CMR
                        frw = handler.createCMRFieldRW(null, path.rDesc.getFieldRW());
                    }
                }
            }
        } else {
            // For a general expression returning a single non-collection value, the JDBC type
            // comes from the method return type; otherwise it comes from the expression's attrib
            // through getExpressionType.
            if (!handler.isCollection && !collectionClass.isAssignableFrom(handler.getReturnType())) {
                frw = new CMPFieldRW();
                ((CMPFieldRW) frw).type = SQLTypeTable.convertToJDBCType(handler.getReturnType());
            } else {
                frw = new CMPFieldRW();
                ((CMPFieldRW) frw).type = getExpressionType(((Expression) expr).attrib);
            }
        }

        // Collection, Set, find and local-interface flags are copied from the handler so the
        // selector reads results the way the finder or select method returns them.
        frw.setCollection(handler.isCollection);
        frw.setSet(handler.isSet);
        if (frw instanceof CMRFieldRW) {
            ((CMRFieldRW) frw).isFind = handler.isFind;
            ((CMRFieldRW) frw).isLocalIntf = !handler.isReturnTypeRemote;
        }
        handler.ejbSelector.outField = frw;

        String sql = "SELECT";
        if (isDistinct) {
            sql += " DISTINCT";
        }

        if (isResultSet) {
            sql += " " + ((ExtendedExpression) expr).generateSQL();
        } else if (isPath || isIdentifier) {
            if (isIdentifier) {
                // Looks up the upper-cased identifier stored in expr by getSchemaInfo.
                tableRefName = ((IDDeclaration) handler.idTable.get(expr)).identifier;
            } else {
                if (!((PathExpression) expr).isAll) {
                    if (((PathExpression) expr).rDesc == null) {
                        tableRefName = ((PathExpression) expr).getTableRefOfBeforeTheLast();
                    } else {
                        // A path ending in a relationship uses the table reference assigned to
                        // that final relationship, not to the one before it.
                        tableRefName = (String) idDecl.rdesc2tref.get(((PathExpression) expr).rDesc);
                    }
                }
            }

            // A CMP output selects one column; a CMR output selects one column per primary key
            // field of the target schema.
            if (frw instanceof CMPFieldRW) {
                if (isIdentifier) {
                    sql += " " + tableRefName + "." + ((CMPFieldRW) frw).colNames[0];
                } else {
                    if (((PathExpression) expr).isAggregateFunc) {
                        sql += " " + ((PathExpression) expr).AggregateFunc;
                    }

                    if (tableRefName != null && !((PathExpression) expr).isAll) {
                        sql += " " + tableRefName + "." + ((CMPFieldRW) frw).colNames[0];
                    } else {
                        // With no table reference (isAll) the column becomes "*", placed after any
                        // aggregate text.
                        sql += "*";
                    }

                    if (((PathExpression) expr).isAggregateFunc) {
                        sql += " )";
                    }
                }
            } else {
                if (isIdentifier) {
                    // get primary key field;
                    dbInfo = bSchema.desc.getEJBDBInfo();
                    // Each primary key field is found in cmFields and its column name taken from
                    // cmFieldColNames at the same index; key columns ID and SEQ on O give "SELECT
                    // O.ID ,  O.SEQ".
                    for (int i = 0; i < dbInfo.cmPkeyFields.size(); i++) {
                        if (i != 0) {
                            sql += " , ";
                        }

                        sql += " " + tableRefName + "." + dbInfo.cmFieldColNames.get(
                                dbInfo.cmFields.indexOf(dbInfo.cmPkeyFields.get(i)));
                    }
                } else {
                    // bSchema here is the path's target schema, so the key columns are those of
                    // the related entity.
                    dbInfo = bSchema.desc.getEJBDBInfo();
                    for (int i = 0; i < dbInfo.cmPkeyFields.size(); i++) {
                        if (i != 0) {
                            sql += " , ";
                        }

                        // When an aggregate is set, each key column is wrapped in its own
                        // aggregate call.
                        if (((PathExpression) expr).isAggregateFunc) {
                            sql += " " + ((PathExpression) expr).AggregateFunc;
                        }

                        if (tableRefName != null && !((PathExpression) expr).isAll) {
                            sql += " " + tableRefName + "." + dbInfo.cmFieldColNames.get(
                                    dbInfo.cmFields.indexOf(dbInfo.cmPkeyFields.get(i)));
                        } else {
                            sql += "*";
                        }

                        if (((PathExpression) expr).isAggregateFunc) {
                            sql += " )";
                        }
                    }
                }
            }
        } else {
            sql += " " + ((Expression) expr).generateSQL();
        }

        // Prepended, so whatever the selector's sql already holds follows the SELECT list.
        handler.ejbSelector.sql = sql + handler.ejbSelector.sql;
    }

    /**
     * Attrib codes 7 and 8 map to the JDBC type for String, 9 and 10 to Integer, 11 and 12 to
     * Double; any other code gives -1.
     */
    private int getExpressionType(int attrib) throws EJBSQLGeneratorException {
        switch (attrib) {
            case 7:
                return SQLTypeTable.convertToJDBCType(stringClass);
            case 8:
                return SQLTypeTable.convertToJDBCType(stringClass);
            case 9:
                return SQLTypeTable.convertToJDBCType(integerClass);
            case 10:
                return SQLTypeTable.convertToJDBCType(integerClass);
            case 11:
                return SQLTypeTable.convertToJDBCType(doubleClass);
            case 12:
                return SQLTypeTable.convertToJDBCType(doubleClass);
            default:
                return -1;
        }
    }

    public String toString() {
        return " SELECT { " + expr + " , " + isDistinct + " , " + isIdentifier + " } ";
    }

    /**
     * Class objects resolved once when the class is initialized, for isAssignableFrom checks and
     * JDBC type conversion.
     */
    static Class setClass;
    static Class collectionClass;
    static Class stringClass;
    static Class integerClass;
    static Class doubleClass;

    static {
        setClass = classForName("java.util.Set");
        collectionClass = classForName("java.util.Collection");
        stringClass = classForName("java.lang.String");
        integerClass = classForName("java.lang.Integer");
        doubleClass = classForName("java.lang.Double");
    }

    static Class classForName(String className) {
        try {
            // A missing class turns into NoClassDefFoundError, so static initialization fails with
            // an Error instead of a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
