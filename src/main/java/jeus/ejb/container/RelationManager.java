package jeus.ejb.container;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EJBLocalObject;

import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.persistence.RelationSet;
import jeus.util.JeusRuntimeException;

/**
 * Keeps the container-managed relationships of one CMP 2.x entity bean consistent: when a bean
 * changes a relationship field, the field of the other side (the pair role) is changed to match,
 * as the EJB specification's managed relationships require. Relationship fields are numbered
 * after the container-managed fields: field cmFieldCount + k is relation k.
 */
public class RelationManager {
    private final EJBRelationshipDescriptor[] relations;
    private final int cmFieldCount;

    public RelationManager(EJBRelationshipDescriptor[] relations, int cmFieldCount) {
        this.relations = relations;
        this.cmFieldCount = cmFieldCount;
    }

    public EJBRelationshipDescriptor getRelation(int fieldIdx) {
        return relations[fieldIdx - cmFieldCount];
    }

    private int pairFieldIdx(int fieldIdx) {
        return getRelation(fieldIdx).getPair().getFieldRW().fieldIdx;
    }

    private boolean pairIsCollection(int fieldIdx) {
        return getRelation(fieldIdx).getPair().isMultipleRelationType();
    }

    /** The field accessor of the bean instance behind a local reference, in the current transaction. */
    private static FieldAccessor accessor(EJBLocalObjectImpl ref) {
        return ((CMEntityContainer) ref.getDelegate().container).getFieldAccessor(ref);
    }

    /**
     * A single-valued relationship field of bean is set to value; returns what the field is to
     * hold. The old partner loses its side of the relation and the new partner gains it.
     */
    public Object manageRelation(FieldAccessor bean, int fieldIdx, Object value) {
        EJBLocalObjectImpl self = bean.getEJBLocalObjectImpl();
        if (value instanceof Collection) {
            // a collection-valued field: the bean's set takes the new content
            RelationSet current = (RelationSet) bean._get(fieldIdx, true);
            RelationSet source;
            if (value instanceof RelationSet) {
                source = (RelationSet) value;
            } else {
                source = new RelationSet(null, (CMEntityContainer) self.getDelegate().container,
                        fieldIdx, self, getRelation(fieldIdx).getFieldRW().pairInterfaceHash);
                for (Iterator i = ((Collection) value).iterator(); i.hasNext();)
                    source.innerAdd(i.next());
            }
            EJBLocalObjectImpl[][] diff = current.set(source);
            for (int i = 0; i < diff[0].length; i++)
                unlinkPair(self, fieldIdx, diff[0][i]);
            for (int i = 0; i < diff[1].length; i++)
                linkPair(self, fieldIdx, diff[1][i]);
            return current;
        }
        EJBLocalObjectImpl old = (EJBLocalObjectImpl) bean._get(fieldIdx, true);
        EJBLocalObjectImpl target = (EJBLocalObjectImpl) value;
        if (old == target || (old != null && old.equals(target)))
            return value;
        if (old != null)
            unlinkPair(self, fieldIdx, old);
        if (target != null)
            linkPair(self, fieldIdx, target);
        return value;
    }

    /** target was added to the collection field fieldIdx of owner. */
    public void addRelation(EJBLocalObjectImpl owner, int fieldIdx, EJBLocalObjectImpl target) {
        linkPair(owner, fieldIdx, target);
    }

    /** target was removed from the collection field fieldIdx of owner. */
    public void removeRelation(EJBLocalObjectImpl owner, int fieldIdx, EJBLocalObjectImpl target) {
        unlinkPair(owner, fieldIdx, target);
    }

    /** Makes target point back at owner, taking target away from its previous single-valued partner. */
    private void linkPair(EJBLocalObjectImpl owner, int fieldIdx, EJBLocalObjectImpl target) {
        int pairIdx = pairFieldIdx(fieldIdx);
        FieldAccessor t = accessor(target);
        if (pairIsCollection(fieldIdx)) {
            ((RelationSet) t._get(pairIdx, true)).innerAdd(owner);
            return;
        }
        EJBLocalObjectImpl previous = (EJBLocalObjectImpl) t._get(pairIdx, true);
        if (previous != null && !previous.equals(owner)) {
            // the previous partner of target no longer refers to it
            FieldAccessor p = accessor(previous);
            Object field = p._get(fieldIdx, true);
            if (field instanceof RelationSet)
                ((RelationSet) field).innerRemove(target);
            else
                p._set(fieldIdx, null, false);
        }
        // not direct: the field is marked modified, so the store writes the foreign key
        t._set(pairIdx, owner, false);
    }

    private void unlinkPair(EJBLocalObjectImpl owner, int fieldIdx, EJBLocalObjectImpl target) {
        int pairIdx = pairFieldIdx(fieldIdx);
        FieldAccessor t = accessor(target);
        if (pairIsCollection(fieldIdx))
            ((RelationSet) t._get(pairIdx, true)).innerRemove(owner);
        else
            t._set(pairIdx, null, false);
    }

    /**
     * Before bean is removed, the partners that hold a foreign key to it (or list it) forget it.
     */
    public void removeFkeys(FieldAccessor bean, int[] fieldIdx) {
        EJBLocalObjectImpl self = bean.getEJBLocalObjectImpl();
        for (int i = 0; i < fieldIdx.length; i++) {
            Object value = bean._get(fieldIdx[i], true);
            if (value instanceof RelationSet) {
                Object[] targets = ((RelationSet) value).toArray();
                for (int j = 0; j < targets.length; j++)
                    unlinkPair(self, fieldIdx[i], (EJBLocalObjectImpl) targets[j]);
                ((RelationSet) value).innerClear();
            } else if (value != null) {
                unlinkPair(self, fieldIdx[i], (EJBLocalObjectImpl) value);
                bean._set(fieldIdx[i], null, true);
            }
        }
    }

    /** The partners to remove with bean (cascade-delete relations), read before bean's rows are deleted. */
    public Object[] getFieldValuesForCascadeRemove(FieldAccessor bean, int[] fieldIdx) {
        Object[] values = new Object[fieldIdx.length];
        for (int i = 0; i < fieldIdx.length; i++) {
            Object value = bean._get(fieldIdx[i], true);
            values[i] = value instanceof Collection ? ((Collection) value).toArray() : value;
        }
        return values;
    }

    /** Removes the partners read by getFieldValuesForCascadeRemove. */
    public void cascadeRemove(int[] fieldIdx, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            Object[] targets = value instanceof Object[] ? (Object[]) value
                    : value == null ? new Object[0] : new Object[] { value };
            for (int j = 0; j < targets.length; j++) {
                try {
                    ((EJBLocalObject) targets[j]).remove();
                } catch (Exception e) {
                    throw new JeusRuntimeException("cascade removal of " + targets[j] + " failed", e);
                }
            }
        }
    }
}
