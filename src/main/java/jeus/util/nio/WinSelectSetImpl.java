/*
 * Keeps a map from native file descriptor number to SelectItem alongside the superclass
 * registration, so that the fd lists filled by the native select call can be turned back into
 * items. doProperSelect passes the three fd arrays to doSelect2, then sets revents bit 1, 2 or
 * 0x80 on each item found in the read, write or except list. It returns how many listed fds
 * matched a registered item. Each add and remove overload updates the superclass first and then
 * the map, under the same lock, so both stay in step.
 */
package jeus.util.nio;

import java.util.HashMap;

public class WinSelectSetImpl extends SelectSetPollImpl {
	/**
	 * Each fd array is one slot longer than this limit, because slot 0 holds the ready count and
	 * the fds follow in slots 1 to 1024.
	 */
	private final static int MAX_SELECTABLE_FDS = 1024;

	private final int[] readFds = new int[MAX_SELECTABLE_FDS+1];
	private final int[] writeFds = new int[MAX_SELECTABLE_FDS+1];
	private final int[] exceptFds = new int[MAX_SELECTABLE_FDS+1];

	/**
	 * Keyed by the Integer fd. If two items share an fd, the later put replaces the earlier one,
	 * and removing either of them drops the mapping.
	 */
	private HashMap fdSelMap = new HashMap();

	private native int doSelect2(int nfds, int[] rfds, int[] wfds, 
		int[] efds, long timeout);

	public WinSelectSetImpl(){
		super();
	}

	public WinSelectSetImpl(boolean has_intrfd){
		super(has_intrfd);
	}

	synchronized void add(SelectItem sel){
		super.add(sel);
		fdSelMap.put(new Integer(sel.getFD().fd), sel);
	}
    synchronized void add(SelectItem selarr[]) {
        super.add(selarr);
		for (int i = 0; i < selarr.length; i++) {
			fdSelMap.put(new Integer(selarr[i].getFD().fd), selarr[i]);
		}
    }
    synchronized void remove(SelectItem selarr[]) {
        super.remove(selarr);
		for (int i = 0; i < selarr.length; i++) {
			fdSelMap.remove(new Integer(selarr[i].getFD().fd));
		}
    }
    synchronized void remove(int index) {
		// The item is read before super.remove because afterwards the index no longer points to
		// it, and its fd is needed to clear the map.
		SelectItem sel = (SelectItem)vec.elementAt(index);
        super.remove(index);
		fdSelMap.remove(new Integer(sel.getFD().fd));
    }
	synchronized void remove(SelectItem sel){
		super.remove(sel);
		fdSelMap.remove(new Integer(sel.getFD().fd));
	}

    // each fd array holds the ready count at index 0, followed by the ready fds
    int doProperSelect(int timeout){
		int fdCount=-1;
		int totalSelected=0;
		int fake=0;

		if (itemarr == null)
			return 0;
		// The count passed to the native call is capped; for example, 1500 registered items still
		// pass 1024.
		fdCount = Math.min(MAX_SELECTABLE_FDS, itemarr.length);
		doSelect2(fdCount, readFds, writeFds, exceptFds, timeout);
		
		if(readFds!=null && readFds.length>0) {
			// fake counts listed fds that have no registered item. In the read pass it starts at
			// the 0 set above.
			for(int i=1;i<=readFds[0];i++){
				SelectItem sel = (SelectItem)fdSelMap.get(new Integer(readFds[i]));
				if (sel != null) sel.revents |= 1;
				else fake++;
			}
			// Unmatched fds are left out of the total; for example, readFds[0] = 3 with one
			// unknown fd adds 2.
			totalSelected += readFds[0]-fake;
		}
		if(writeFds!=null && writeFds.length>0) {
			// Reset so that read-list misses are not subtracted from the write count as well.
			fake = 0;
			for(int i=1;i<=writeFds[0];i++) {
				SelectItem sel = (SelectItem)fdSelMap.get(new Integer(writeFds[i]));
				if (sel != null) sel.revents |= 2;
				else fake++;
			}
			totalSelected += writeFds[0]-fake;
		}
		if(exceptFds!=null && exceptFds.length>0) {
			fake = 0;
			for(int i=1;i<=exceptFds[0];i++) {
				SelectItem sel = (SelectItem)fdSelMap.get(new Integer(exceptFds[i]));
				if (sel != null) sel.revents |= 0x80;
				else fake++;
			}
			totalSelected += exceptFds[0]-fake;
		}
		
		return totalSelected;
    }
}
