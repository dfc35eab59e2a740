package jeus.ejb.parser;

import java.util.Hashtable;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

import jeus.ejb.container.persistence.CMPFieldRW;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;
import jeus.ejb.ejbserver.ejbsqlgenerator.SQLTypeTable;

/**
 * A leaf of an EJB QL expression: an input parameter (?n), a string, arithmetic or boolean
 * literal, or a bare identification variable. content keeps the lexeme text: the parameter
 * number for an input, the literal with its quotes for a string.
 */
public class BasicExpression extends Expression {
    public String content;
    /** The declaration an identifier names, set by getSchemaInfo. */
    public IDDeclaration idDecl;
    /** For an entity-typed input parameter: whether it is a local EJB object. */
    public boolean isLocalIntf = false;

    public BasicExpression(int attrib, int type) {
        super(attrib, type);
    }

    /**
     * Resolves an identifier to its declaration and gives an input parameter the type of the
     * finder or select method's parameter, registering the parameter's writer in
     * handler.inputFieldRWs.
     */
    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        super.getSchemaInfo(handler);

        switch (attrib) {
            case Identifier:
                idDecl = (IDDeclaration) handler.idTable.get(content.toUpperCase());
                if (idDecl == null)
                    throw new EJBSQLGeneratorException(3682);
                type = EntityType;
                break;

            case Input:
                if (handler.isInstantQL())
                    return;
                int idx = Integer.parseInt(content) - 1;
                Class[] params = handler.getParameterTypes();
                if (idx < 0 || idx >= params.length)
                    throw new EJBSQLGeneratorException(3651, content);
                Class cl = params[idx];
                type = getTypeOf(cl);
                if (type == EntityType) {
                    // the condition registers the writer of an entity parameter (its key columns)
                    isLocalIntf = EJBLocalObject.class.isAssignableFrom(cl);
                    return;
                }
                if (cl == Byte.TYPE || cl == Short.TYPE || cl == Integer.TYPE || cl == Long.TYPE
                        || cl == Byte.class || cl == Short.class || cl == Integer.class || cl == Long.class)
                    isDEC = true;
                if (handler.inputFieldRWs.get(new Integer(idx)) == null) {
                    CMPFieldRW frw = new CMPFieldRW();
                    frw.fieldName = "?" + content;
                    frw.type = SQLTypeTable.convertToJDBCType(cl);
                    frw.isPrimitive = cl.isPrimitive();
                    handler.inputFieldRWs.put(new Integer(idx), frw);
                }
                break;

            default:
                break;
        }
    }

    private static int getTypeOf(Class cl) {
        if (cl == String.class || cl == Character.class || cl == Character.TYPE)
            return StringType;
        if (cl == Boolean.class || cl == Boolean.TYPE)
            return BoolType;
        if (cl.isPrimitive() || Number.class.isAssignableFrom(cl))
            return ArithType;
        if (java.util.Date.class.isAssignableFrom(cl) || java.util.Calendar.class.isAssignableFrom(cl))
            return DateType;
        if (EJBObject.class.isAssignableFrom(cl) || EJBLocalObject.class.isAssignableFrom(cl))
            return EntityType;
        return ObjectType;
    }

    public void getJoinInfo(Hashtable info) throws EJBSQLGeneratorException {
        // a leaf joins nothing
    }

    /**
     * The SQL text of the leaf. An input becomes "?" and its parameter index is recorded in
     * handler.inputIdxList, in the order the markers appear in the statement.
     */
    public String generateSQL() throws EJBSQLGeneratorException {
        switch (attrib) {
            case Input:
                handler.inputIdxList.add(new Integer(Integer.parseInt(content) - 1));
                return "?";
            case Bool_literal:
                return content.equalsIgnoreCase("TRUE") ? "1" : "0";
            case Identifier:
                return idDecl.identifier;
            default:
                return content;
        }
    }

    public String toString() {
        return super.toString() + " { " + content + " } ";
    }
}
