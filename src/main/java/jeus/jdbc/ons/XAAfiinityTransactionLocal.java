/*
 * Gives each transaction its own new, initially empty HashSet as its local value.
 */
package jeus.jdbc.ons;

import java.util.HashSet;

import jeus.transaction.TransactionLocal;

public class XAAfiinityTransactionLocal<T> extends TransactionLocal<T> {
    @SuppressWarnings("unchecked")
    public T initialValue() {
        return (T) new HashSet();
    }
}
