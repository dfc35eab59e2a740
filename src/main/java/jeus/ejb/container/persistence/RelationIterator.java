/*
 * Iterates a relation collection for one CMR field of a bean. Every call is refused with
 * IllegalStateException (message 3626) unless the thread's current transaction equals the one the
 * iterator was created in. remove() marks the RelationSet modified, removes the element from the
 * backing iterator and then drops the relation through RelationManager, using the element last
 * returned by next().
 */
package jeus.ejb.container.persistence;

import java.util.Iterator;

import javax.transaction.Transaction;

import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.container.RelationManager;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;

public class RelationIterator implements Iterator {
	
	private RelationSet set;
	private RelationManager rMan;
	private TransactionManagerImpl txManager = TransactionManagerImpl.txManager;
	private Transaction tx;
	private Iterator iter;
	private int fieldIdx;
	private EJBLocalObjectImpl ejbBean;
	private Object lastAccessedObject;

	public RelationIterator(RelationSet set, Iterator iter, RelationManager rMan, Transaction tx, int fieldIdx, EJBLocalObjectImpl ejbBean) {
		this.set = set;
		this.iter = iter;
		this.rMan = rMan;
		this.tx = tx;
		this.fieldIdx = fieldIdx;
		this.ejbBean = ejbBean;
	}

	public boolean hasNext() {
		Transaction currTx = null;
		try {
			// getTransaction failures become JeusRuntimeException 3702 because Iterator methods
			// cannot throw checked exceptions.
			currTx = txManager.getTransaction();
		} catch (Throwable t) {
			throw new JeusRuntimeException(3702, t);
		}

		if (!tx.equals(currTx)) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3626));
		}
		return iter.hasNext();
	}

	public Object next() {
		Transaction currTx = null;
		try {
			currTx = txManager.getTransaction();
		} catch (Throwable t) {
			throw new JeusRuntimeException(3702, t);
		}
		if (!tx.equals(currTx)) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3626));
		}
		lastAccessedObject = iter.next();
		return lastAccessedObject;
	}

	/**
	 * set.modified() runs before iter.remove(), so the set is marked modified even if the backing
	 * iterator rejects the removal; removeRelation then receives the element stored by the latest
	 * next().
	 */
	public void remove() {
		Transaction currTx = null;
		try {
			currTx = txManager.getTransaction();
		} catch (Throwable t) {
			throw new JeusRuntimeException(3702, t);
		}
		if (!tx.equals(currTx)) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(3626));
		}
		set.modified();
		iter.remove();			
		rMan.removeRelation(ejbBean, fieldIdx, (EJBLocalObjectImpl) lastAccessedObject);
	}
}
