/*
 * Runs an ActionHandler for one selection event (read or write) and adjusts the key's interest set
 * around that run. The EventAction made by createEventAction starts as delegated. Its run calls
 * actionStarted, then handler.run, then actionFinished. For a delegated action, actionStarted
 * clears this event from the interest ops so the selector stops reporting it while the handler
 * runs. actionFinished either sets the event again or, for a completed write, cancels the key.
 * Subclasses supply the channel and the actionEvent dispatch.
 */
package jeus.jms.common.comm;

import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;

public abstract class ChannelEventHandler implements SelectionEventHandler {
    protected final int event;

    protected final ActionHandler handler;

    public ChannelEventHandler(ActionHandler handler, int event) {
        this.handler = handler;
        this.event = event;
    }

    public int getInterestedEvent() {
        return event;
    }

    /**
     * Non-delegated actions leave the interest ops untouched; only delegated ones are masked and
     * restored.
     */
    public void actionStarted(EventAction action) {
        if (!action.isDelegated())
            return;

        delegatedActionStarted(action);
    }

    public void actionFinished(EventAction action) {
        if (!action.isDelegated())
            return;

        delegatedActionFinished(action);
    }

    public void validateSelectionKey(SelectionKey key) throws CancelledKeyException {
        if (key == null || !key.isValid()) {
            throw new CancelledKeyException();
        }
    }

    private void delegatedActionStarted(EventAction action) {
        unsetSelectionEvent(action);
    }

    private void delegatedActionFinished(EventAction action) {
        SelectionKey key = action.getSelectionKey();
        SelectionHandler selector = action.getSelectionHandler();

        // With nothing left to write, keeping OP_WRITE would make the selector wake up again and
        // again. So the whole key is cancelled instead of the bit being set again.
        if (event == SelectionKey.OP_WRITE && handler.isCompleted()) {
            // 모든 data를 다 쓴경우
            selector.cancelSelectionKey(key);
        } else {
            setSelectionEvent(action);
        }
    }

    private void setSelectionEvent(EventAction action) {
        SelectionKey key = action.getSelectionKey();
        SelectionHandler selector = action.getSelectionHandler();

        // Example: interest ops OP_READ|OP_WRITE = 5 and event OP_WRITE = 4 gives 5 | 4 = 5 here,
        // while unsetSelectionEvent gives 5 & ~4 = 1. Only this handler's bit changes.
        if (action.isDelegated()) {
            selector.updateSelectItem(key, key.interestOps() | event);
        } else {
            selector.updateSelectItemDirect(key, key.interestOps() | event);
        }
    }

    private void unsetSelectionEvent(EventAction action) {
        SelectionKey key = action.getSelectionKey();
        SelectionHandler selector = action.getSelectionHandler();

        if (action.isDelegated()) {
            selector.updateSelectItem(key, key.interestOps() & ~event);
        } else {
            selector.updateSelectItemDirect(key, key.interestOps() & ~event);
        }
    }
    
    @Override
    public String toString() {
        return new StringBuffer().append("EVENT-HANDLER for ").append(this.handler).toString();
    }
    
    public EventAction createEventAction(final SelectionHandler selector, final SelectionKey key) {
        return new EventAction() {
            // Starts true, so an action run through run() is masked and restored unless a caller
            // sets it to false first.
            private boolean delegated = true;

            public void run() {
                ChannelEventHandler.this.actionStarted(this);
                // The finally block restores or cancels the interest even when handler.run throws;
                // otherwise the event bit would stay cleared and the channel would not be selected
                // for this event again.
                try {
                    ChannelEventHandler.this.handler.run();
                } finally {
                    ChannelEventHandler.this.actionFinished(this);
                }
            }

            public SelectionHandler getSelectionHandler() {
                return selector;
            }

            public SelectionKey getSelectionKey() {
                return key;
            }

            public boolean isDelegated() {
                return delegated;
            }

            public void setDelegated(boolean delegate) {
                this.delegated = delegate;
            }
        };
    }
}
