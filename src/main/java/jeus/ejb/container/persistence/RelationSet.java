/*
 * Keeps the many side of a container-managed relationship field as a HashSet of EJBLocalObjectImpl
 * references bound to one transaction, and records changes so they can be reported later. Each
 * public Set operation first checks that the caller's current transaction equals the bound one.
 * Changing operations then validate arguments against pairInterfaceHash. add, remove, addAll,
 * removeAll, retainAll and clear report each reference they actually add or remove to the
 * RelationManager and raise modifiedInTx. The inner methods and getInnerIterator read or change
 * the underlying set without those checks or notifications. The contents captured at construction,
 * or when setTransaction switches transactions, form the baseline that getModification diffs
 * against through makeDiff; set replaces the contents wholesale and returns its own diff.
 */
package jeus.ejb.container.persistence;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.transaction.Transaction;

import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.RelationManager;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;

/**
 * This class is a Set implementation for CMP-to-CMR relation. It is
 * special because it always specifies specific transactional behavior for the
 * multi-relation set. This class maps exactly the functionality for Set methods.
 */
public class RelationSet implements Set
{
	/** relation manager */
    private RelationManager rMan;

    /** java collection */
    private HashSet set = new HashSet();

    /** transaction manager */
    private TransactionManagerImpl txManager = TransactionManagerImpl.txManager;

    /** transaction */
    private TransactionImpl tx = null;

    /** object list that saved for transactional behavior */
    private EJBLocalObjectImpl[] listAtTxStart;

    /** cmr field index */
    private int fieldIdx;

    /** the bean that is/is-not a owner of this relation list */
    private EJBLocalObjectImpl ejbBean;

    /** flag that indicating whether this set is modified in this transaction */
    private boolean modifiedInTx = false;

    /** target bean interface hash value */
    private int pairInterfaceHash;

    public RelationSet(EJBLocalObjectImpl[] refs, CMEntityContainer container,
                       int fieldIdx, EJBLocalObjectImpl ejbBean,
                       int pairInterfaceHash)
    {
        // Takes the relation manager from the container and binds the set to whatever transaction
        // is current at construction; any failure, including the cast to TransactionImpl, is
        // rethrown as a JeusRuntimeException.
        try {
            rMan = container.rMan;
            tx = (TransactionImpl) txManager.getTransaction();
            this.fieldIdx = fieldIdx;
            this.ejbBean = ejbBean;
            this.pairInterfaceHash = pairInterfaceHash;
            // A null refs gives an empty baseline, so a later getModification reports every
            // reference added since as new.
            if (refs == null) {
                listAtTxStart = new EJBLocalObjectImpl[0];
            } else {
                for (int i = 0; i < refs.length; i++) {
                    set.add(refs[i]);
                }
                // The caller's array itself becomes the baseline; getModification clones it before
                // diffing because makeDiff nulls out entries in place.
                listAtTxStart = refs;
            }
        } catch (Throwable t) {
            throw new JeusRuntimeException(3623, t);
        }
    }

    /**
     * Transactions are compared by identity. A different transaction snapshots the current
     * contents as the new baseline, so later diffs only show changes made after the switch.
     * Passing the same transaction again keeps the old baseline.
     */
    public void setTransaction(Transaction tx) {
        if (this.tx != tx) {
            listAtTxStart =
                (EJBLocalObjectImpl[]) set.toArray(new
                    EJBLocalObjectImpl[0]);
            this.tx = (TransactionImpl) tx;
        }
    }

    public int size() {
        Transaction currTx = null;

        // Every guarded method repeats this pattern: read the thread's current transaction, wrap
        // any failure in a JeusRuntimeException, and throw IllegalStateException unless the bound
        // transaction equals it.
        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        return set.size();
    }

    public boolean isEmpty() {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        return set.isEmpty();
    }

    public boolean contains(Object o) {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        // Even a lookup requires a live EJBLocalObjectImpl of the paired interface, so null or a
        // foreign object throws IllegalArgumentException instead of returning false.
        if (!(o instanceof EJBLocalObjectImpl) ||
            ((EJBLocalObjectImpl) o).getInterfaceHash() !=
            pairInterfaceHash || ((EJBLocalObjectImpl) o).isUnexported())
            throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(3625));
        
        return set.contains(o);
    }

    public Iterator iterator() {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        // The returned RelationIterator receives this set, the relation manager, the bound
        // transaction, the field index and the owner bean, together with the raw HashSet iterator.
        return new RelationIterator(this, set.iterator(), rMan, tx,
                                    fieldIdx, ejbBean);
    }

    /**
     * Gives unguarded access to the raw contents. addAll and removeAll use it on another
     * RelationSet after that set's isEmpty call has already run its own transaction check.
     */
    public Iterator getInnerIterator() {
        return set.iterator();
    }

    public Object[] toArray() {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        return set.toArray();
    }

    public Object[] toArray(Object[] a) {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        return set.toArray(a);
    }

    public boolean add(Object o) {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        if (!(o instanceof EJBLocalObjectImpl) ||
            ((EJBLocalObjectImpl) o).getInterfaceHash() !=
            pairInterfaceHash || ((EJBLocalObjectImpl) o).isUnexported())
            throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(3625));
        
        // HashSet.add returns false for a reference already present, so a duplicate neither
        // reaches the relation manager nor marks the set modified.
        if (set.add(o)) {
            rMan.addRelation(ejbBean, fieldIdx, (EJBLocalObjectImpl) o);
            modifiedInTx = true;
            return true;
        } else
            return false;
    }

    /**
     * Skips the transaction check, argument validation and relation manager call; only the
     * modified flag follows the change.
     */
    public void innerAdd(Object o) {
        if (set.add(o))
            modifiedInTx = true;
    }

    public boolean remove(Object o) {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        if (!(o instanceof EJBLocalObjectImpl) ||
            ((EJBLocalObjectImpl) o).getInterfaceHash() !=
            pairInterfaceHash || ((EJBLocalObjectImpl) o).isUnexported())
            throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(3625));
        
        if (set.remove(o)) {
            rMan.removeRelation(ejbBean, fieldIdx, (EJBLocalObjectImpl) o);
            modifiedInTx = true;
            return true;
        } else
            return false;
    }

    /**
     * Unguarded counterpart of remove: only an actual removal raises the modified flag, and
     * nothing is reported.
     */
    public void innerRemove(Object o) {
        if (set.remove(o))
            modifiedInTx = true;
    }

    public boolean containsAll(Collection c) {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        // Elements of another RelationSet are not rechecked. For any other collection, every
        // element is cast and must carry pairInterfaceHash, else IllegalArgumentException is
        // thrown.
        if (!(c instanceof RelationSet)) {
            Iterator iter = c.iterator();

            while (iter.hasNext())
                if (((EJBLocalObjectImpl) iter.next()).getInterfaceHash() !=
                    pairInterfaceHash)
                    throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(3625));
        }
        
        return set.containsAll(c);
    }

    public boolean addAll(Collection c) {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        EJBLocalObjectImpl targetObject;
        Iterator iter;
        RelationSet rset;
        boolean modified = false;

        if (c instanceof RelationSet) {
            rset = (RelationSet) c;
            // isEmpty on the other RelationSet runs that set's own guard, so both sets must be
            // bound to the current transaction before anything is read.
            if (rset.isEmpty())
                return false;

            iter = rset.getInnerIterator();
            while (iter.hasNext()) {
                targetObject = (EJBLocalObjectImpl) iter.next();
                if (set.add(targetObject)) {
                    rMan.addRelation(ejbBean, fieldIdx, targetObject);
                    modified = true;
                }
            }

        } else {
            if (c.isEmpty())
                return false;

            // All elements are validated in a first pass, so a mismatch throws before any
            // reference is added or reported.
            iter = c.iterator();
            while (iter.hasNext())
                if (((EJBLocalObjectImpl) iter.next()).getInterfaceHash() !=
                    pairInterfaceHash)
                    throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(3625));
            
            // Example: with this set holding {a} and c = {a, b}, only b is added, one addRelation
            // call is made and true is returned.
            iter = c.iterator();
            while (iter.hasNext()) {
                targetObject = (EJBLocalObjectImpl) iter.next();
                if (set.add(targetObject)) {
                    rMan.addRelation(ejbBean, fieldIdx, targetObject);
                    modified = true;
                }
            }

        }
        // The set-wide flag is raised only when at least one reference actually changed.
        if (modified)
            modifiedInTx = true;
        return modified;
    }

    public boolean removeAll(Collection c) {
        Transaction currTx = null;
        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        EJBLocalObjectImpl targetObject;
        Iterator iter;
        RelationSet rset;
        boolean modified = false;

        // Mirrors addAll: the same guard on the other RelationSet and the same
        // validate-then-change passes, calling removeRelation once for each reference actually
        // removed.
        if (c instanceof RelationSet) {
            rset = (RelationSet) c;
            if (rset.isEmpty())
                return false;

            iter = rset.getInnerIterator();
            while (iter.hasNext()) {
                targetObject = (EJBLocalObjectImpl) iter.next();
                if (set.remove(targetObject)) {
                    rMan.removeRelation(ejbBean, fieldIdx, targetObject);
                    modified = true;
                }
            }

        } else {
            if (c.isEmpty())
                return false;

            iter = c.iterator();
            while (iter.hasNext())
                if (((EJBLocalObjectImpl) iter.next()).getInterfaceHash() !=
                    pairInterfaceHash)
                    throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(3625));

            iter = c.iterator();
            while (iter.hasNext()) {
                targetObject = (EJBLocalObjectImpl) iter.next();
                if (set.remove(targetObject)) {
                    rMan.removeRelation(ejbBean, fieldIdx, targetObject);
                    modified = true;
                }
            }
        }

        if (modified)
            modifiedInTx = true;
        return modified;
    }

    public boolean retainAll(Collection c) {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx)) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        }

        EJBLocalObjectImpl targetObject;
        Iterator iter;
        boolean modified = false;

        if (c instanceof RelationSet) {
            // checks that the other relation set belongs to the current transaction
            c.size();
        }

        // Removal goes through the iterator so the HashSet can change while it is walked.
        // Membership uses c's own contains, so a RelationSet argument also validates each
        // reference. Example: this set {a, b, c} with c = {b} removes a and c, makes two
        // removeRelation calls and returns true.
        iter = set.iterator();
        while (iter.hasNext()) {
            targetObject = (EJBLocalObjectImpl) iter.next();
            if (!c.contains(targetObject)) {
                iter.remove();
                rMan.removeRelation(ejbBean, fieldIdx, targetObject);
                modified = true;
            }
        }

        if (modified)
            modifiedInTx = true;
        return modified;
    }

    public void clear() {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        // Each reference is reported to the relation manager before the HashSet is emptied; the
        // flag is raised only if there was something to remove.
        Iterator iter = set.iterator();

        while (iter.hasNext()) {
            rMan.removeRelation(ejbBean, fieldIdx, (EJBLocalObjectImpl) iter.next());
        }
        if (!set.isEmpty())
            modifiedInTx = true;
        set.clear();
    }

    /**
     * Empties the set without notifying the relation manager and without raising the modified
     * flag.
     */
    public void innerClear() {
        set.clear();
    }

    public boolean equals(Object o) {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new 
                IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        // Delegates to HashSet equality, so any Set holding the same references compares equal,
        // but only while the bound transaction is current.
        return set.equals(o);
    }

    public int hashCode() {
        Transaction currTx = null;

        try {
            currTx = txManager.getTransaction();
        } catch (Throwable t) {
            throw new
                JeusRuntimeException(3701, t);
        }
        
        if (!tx.equals(currTx))
            throw new
                IllegalStateException(ErrorMsgManager.getLocalizedString(3624));
        
        // Like equals, hashing reads the current transaction, so hashing this set outside its
        // transaction throws IllegalStateException.
        return set.hashCode();
    }

    /**
     * Forces the next getModification to compute a real diff even when no change went through this
     * class.
     */
    public void modified() {
        modifiedInTx = true;
    }

    /**
     * Replaces the contents of this set with the contents of the given set.
     *
     * @return two arrays: the removed references and the added references
     */
    public EJBLocalObjectImpl[][] set(RelationSet rSet) {
        // rSet.toArray runs rSet's transaction guard. The copy exists because makeDiff nulls
        // matched entries in place, while newlist must stay whole to refill this set.
        EJBLocalObjectImpl[] newlist =
            (EJBLocalObjectImpl[]) rSet.toArray(new
                EJBLocalObjectImpl[0]);
        EJBLocalObjectImpl[] newlistCopy =
            new
                EJBLocalObjectImpl[newlist.length];
        System.arraycopy(newlist, 0, newlistCopy, 0, newlist.length);

        EJBLocalObjectImpl[][] lists =
            makeDiff((EJBLocalObjectImpl[]) set.toArray(new EJBLocalObjectImpl[0]),
                     newlistCopy);

        // Example: current {a, b} and rSet {b, c} give removed {a} and added {c}, and the set
        // becomes {b, c}. Identical contents leave both the set and the flag untouched. No
        // relation manager calls are made here.
        if ((lists[0].length != 0) || (lists[1].length != 0)) {
            set.clear();
            for (int i = 0; i < newlist.length; i++) {
                set.add(newlist[i]);
            }
            modifiedInTx = true;
        }

        return lists;
    }

    /**
     * Compares two reference lists. Both arrays are modified in place.
     *
     * @return two arrays: the references only in prevList and the references
     *         only in currList
     */
    private EJBLocalObjectImpl[][]
    makeDiff(EJBLocalObjectImpl[] prevList, EJBLocalObjectImpl[] currList) {
        // Each previous entry matches at most one still-unmatched current entry, and nulling both
        // sides pairs duplicates one for one. Entries of prevList must be non-null because equals
        // is called on them.
        EJBLocalObjectImpl[][] lists = new EJBLocalObjectImpl[2][];

        int numUnchangedRef = 0;
        // Example: prev [a, b, c] and curr [c, d] match only c, so numUnchangedRef is 1, lists[0]
        // becomes [a, b] and lists[1] becomes [d], each in input order.
        for (int i = 0; i < prevList.length; i++) {
            for (int j = 0; j < currList.length; j++) {
                if (currList[j] != null) {
                    if (prevList[i].equals(currList[j])) {
                        // unchanged reference: drop it from both lists
                        prevList[i] = null;
                        currList[j] = null;
                        numUnchangedRef++;
                        break;
                    }
                }
            }
        }

        // the remaining entries are the changes
        lists[0] =
            new
                EJBLocalObjectImpl[prevList.length - numUnchangedRef];

        int idx = 0;

        // The result sizes fit exactly because every match nulled one slot in each input, leaving
        // exactly length minus numUnchangedRef non-null entries to compact.
        for (int i = 0; i < prevList.length; i++) {
            if (prevList[i] != null) {
                lists[0][idx] = prevList[i];
                idx++;
            }
        }

        lists[1] = new EJBLocalObjectImpl[currList.length - numUnchangedRef];
        idx = 0;
        for (int i = 0; i < currList.length; i++) {
            if (currList[i] != null) {
                lists[1][idx] = currList[i];
                idx++;
            }
        }

        return lists;
    }

    /**
     * Returns the changes since the start of the transaction and clears the
     * modified flag.
     *
     * @return two arrays: the removed references and the added references
     */
    public EJBLocalObjectImpl[][] getModification() {

        EJBLocalObjectImpl[][] lists;
        // Both slots of the unchanged result share one empty array. Otherwise the baseline is
        // cloned before diffing and listAtTxStart itself stays as it was, so repeated calls within
        // one transaction diff against the same start.
        if (!modifiedInTx) {
            // no change... return 0 for both(prev/curr)
            lists = new EJBLocalObjectImpl[2][];
            lists[0] = new EJBLocalObjectImpl[0];
            lists[1] = lists[0];
        } else {
            // diff against the snapshot taken at transaction start
            lists =
                    makeDiff(listAtTxStart.clone(), (EJBLocalObjectImpl[]) set.toArray(new
                            EJBLocalObjectImpl[0]));
        }
        // Clearing the flag means a second call with no further change returns two empty arrays,
        // even if the contents still differ from the baseline.
        modifiedInTx = false;
        return lists;
    }

}
