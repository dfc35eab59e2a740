/*
 * Represents a dotted navigation that starts at a declared identifier, such as o.customer.name.
 * getSchemaInfo walks the middle nodes as CMR fields, recording each relationship descriptor with
 * its origin in joinList. It then classifies the last node either as a relationship (entity type)
 * or as a CMP field with an expression type taken from its JDBC type, and merges the joins into
 * the root IDDeclaration. getJoinInfo gathers those joins per declaration. generateSQL qualifies
 * the CMP column with the table reference name the declaration's rdesc2tref holds for the
 * next-to-last relationship.
 */
package jeus.ejb.parser;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.ejb.container.persistence.CMPFieldRW;
import jeus.ejb.ejbserver.BeanSchema;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

public class PathExpression extends Expression {

    /**
     * A list of Strings.
     */
    public ArrayList nodes = new ArrayList();
    public IDDeclaration idDecl;
    public BeanSchema bSchema;

    public CMPFieldRW fieldRW = null;
    public EJBRelationshipDescriptor rDesc = null;
    /**
     * Relationship descriptor to origin: the IDDeclaration for the first hop, the preceding
     * descriptor for later hops.
     */
    public Hashtable joinList = new Hashtable();

    public boolean isNullExpr = false;
    public boolean isAggregateFunc = false;
    /**
     * Text placed directly before the column reference, after which generateSQL adds a closing
     * parenthesis.
     */
    public String AggregateFunc = null;
    public boolean isAll = false;
    public boolean isResultSet = false;

    /**
     * Appended after the column in generateSQL only when no aggregate or COUNT(*) applies.
     */
    public String orderingWay = null;

    /**
     * Descriptor of the last middle hop; stays null when the path has no middle hop, and then the
     * identifier itself qualifies the column.
     */
    private EJBRelationshipDescriptor beforeTheLast = null;

    public PathExpression(int attrib, int type) {
        super(attrib, type);
    }

    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        // get schemaInfo of the super class
        super.getSchemaInfo(handler);

        EJBRelationshipDescriptor rd = null;
        BeanSchema bs;
        int i = 0;

        // Upper-cased to match the upper-cased keys IDDeclaration puts in idTable, and stored back
        // so later uses see the same form.
        String iden = ((String) nodes.get(0)).toUpperCase();
        nodes.set(0, iden);
        idDecl = (IDDeclaration) handler.idTable.get(iden);
        if (idDecl == null) {
            // no declaration for the identifier
            throw new EJBSQLGeneratorException(3682);
        }
        bs = idDecl.bSchema;

        Object origin = null;
        // Trace for [O, customer, address, city]: i=1 puts (customer, idDecl), i=2 puts (address,
        // customer's descriptor), and the loop exits with i=3 pointing at city.
        for (i = 1; i < nodes.size() - 1; i++) {
            if (origin == null) {
                origin = idDecl;
            } else {
                origin = rd;
            }

            rd = handler.getCMRField(bs, (String) nodes.get(i));
            if (rd == null) {
                // no such CMR field in the target entity
                throw new EJBSQLGeneratorException(3683, (String) nodes.get(i));
            }
            bs = handler.getBeanSchema(rd.getTargetEJBName());
            joinList.put(rd, origin);
        }

        beforeTheLast = rd;
        // Origin for the last node: idDecl when there was no middle hop, else the last middle
        // descriptor.
        if (origin == null) {
            origin = idDecl;
        } else {
            origin = rd;
        }
        // the last node
        rd = handler.getCMRField(bs, (String) nodes.get(i));
        if (rd != null) {
            // it's a CMR field
            bSchema = handler.getBeanSchema(rd.getTargetEJBName());
            this.rDesc = rd;
            this.type = EntityType;
            // In an IS NULL test the final relationship adds no join; only the hops leading to it
            // do.
            if (!isNullExpr) {
                joinList.put(rd, origin);
            }
        } else {
            // it might be a CMP field
            fieldRW = handler.getCMPField(bs, (String) nodes.get(i));
            if (fieldRW == null) {
                // no such CMP field in the target entity
                throw new EJBSQLGeneratorException(3683);
            }
            bSchema = bs;
            // getExpressionType also sets isDEC for the integer JDBC types.
            type = getExpressionType(fieldRW.type);
        }

        // an IS NULL test on a relation of type 0 adds no joins to the declaration
        if (isNullExpr && rDesc != null && rDesc.getRelationType() == 0)return;

        // The root declaration accumulates the joins of every path rooted at it.
        idDecl.joinList.putAll(joinList);
    }

    /**
     * Groups joins under their root declaration in info; the first path for a declaration stores a
     * clone, so later putAll calls leave this path's own joinList unchanged.
     */
    public void getJoinInfo(Hashtable info) throws EJBSQLGeneratorException {
        Hashtable list;
        // if there is no dependent objects of this PathExpression, skip
        if (joinList.size() == 0) {
            return;
        }
        list = (Hashtable) info.get(idDecl);
        if (list == null) {
            // add new entry
            info.put(idDecl, joinList.clone());
        } else {
            list.putAll(joinList);
        }
    }

    /**
     * Maps the CMP field's java.sql.Types code to an expression type code; integer types also set
     * isDEC, and any unlisted JDBC type throws.
     */
    private int getExpressionType(int sqlType) throws EJBSQLGeneratorException {
        switch (sqlType) {
            case Types.BIT:
                return 27;

            case Types.TINYINT:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.INTEGER:
            case Types.SMALLINT:
                isDEC = true;
                return 26;

            case Types.CHAR:
            case Types.VARCHAR:
                return 25;

            case Types.REAL:
            case Types.DOUBLE:
                return 26;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return 29;

            case Types.JAVA_OBJECT:
                return 31;

            default:
                throw new EJBSQLGeneratorException(3684, Integer.toString(sqlType));
        }
    }

    public String generateSQL() throws EJBSQLGeneratorException {
        String tableRefName = getTableRefOfBeforeTheLast();
        // Uses only the first column of the CMP field, so this needs a path ending in a CMP field
        // (fieldRW set).
        tableRefName = tableRefName + "." + fieldRW.colNames[0];
        // check if it is AggregateFunc
        if (AggregateFunc != null && !isAll) {
            tableRefName = " " + AggregateFunc + tableRefName + ")";
        } else if (isAll) tableRefName = " COUNT(*)";
        // check if it is in the ORDERBY part
        if (AggregateFunc == null && !isAll && orderingWay != null)
            tableRefName += " " + orderingWay;

        return tableRefName;
    }

    public String getTableRefOfBeforeTheLast() {
        // "o.amount" is qualified with the identifier; "o.customer.name" uses the table reference
        // the declaration mapped to the customer relationship.
        if (beforeTheLast == null) {
            return idDecl.identifier;
        } else {
            return (String) idDecl.rdesc2tref.get(beforeTheLast);
        }
    }

    public String toString() {
        String strs = super.toString() + " { ";

        for (int i = 0; i < nodes.size(); i++) {
            if (i != 0) {
                strs += " , ";
            }
            strs += nodes.get(i).toString();
        }

        strs += " } ";

        return strs;
    }    
}
