package jeus.sessionmanager.distributed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * Each engine gets its backup in its preferred group, else outside its own replication group, on
 * another machine first and then the least used.
 */
public class BackupSelectorTest {

	@Test
	public void backupsGoToThePreferredGroupOnAnotherMachine() {
		BackupSelector selector = new BackupSelector();
		selector.makeupBackupTable(Arrays.asList(
				new ManagerInfo("a", "box0", "headquarters", "crosstown"),
				new ManagerInfo("b", "box0", "headquarters", "crosstown"),
				new ManagerInfo("x", "box0", "crosstown", "headquarters"),
				new ManagerInfo("y", "box2", "crosstown", "headquarters")));
		assertEquals("y", selector.getBackupEngine("a"));
		// another machine outweighs the count
		assertEquals("y", selector.getBackupEngine("b"));
		// on the same machine the least used wins
		assertEquals("a", selector.getBackupEngine("x"));
		assertEquals("b", selector.getBackupEngine("y"));
		assertNull(selector.getBackupEngine("unknown"));
	}

	@Test
	public void withoutAPreferredGroupTheOwnGroupIsAvoided() {
		BackupSelector selector = new BackupSelector();
		selector.makeupBackupTable(Arrays.asList(
				new ManagerInfo("a", "box0", "headquarters", null),
				new ManagerInfo("b", "box2", "headquarters", null),
				new ManagerInfo("x", "box0", "crosstown", null)));
		assertEquals("x", selector.getBackupEngine("a"));
		assertEquals("x", selector.getBackupEngine("b"));
		assertEquals("b", selector.getBackupEngine("x"));
	}
}
