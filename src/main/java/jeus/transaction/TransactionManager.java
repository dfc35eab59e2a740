package jeus.transaction;

import jeus.transaction.logging.XAResourceFactory;

/**
 * TransactionManager interface has extended javax.transaction.TransactionManager to
 * add methods that are not part of JTA specifications.
 *
 */
public interface TransactionManager extends javax.transaction.TransactionManager {
    /**
     * Registers an XA resource factory.
     *
     * @param className   className
     * @param xaResource  factory creating XA resources
     * @exception TMException when the registration fails
     */
   public void registerResource(String className, XAResourceFactory xaResource) throws TMException;
}
