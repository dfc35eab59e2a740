/*
 * Callbacks through which InstantPool creates elements, disposes of rejected or removed ones, and
 * brackets clearing.
 */
package jeus.transaction.comm;

public interface InstantRecyclerControlable {
	public Object createPoolElement();

	public void handleIncomingObjectAtCleared(Object obj);

	public Object beforeShrink();

	public void afterShrink(Object state);

	public void beforeRemove(Object element);

	public Exception throwException(Exception ex);
}
