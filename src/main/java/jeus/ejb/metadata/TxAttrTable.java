package jeus.ejb.metadata;

import javax.ejb.TransactionAttributeType;

/**
 * The container-managed transaction attributes of a bean's methods; REQUIRED by default.
 */
public class TxAttrTable extends MethodAttributeTable<TransactionAttributeType> {
	public TxAttrTable() {
		super(TransactionAttributeType.REQUIRED);
	}
}
