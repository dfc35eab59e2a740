package jeus.ejb.ejbserver;

import java.util.ArrayList;
import java.util.Vector;

import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.ejb.ejbserver.ejbsourcegenerator.EJBSourceGenerator;
import jeus.ejb.ejbserver.ejbsourcegenerator.EJBSourceGeneratorException;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGenerator;

/**
 * The CMP 2.x schema of one entity bean of a module: its descriptor, its relations (one
 * EJBRelationshipDescriptor per relationship role the bean plays, in the order the relation
 * manager and the generated base class number them), the SQL generator that makes its
 * statements and the source generator of its classes.
 */
public class BeanSchema {
    public EJBEntityDescriptor desc;
    public ModuleSchema mSchema;
    public Vector relations = new Vector();
    public EJBSQLGenerator sqlGen;
    public EJBSourceGenerator sourceGen;
    /** CMPFieldRW of each container-managed field, index-parallel with the descriptor's cmFields; set by the SQL generator. */
    public ArrayList cmFieldRWs = new ArrayList();

    public BeanSchema(EJBEntityDescriptor desc, ModuleSchema mSchema) throws EJBSourceGeneratorException {
        this.desc = desc;
        this.mSchema = mSchema;
        sqlGen = new EJBSQLGenerator(desc, mSchema);
        sourceGen = new EJBSourceGenerator(this, desc);
    }

    /**
     * Puts the relations in their final order: single-valued relations (types 0 to 2) before
     * collection-valued ones, each group in the order the descriptor declares them. CMR field
     * indexes are given in this order.
     */
    public void sortRelations() {
        Vector sorted = new Vector(relations.size());
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < relations.size(); i++) {
                EJBRelationshipDescriptor r = (EJBRelationshipDescriptor) relations.elementAt(i);
                if (r.isSingleRelation() == (pass == 0))
                    sorted.add(r);
            }
        }
        relations = sorted;
    }

    /**
     * Gives every relation without a cmr-field (a role navigable only from the other side) a
     * container-defined field name, "_cmrField" followed by its position.
     */
    public void setCMRFieldName() {
        for (int i = 0; i < relations.size(); i++) {
            EJBRelationshipDescriptor r = (EJBRelationshipDescriptor) relations.elementAt(i);
            String name = r.getCMRFieldName();
            if (name == null || name.length() == 0)
                r.setCMRFieldName("_cmrField" + i);
        }
    }
}
