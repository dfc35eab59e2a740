/*
 * Declares the contract for monitors that report troubles as two untyped Lists.
 */
package jeus.management.j2ee.tmonitor;

import java.util.List;

public interface ITroubleMonitor {
	List getTroubles();
	List getOwnTroubles();
}
