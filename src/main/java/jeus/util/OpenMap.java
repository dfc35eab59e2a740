package jeus.util;

import java.util.HashMap;

/**
 * An unsynchronized hash map; its users lock around it.
 */
public class OpenMap extends HashMap {
	public OpenMap() {
		super();
	}
}
