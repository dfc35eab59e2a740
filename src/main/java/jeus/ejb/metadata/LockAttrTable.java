package jeus.ejb.metadata;

/**
 * The concurrency locks of a singleton bean's methods; a write lock without time limit by default.
 */
public class LockAttrTable extends MethodAttributeTable<LockAttr> {
	public LockAttrTable() {
		super(LockAttr.DEFAULT);
	}
}
