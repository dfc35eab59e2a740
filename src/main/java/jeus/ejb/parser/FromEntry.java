/*
 * Builds the FROM clause of the generated SQL for an EJB QL query. getSchemaInfo must run first:
 * it stores the handler and passes it to every declaration. generateSQL then reads the
 * declarations back through the handler's identifier table, not through the declarations list. For
 * each entry it lists the bean's own table, the tables of the relations it joins and, for relation
 * types 4 and 5, a relation table. Along the way it records in the declaration which alias stands
 * for each relation descriptor, in rdesc2tref and mmTable.
 */
package jeus.ejb.parser;

import com.sandstone.vparse.SSYaccStackElement;

import java.util.ArrayList;
import java.util.Enumeration;

import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.ejb.ejbserver.BeanSchema;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

/**
 * FROM clause of an EJB QL query
 */
public class FromEntry extends SSYaccStackElement {
    /**
     * identifier declaration list
     */
    public ArrayList declarations = new ArrayList();

    /**
     * Set by getSchemaInfo and dereferenced by generateSQL, so generateSQL cannot run before
     * getSchemaInfo.
     */
    private EJBQLHandler handler;

    /**
     * Get schema information by using EJB QL tree traversal and store them
     *
     * @param handler EJBQLHandler Handler for EJB QL
     * @throws EJBSQLGeneratorException Exception on handling EJB QL
     */
    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        this.handler = handler;

        for (int i = 0; i < declarations.size(); i++)
            ((IDDeclaration) declarations.get(i)).getSchemaInfo(handler);
    }

    /**
     * Generate SQL statement from FROM entry of EJB QL handler
     *
     * @throws EJBSQLGeneratorException Exception on generating SQL
     */
    public void generateSQL() throws EJBSQLGeneratorException {
        // This is an assignment, not an append: any SQL text already held by the selector is
        // replaced.
        handler.ejbSelector.sql = " FROM ";

        // The flag is shared across all declarations, so a comma precedes every table entry in the
        // clause except the first.
        boolean added = false;
        // Hashtable enumeration order is unspecified, so the order of tables in the clause need
        // not follow declaration order.
        Enumeration e = handler.idTable.keys();
        
        String iden;
        while (e.hasMoreElements()) {
            iden = (String) e.nextElement();
            IDDeclaration idDecl = (IDDeclaration) handler.idTable.get(iden);
            // A declaration flagged as from the main query, or not marked as a schema, adds no
            // table of its own, but its joins are still emitted below.
            if(!idDecl.isFromMainQuery && idDecl.isSchema) {
                if (added)
                    handler.ejbSelector.sql += " , ";
                else
                    added = true;
    
                handler.ejbSelector.sql += idDecl.bSchema.desc.getEJBDBInfo().getTableName() + " " + iden;
            }
    
            handler.removePairRelation(idDecl.joinList);
    
            Enumeration e1 = idDecl.joinList.keys();
            while (e1.hasMoreElements()) {
                EJBRelationshipDescriptor rDesc = (EJBRelationshipDescriptor) e1.nextElement();
                BeanSchema bs = handler.getBeanSchema(rDesc.getTargetEJBName());
    
                // A relation reached through a declared identifier reuses that alias; otherwise a
                // newly generated table reference name is used.
                iden = (String) idDecl.colMemVarTable.get(rDesc);
                if (iden == null)
                    iden = idDecl.getTableRefName();

                idDecl.rdesc2tref.put(rDesc, iden);
    
                if (added)
                    handler.ejbSelector.sql += " , ";
                else
                    added = true;
    
                handler.ejbSelector.sql += bs.desc.getEJBDBInfo().getTableName() + " " + iden;

                // many-to-many relations also need their relation table
                if (rDesc.getRelationType() == 4
                        || rDesc.getRelationType() == 5) {
                    iden = idDecl.getTableRefName();

                    idDecl.mmTable.put(rDesc, iden);
                    if (rDesc.getRelationType() == 5)
                        rDesc = rDesc.getPair();

                    handler.ejbSelector.sql += " , " + rDesc.getRelationTableName() + " " + iden;
                }
            }
    
            // This second pass needs the aliases recorded in the first. Each relation's pair
            // descriptor is mapped to the alias of the join's origin: the origin declaration's
            // identifier, or the alias already stored for the origin descriptor.
            e1 = idDecl.joinList.keys();
            while (e1.hasMoreElements()) {
                EJBRelationshipDescriptor rDesc = (EJBRelationshipDescriptor) e1.nextElement();
    
                Object originOfRdesc = idDecl.joinList.get(rDesc);
                if (originOfRdesc instanceof IDDeclaration) {
                    idDecl.rdesc2tref.put(rDesc.getPair(), ((IDDeclaration) originOfRdesc).identifier);
                } else {
    
                    idDecl.rdesc2tref.put(rDesc.getPair(), idDecl.rdesc2tref.get((EJBRelationshipDescriptor) originOfRdesc));
                }
            }
        }
    }

    /**
     * Represent itself as a String
     *
     * @return String Represented string of a node of a tree
     */
    public String toString() {
        String strs = " FROM { ";

        for (int i = 0; i < declarations.size(); i++) {
            if (i != 0)
                strs += " , ";

            strs += declarations.get(i).toString();
        }

        strs += " } ";

        return strs;
    }
}
