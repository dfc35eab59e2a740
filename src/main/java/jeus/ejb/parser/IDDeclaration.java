/*
 * Holds one identification variable of an EJB QL query and registers it in the handler's
 * identifier table. getSchemaInfo resolves a range variable by matching its abstract schema name
 * against the handler's entities, or a collection member variable by resolving its path expression
 * and taking the relationship's target bean schema. Path expressions rooted at this variable later
 * merge their relationship joins into joinList, and getTableRefName hands out numbered table
 * reference names. getTableRefName reads the handler that getSchemaInfo stores, so getSchemaInfo
 * has to run first.
 */
package jeus.ejb.parser;

import com.sandstone.vparse.SSYaccStackElement;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.ejb.ejbserver.BeanSchema;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

/**
 * Represents a state or association declaration.
 */

public class IDDeclaration extends SSYaccStackElement {
    /**
     * For a schema declaration this is the abstract schema name String; otherwise getSchemaInfo
     * requires a PathExpression here.
     */
    public Object area;
    public String identifier;
    public boolean isSchema;

    /**
     * Set by getSchemaInfo to the declared entity's schema or, for a collection member, to the
     * relationship target's schema.
     */
    public BeanSchema bSchema;

    /**
     * r-description to table ref name map.
     */
    public Hashtable rdesc2tref = new Hashtable();
    /**
     * toMany relationship m-m relationship table name map
     */
    public Hashtable mmTable = new Hashtable();
    /**
     * Maps each relationship descriptor to its origin (this declaration or the previous
     * descriptor), merged in from every path expression rooted here.
     */
    public Hashtable joinList = new Hashtable();
    /**
     * On the root declaration of a collection member path, maps that relationship descriptor to
     * the member variable's identifier.
     */
    public Hashtable colMemVarTable = new Hashtable();
    /**
     * Suffix counter for getTableRefName; it grows by one per call, so successive names differ in
     * their trailing digits.
     */
    private int idenIdx = 0;

    /**
     * When set, getSchemaInfo only registers the identifier, skipping the duplicate check and
     * schema lookup and replacing any existing entry.
     */
    public boolean isFromMainQuery = false;
    public boolean isForIsNull = false;

    private EJBQLHandler handler;

    public IDDeclaration(Object area, String identifier, boolean isSchema) {
        this.area = area;
        // Upper-cased because PathExpression and SelectEntry upper-case identifiers before looking
        // them up in the handler's idTable.
        this.identifier = identifier.toUpperCase();
        this.isSchema = isSchema;
    }

    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        BeanSchema bs;
        PathExpression path;

        this.handler = handler;

        if (isFromMainQuery) {
            handler.idTable.put(identifier, this);
            return;
        }

        if (isSchema) {
            Enumeration e = handler.mSchema.entities.elements();
            while (e.hasMoreElements()) {
                bs = (BeanSchema) e.nextElement();
                // The first entity whose schema name equals area wins; a second declaration of the
                // same identifier is rejected instead of replacing the first.
                if (bs.desc.getSchemaName().equals((String) area)) {
                    bSchema = bs;
                    if (handler.idTable.get(identifier) != null)
                        throw new EJBSQLGeneratorException(3694, identifier);
                    else {
                        handler.idTable.put(identifier, this);
                        return;    // return normally
                    }
                }
            }
            // didn't find schema
            throw new EJBSQLGeneratorException(3681, (String) area);
        }

        if (!(area instanceof PathExpression)) {
            throw new EJBSQLGeneratorException(3695);
        }

        path = (PathExpression) area;
        path.getSchemaInfo(handler);
        // isForIsNull admits the path even when its relationship is not collection-valued;
        // otherwise only a collection relationship may declare a member variable.
        if ((isForIsNull) || (path.rDesc != null && path.rDesc.getFieldRW().isCollection)) {
            bSchema = handler.getBeanSchema(path.rDesc.getTargetEJBName());
            handler.idTable.put(identifier, this);
            // The member variable is recorded on the path's root declaration, keyed by the
            // relationship it ranges over.
            path.idDecl.colMemVarTable.put(path.rDesc, identifier);
            return;
        } else {
            throw new EJBSQLGeneratorException(3695);
        }
    }

    public String getTableRefName() {
        // Example: identifier "ORDERLINEITEM", prefix "_T" and index 3 give "ORDERLINEITEM_T3" (16
        // chars), which is cut to "RDERLINEITEM_T3"; a name of exactly 15 chars is kept whole.
        String refName = identifier + handler.idenPrefix + idenIdx;
        idenIdx++;

        // restricted to the last 15 characters
        if (refName.length() >= 15) {
            refName = refName.substring(refName.length() - 15);
        }
        return refName;
    }

    public String toString() {
        return " ID[ " + area + " , " + identifier + " , " + isSchema + " ] ";
    }
}
