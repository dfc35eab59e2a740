package jeus.sessionmanager.distributed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The ring strategy backs each server up by the next one in sorted order, the last by the first.
 */
public class DynamicBackupSelectorTest {

	@Test
	public void theRingIsRebuiltWhenAServerComesBack() {
		DynamicBackupSelector selector = new DynamicBackupSelector();
		selector.makeBackupTable(DynamicBackupSelector.STRATEGY_ROUND, Arrays.asList("a", "b"));
		assertEquals("b", selector.getBackupServer("a"));

		selector.makeBackupTable(DynamicBackupSelector.STRATEGY_ROUND, Collections.singletonList("a"));
		assertNull(selector.getBackupServer("a"));

		selector.makeBackupTable(DynamicBackupSelector.STRATEGY_ROUND, Arrays.asList("a", "b"));
		assertEquals("b", selector.getBackupServer("a"));
		assertEquals("a", selector.getBackupServer("b"));
	}
}
