/*
 * A runnable for one selection event, tied to its selector and key, with a delegated flag that
 * controls interest-op masking.
 */
package jeus.jms.common.comm;

import java.nio.channels.SelectionKey;

public interface EventAction extends Runnable {
    public SelectionHandler getSelectionHandler();

    public SelectionKey getSelectionKey();

    public boolean isDelegated();

    public void setDelegated(boolean delegate);
}
