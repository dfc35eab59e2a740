/*
 * AbstractBlock holds the records of one storage block as a node list. It forwards header fields
 * to its BlockHeader and builds the tail image from its BlockTail. It links to neighbouring blocks
 * through prev/next pointers that are read and written only under the parent's monitor. Listeners
 * registered on the block are each notified once through overwritten() or appended() and then
 * dropped, and a one-shot completion task runs on completed(). Merge, clip and swap move records,
 * links, allocation and listeners between adjacent blocks. Subclasses supply duplicate() so that
 * clip can create a neighbour of their own kind.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * AbstractBlock implements the head/tail related features of the leaf node
 * -- Block -- structure
 *
 */
abstract class AbstractBlock extends NodeList implements NodeAccess {
	/**
	 * Monitor used by every link operation; swap hands it to the replacement block.
	 */
	NodeParent parent;
	
	BlockHeader header;
	BlockTail tail;
	
	/**
	 * When set, serializedTail writes the tail against the following FileBlock and then resets the
	 * flag.
	 */
	boolean clipped;
	
	private NodeAccess prev;
	private NodeAccess next;
	
	/**
	 * Created lazily on first add, so null and empty both mean no listeners.
	 */
	private List registered;
	private Runnable completion;
	
	public AbstractBlock(NodeParent parent, BlockHeader header) {
		this.parent = parent;
		this.header = header;
		tail = new BlockTail();
	}
	
	synchronized int registered() {
		return registered == null ? 0 : registered.size();
	}
	
	synchronized void addListener(BlockEventListener listener) {
		if (registered == null)
			registered = new ArrayList();
		
		registered.add(listener);
	}
	
	synchronized void addListeners(Collection listeners) {
		if (listeners == null || listeners.isEmpty())
			return;
		
		if (registered == null)
			registered = new ArrayList();
		
		registered.addAll(listeners);
	}
	
	synchronized void completion(Runnable completion) {
		this.completion = completion;
	}
	
	synchronized Collection getListeners() {
		// Returns the live list rather than a copy; the merges pass it straight into another
		// block's addListeners.
		return registered == null ? Collections.EMPTY_LIST : registered;
	}
	
	synchronized void overwritten() {
		if (registered == null || registered.isEmpty())
			return;
		
		// Each listener is notified and then removed, so it fires at most once; a listener that
		// throws leaves itself and the later ones registered.
		Iterator iterator = registered.iterator();
		while (iterator.hasNext()) {
			BlockEventListener listener = (BlockEventListener)iterator.next();
			listener.overwritten();
			
			iterator.remove();
		}
	}
	
	synchronized void appended() {
		if (registered == null || registered.isEmpty())
			return;
		
		Iterator iterator = registered.iterator();
		while (iterator.hasNext()) {
			BlockEventListener listener = (BlockEventListener)iterator.next();
			listener.appended();
			
			iterator.remove();
		}
	}
	
	synchronized void completed() {
		if (completion != null)
			completion.run();
		
		// Cleared after running, so a completion task runs at most once.
		completion = null;
	}
	
	/**
	 * block header
	 */
	BlockHeader getHeader() { return header; }
	BlockTail getTail() { return tail; }
	
	void stamp(long stamp) {
		header.stamp(stamp);
		tail.stamp(stamp);
	}
	
	ByteBuffer serializedHeader() throws IOException {
		return header.serialize();
	}
	
	/**
	 * block tail
	 */
	ByteBuffer serializedTail() throws IOException {
		// 32 bytes of block header precede the payload
		int height = allocated() - (32 + payload());
		// Height is the space left after the header and payload: allocated 4096 with payload 1000
		// gives 4096 - 1032 = 3064.
		try {
			return clipped ? tail.serialize(height, (FileBlock)next()) : tail.serialize(height);
		} catch (IllegalArgumentException e) {
			System.out.println(" ---- [AbstractBlock/serializedTail] failed "+dump());
			throw e;
		} finally {			
			// The flag is reset even when serialization throws.
			clipped = false;
		}
	}
	
	/**
	 * block header player
	 */
	int status() {
		return header.status();
	}
	
	long position() {
		return header.position();
	}
	
	void position(long position) {
		header.position(position);
	}
	
	int payload() {
		return header.payload();
	}
	
	void payload(int payload) {
		header.payload(payload);
	}
	
	void increasePayload(int increase) {
		header.increasePayload(increase);
	}
	
	void decreasePayload(int decrease) {
		header.decreasePayload(decrease);
	}
	
	void calculateAllocation() {
		header.calculateAllocation();
	}
	
	int allocated() {
		return header.allocated();
	}
	
	void allocated(int allocated) {
		header.allocated(allocated);
	}
	
	long sequence() {
		return header.sequence();
	}
	
	void sequence(long sequence) {
		header.sequence(sequence);
	}
	
	long stamp() {
		return header.stamp();
	}
	
	/**
	 * child, sibling relationship
	 */
	synchronized void addFirst(Record child) {
		// Payload grows by the record's stored length before linking, which keeps the header
		// payload in step with the list.
		increasePayload(child.getFileStorableLength());
		child.setParent(this);
		
		super.addFirst(child);
	}
	
	synchronized void addLast(Record child) {
		increasePayload(child.getFileStorableLength());
		child.setParent(this);
		
		super.addLast(child);
	}
	
	synchronized void addFirst(AbstractBlock block) {
		// Walking the source backwards and prepending each record keeps the original order at the
		// front; only entity or active-relation records are carried over.
		Iterator iterator = block.inverseIterator();
		while (iterator.hasNext()) {
			Record child = (Record)iterator.next();
			
			if (child.isEntity() || child.isActiveRelation()) {
				addFirst(child);
			}
		}
	}
	
	synchronized void addLast(AbstractBlock block) {
		Iterator iterator = block.iterator();
		while (iterator.hasNext()) {
			Record child = (Record)iterator.next();
			
			if (child.isEntity() || child.isActiveRelation()) {
				addLast(child);
			}
		}
	}
	
	synchronized void mergeNodes(AbstractBlock block) {
		// A sequence of 0 or a higher sequence puts the other block's records first: this at 7 and
		// block at 5 prepends block's records.
		if (header.sequence() == 0L || header.sequence() > block.sequence()) {
			addFirst(block);
		}
		else {
			addLast(block);
		}
	}
	
	/**
	 * Expects next to be this.next(). The position is unchanged because next lies after this
	 * block, while allocation and stamp are absorbed: 4096 + 2048 gives 6144.
	 */
	void nextMerge(AbstractBlock next) {
		mergeNodes(next);
		
		synchronized (parent) {
			this.next = this.next.next();
			if (this.next != null) {
				this.next.prev(this);
			}
			
			next.next = null;
			next.prev = null;
			
			header.stamp(next.stamp());
			
			header.allocated(allocated() + next.allocated());
		}
		
		addListeners(next.getListeners());
	}
	
	/**
	 * Expects prev to be this.prev(); this block takes prev's start position because prev lies
	 * before it.
	 */
	void prevMerge(AbstractBlock prev) {
		mergeNodes(prev);
		
		synchronized (parent) {
			this.prev = this.prev.prev();
			if (this.prev != null) {
				this.prev.next(this);
			}
			
			prev.next = null;
			prev.prev = null;
			
			header.position(prev.position());
			
			header.allocated(allocated() + prev.allocated());
		}
		
		addListeners(prev.getListeners());
	}
	
	/**
	 * Splits the allocation: this keeps allocated bytes and a REMOVED neighbour covers the rest.
	 * Position 0x1000 with 8192 allocated and clip(4096) leaves 4096 here and adds 4096 at 0x2000.
	 */
	AbstractBlock clip(int allocated) {
		AbstractBlock next;
		synchronized (parent) {
			long position = header.position() + allocated;
			int clipped = header.allocated() - allocated;
			header.allocated(allocated);
			
			BlockHeader header = new BlockHeader(Block.STATE_REMOVED, clipped, position);
			header.sequence(this.header.sequence());
			header.stamp(this.header.stamp());
			
			next = duplicate(header);
			insertNext(next);
		}
		
		return next;
	}
	
	/**
	 * Puts block in this block's place in the chain and gives it this block's records, parent,
	 * clipped flag, completion and listeners; this block's own links are left as they were. Both
	 * neighbours must be non-null.
	 */
	void swap(AbstractBlock block) {
		block.mergeNodes(this);
		
		synchronized (parent) {
			NodeAccess prev = this.prev;
			NodeAccess next = this.next;
			
			block.parent = parent;
			
			prev.next(block);
			next.prev(block);
			
			block.next(next);
			block.prev(prev);
		}
		
		block.clipped = clipped;
		block.completion = completion;
		
		block.addListeners(registered);
	}
	
	abstract AbstractBlock duplicate(BlockHeader header);
	
	/**
	 * linked node
	 */
	public void insertPrev(NodeAccess that) {
		// With no previous node, that.prev is left untouched and only the two-way link with this
		// is made.
		synchronized (parent) {
			that.next(this);
			if (prev != null) {
				prev.next(that);
				
				that.prev(prev);
			}
			
			prev = that;
		}
	}
	
	public void insertNext(NodeAccess that) {
		synchronized (parent) {
			that.prev(this);
			if (next != null) {
				next.prev(that);
				
				that.next(next);
			}
			
			next = that;
		}
	}
	
	public void remove() {
		// Needs both neighbours non-null and leaves this block's own pointers in place.
		synchronized (parent) {	prev.next(next); next.prev(prev); }
	}
	
	public NodeAccess next(NodeAccess node) { synchronized (parent) { return next = node; } }
	public NodeAccess prev(NodeAccess node) { synchronized (parent) { return prev = node; } }
	
	public NodeAccess next() { synchronized (parent) { return next; } }
	public NodeAccess prev() { synchronized (parent) { return prev; } }
	
	/**
	 * Drops listeners and completion without notifying them.
	 */
	public synchronized void clear() {
		super.clear();
		registered = null;
		completion = null;
	}
	
	synchronized void dump(PrintStream out) {
		out.println(super.dump()+"::"+(registered == null ? "[]" : registered.toString()));
	}
	
	synchronized String dump() {
		return super.dump()+"::"+(registered == null ? "[]" : registered.toString());
	}
}
