/*
 * A per-thread list holder: each thread's first get() creates its own empty ArrayList.
 */
package jeus.transaction;

import java.util.ArrayList;

public class LocalTxList extends ThreadLocal {
	protected Object initialValue() {
        return new ArrayList();
    }
}
