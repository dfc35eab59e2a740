package jeus.ejb.container3;

/**
 * Transaction demarcation of singleton session beans: as for stateless beans, except that a
 * system exception does not discard the one instance.
 */
public class SingletonTxInterceptor extends StatelessTxInterceptor {
	public SingletonTxInterceptor(BaseBeanContainer container) {
		super(container);
	}

	@Override
	protected void discardObject(TxContext txContext) {
	}
}
