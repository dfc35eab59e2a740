/*
 * Wraps a NIO Selector so that registrations, interest changes and cancellations can be requested
 * from any thread. Requests are queued per channel in an UpdateList, and the selector is woken so
 * the selecting thread applies them between selects. startSelection applies pending changes and
 * then blocks in select. handleSelected then passes each ready key to its attached
 * SelectionEventHandler and applies pending changes again. The Direct and Immediately methods skip
 * the queue and act at once on the calling thread.
 */
package jeus.jms.common.comm;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import jeus.jms.common.logger.JMSLogger;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class SelectionHandler {
    /**
     * Select timeout in milliseconds, so doSelect returns at least once a minute even when no
     * channel is ready.
     */
    private static final long SELECTION_INTERVAL = 60000L;
    /**
     * A selector counts as broken only if its failures reach the threshold within this many
     * milliseconds of its creation.
     */
    private static final long REPLACE_CHECK_INTERVAL = 3000L;
    private static final long REPLACE_THRESHOLD = 10L;
    private java.nio.channels.Selector selector;
    private UpdateList updates;
    /**
     * Counts IOExceptions from select since the last reset; successful selects do not reset it,
     * only reaching the threshold does.
     */
    private int counter;
    private long selectorCreation;
    private JeusLogger logger;

    public SelectionHandler(String name, Selector s) {
        logger = JMSLogger.getLogger(ChannelSelector.class.getName() + "." + name);
        selector = s;
        updates = new UpdateList();
        selectorCreation = System.currentTimeMillis();
    }

    /**
     * Queued changes are applied before blocking so that channels added earlier are already
     * registered. The ready keys stay in selectedKeys until handleSelected is called.
     */
    public void startSelection() throws IOException {
        if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" -- [SelectionHandler/startSelection] ");
        updateSelectSet();
        doSelect();
    }

    /**
     * Registers on the calling thread without queueing and without waking the selector; a failure
     * is logged and reported to the handler through AddEntry.failed.
     */
    public void addSelectItemDirect(SelectableChannel channel, int event,
            SelectionEventHandler attacher) {
        if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" -- [SelectionHandler/addSelectItemDirect] " + channel);
        UpdateEntry entry = new AddEntry(channel, event, attacher);
        entry.update();
    }

    /**
     * Queued under the channel, so it replaces any still-pending entry for the same channel.
     */
    public void addSelectItem(SelectableChannel channel, int event,
            SelectionEventHandler attacher) {
        UpdateEntry entry = new AddEntry(channel, event, attacher);
        addUpdateEntry(channel, entry);
    }

    public void updateSelectItem(SelectableChannel channel, int event,
            SelectionEventHandler attacher) {
        SelectionKey key = channel.keyFor(selector);
        updateSelectItem(key, event, attacher);
    }

    public void updateSelectItem(SelectableChannel channel, int event) {
        SelectionKey key = channel.keyFor(selector);
        updateSelectItem(key, event);
    }

    public void updateSelectItem(SelectionKey key, int event,
            SelectionEventHandler attacher) {
        UpdateEntry entry = new ModifyAttachEntry(key, event, attacher);
        addUpdateEntry(key.channel(), entry);
    }

    public void updateSelectItem(SelectionKey key, int event) {
        UpdateEntry entry = new ModifyEntry(key, event);
        addUpdateEntry(key.channel(), entry);
    }

    /**
     * Applies the interest ops immediately; a failure is only logged by UpdateEntry.update.
     */
    public void updateSelectItemDirect(SelectionKey key, int event) {
        UpdateEntry entry = new ModifyEntry(key, event);
        entry.update();
    }

    public void cancelSelectItem(SelectableChannel channel) {
        SelectionKey key = channel.keyFor(selector);
        if (key == null) return;
        cancelSelectionKey(key);
    }

    public void cancelSelectionKey(SelectionKey key) {
        UpdateEntry entry = new CancelEntry(key);
        addUpdateEntry(key.channel(), entry);
    }

    /**
     * The cancelled key stays in keys() until the next selection deregisters it, so isEmpty may
     * still return false until then.
     */
    public void cancelSelectItemImmediately(SelectableChannel channel) {
        if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" -- [SelectionHandler/cancelSelectItemImmediately] " + channel);
        SelectionKey key = channel.keyFor(selector);
        if (key == null) return;
        key.cancel();
    }

    /**
     * Used after cancellations so the cancelled keys are flushed from the key set without
     * blocking; any exception is ignored.
     */
    private void doSelectNow() {
        if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" -- [SelectionHandler/doSelectNow] ");
        try {
            selector.selectNow();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the number of ready keys, or 0 when an exception is swallowed. For example, if the
     * eleventh counted IOException arrives 2 seconds after the selector was created, the counter
     * resets and the selector is replaced. If it arrives later than 3 seconds, the method only
     * resets the counter and returns 0.
     */
    private int doSelect() throws IOException {
        if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" -- [SelectionHandler/doSelect] start");
        long prev = System.currentTimeMillis();
        try {
            return selector.select(SELECTION_INTERVAL);
        } catch (NullPointerException ex) {
            logger.log(Level.FINE, "NullPointerException occurred during select call", ex);
        } catch (CancelledKeyException ex) {
            logger.log(Level.FINE, "CancelledKeyException occurred during select call", ex);
            // do nothing
        } catch (IOException ex) {
            logger.log(Level.FINE, "IOException occurred during select call", ex);
            // For counts 1 to 10 the exception is rethrown to the caller; the eleventh falls
            // through.
            if (++counter <= REPLACE_THRESHOLD) throw ex;
            // possibly, there is a problem with the selector,
            // (REPLACE_THRESHOLD reached !)
            counter = 0;
            // replaceSelector refreshes selectorCreation, so a new selector that keeps failing can
            // be replaced again at its next threshold.
            if (System.currentTimeMillis() - selectorCreation < REPLACE_CHECK_INTERVAL) {
                // however, this is only an issue if the selector has just been
                // created
                replaceSelector();
            }
        }
        if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" -- [SelectionHandler/doSelect] waited " + (System.currentTimeMillis() - prev) + " msec");
        return 0;
    }

    public void handleSelected() {
        Set selected = selector.selectedKeys();
        if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" -- [SelectionHandler/handleSelected] " + selected.size());
        Iterator it = selected.iterator();
        while (it.hasNext()) {
            SelectionKey selectionKey = (SelectionKey) it.next();
            // The selector never clears selectedKeys itself; a key left in the set would be handed
            // to its handler again on the next pass.
            it.remove();
            handleSelected(selectionKey);
        }
        // pending key changes are applied only after the selected keys have been handled
        updateSelectSet();
    }

    /**
     * The attachment is expected to be the SelectionEventHandler set by AddEntry or
     * ModifyAttachEntry. A CancelledKeyException is logged and ignored so that the remaining keys
     * are still handled.
     */
    private void handleSelected(SelectionKey key) {
        if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" -- [SelectionHandler/handleSelected] " + key.attachment());
        try {
            SelectionEventHandler attacher = (SelectionEventHandler) key.attachment();
            attacher.actionEvent(this, key);
        } catch (CancelledKeyException e) {
            if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" -- [SelectionHandler/handleSelected] already canceled " + key.attachment());
            // do nothing
        }
    }

    /**
     * needUpdate is true only when a CancelEntry ran; the following selectNow completes the
     * deregistration.
     */
    private void updateSelectSet() {
        boolean needUpdate = updates.updateAll();
        if (needUpdate) {
            doSelectNow();
        }
    }

    /**
     * wakeup makes a blocked select return so the selecting thread reaches updateSelectSet;
     * otherwise the change could wait up to SELECTION_INTERVAL.
     */
    private void addUpdateEntry(SelectableChannel channel, UpdateEntry entry) {
        updates.addUpdate(channel, entry);
        // should update before selection
        selector.wakeup();
    }

    /**
     * Moves every valid key to a newly opened selector with the same interest ops and attachment,
     * cancels the old key, and closes the old selector. Invalid keys are dropped.
     */
    private void replaceSelector() throws IOException {
        logger.directLog(" ---- [SelectionHandler/replaceSelector] " + selector);

        Selector replace = Selector.open();

        Iterator it = selector.keys().iterator();
        while (it.hasNext()) {
            SelectionKey selection = (SelectionKey) it.next();

            SelectableChannel channel = selection.channel();

            if (selection.isValid()) {
                channel.register(replace, selection.interestOps(), selection.attachment());

                selection.cancel();
            }
        }

        try {
            selector.close();
        } catch (IOException e) {
            // do nothing
        }

        // The channel-based methods look keys up with keyFor on this field, so after the swap they
        // find the keys registered with the new selector.
        selector = replace;
        selectorCreation = System.currentTimeMillis();
    }

    public void shutdown() {
        try {
            selector.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * Cancelled keys still count until the next selection operation removes them.
     */
    public boolean isEmpty() {
        return selector.keys().isEmpty();
    }

    /**
     * update catches every Throwable so that one bad entry cannot abort updateAll; a failure
     * yields false. A true result asks for a selectNow.
     */
    private abstract class UpdateEntry {
        public boolean update() {
            try {
                return updateEntry();
            } catch (Throwable t) {
                failed(t);
                return false;
            }
        }

        public void failed(Throwable t) {
            logger.log(Level.SEVERE, "failed to update entry " + this, t);
        }

        abstract boolean updateEntry() throws Exception;
    }

    /**
     * The only entry type whose updateEntry returns true, since cancellation needs a selection
     * pass to take effect.
     */
    private class CancelEntry extends UpdateEntry {
        private SelectionKey key;

        private CancelEntry(SelectionKey key) {
            this.key = key;
        }

        public boolean updateEntry() {
            key.cancel();
            return true;
        }

        public String toString() {
            return "REMOVING " + key;
        }
    }

    /**
     * The new handler is attached before the interest ops change, so the next ready event is
     * delivered to it.
     */
    private class ModifyAttachEntry extends ModifyEntry {
        private SelectionEventHandler attacher;

        public ModifyAttachEntry(SelectionKey key, int event,
                SelectionEventHandler attacher) {
            super(key, event);
            this.attacher = attacher;
        }

        public boolean updateEntry() {
            key.attach(attacher);
            key.interestOps(event);
            return false;
        }

        public String toString() {
            return "MODIFYING " + key + " to " + event + ":" + attacher;
        }
    }

    private class ModifyEntry extends UpdateEntry {
        protected int event;
        protected SelectionKey key;

        private ModifyEntry(SelectionKey key, int event) {
            this.key = key;
            this.event = event;
        }

        public boolean updateEntry() {
            key.interestOps(event);
            return false;
        }

        public String toString() {
            return "MODIFYING " + key + " to " + event;
        }
    }

    /**
     * Non-blocking mode must be set first, because registering a blocking channel with a selector
     * throws IllegalBlockingModeException. On failure the handler is also told through
     * channelClosed.
     */
    private class AddEntry extends UpdateEntry {
        private int event;
        private SelectableChannel channel;
        private SelectionEventHandler attacher;

        private AddEntry(SelectableChannel channel, int event,
                SelectionEventHandler attacher) {
            this.event = event;
            this.channel = channel;
            this.attacher = attacher;
        }

        public boolean updateEntry() throws Exception {
            channel.configureBlocking(false);
            channel.register(selector, event, attacher);
            return false;
        }

        public void failed(Throwable t) {
            super.failed(t);
            attacher.channelClosed();
        }

        public String toString() {
            return "ADDING " + channel;
        }
    }

    /**
     * LinkedHashMap keyed by channel holds at most one pending entry per channel, and the last one
     * added wins. A replaced entry keeps its original position, so adding A, adding B and then
     * cancelling A runs cancel A before add B. Both methods synchronize on the list, so queueing
     * threads wait while the entries are being applied.
     */
    private class UpdateList {
        private final Map update = new LinkedHashMap();
        
        private synchronized boolean updateAll() {
            boolean needUpdate = false;
            for (Iterator iter = update.values().iterator(); iter.hasNext();) {
                UpdateEntry entry = (UpdateEntry) iter.next();
                if (logger.isLoggable(JeusLevel.DEV))
                    logger.debug(" -- [SelectionHandler/updateSelectSet] " + entry);
                needUpdate |= entry.update();
            }
            // The map is cleared even if some entries failed, so failed entries are not retried.
            update.clear();
            return needUpdate;
        }

        private synchronized void addUpdate(SelectableChannel channel,
                UpdateEntry entry) {
            update.put(channel, entry);

            if (logger.isLoggable(JeusLevel.DEV))
                logger.debug(" ------ [SelectionHandler/addUpdateEntry] " + entry);
        }

        public synchronized String toString() {
            return update.toString();
        }
    }
}
