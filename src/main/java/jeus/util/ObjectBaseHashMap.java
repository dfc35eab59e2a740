package jeus.util;

import java.util.IdentityHashMap;

/**
 * A map whose keys are told apart by identity, not by equals (connection handles, whose equals a
 * proxy may answer).
 */
public class ObjectBaseHashMap extends IdentityHashMap {
	public ObjectBaseHashMap() {
		super();
	}
}
