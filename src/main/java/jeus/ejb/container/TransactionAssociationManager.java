package jeus.ejb.container;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.transaction.Transaction;

/**
 * Tells the parts of a container that follow the transaction of a call (e.g. extended persistence
 * contexts of stateful beans) the transaction a bean method is about to run in.
 */
public class TransactionAssociationManager {
	/** A part of the container that associates something with a transaction. */
	public interface Association {
		void associate(Transaction tx) throws ContainerException;
	}

	private final List<Association> associations = new CopyOnWriteArrayList<Association>();

	public void addAssociation(Association a) {
		associations.add(a);
	}

	public void removeAssociation(Association a) {
		associations.remove(a);
	}

	public void associateTransaction(Transaction tx) throws ContainerException {
		for (Association a : associations)
			a.associate(tx);
	}
}
