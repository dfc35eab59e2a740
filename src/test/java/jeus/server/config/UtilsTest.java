/*
 * Covers three things on fresh DomainType trees. First, Utils' create, read, update and delete
 * along QueryFactory paths, which use [key=value] or [value] selectors for list entries and dotted
 * suffixes for properties. Second, value comparison with Utils.equals and per-field change records
 * from ConfigurationChangeDetector.trackingChanges. Third, EmptyElementCleaner's removal of
 * wrappers that edits have emptied.
 */
package jeus.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Map;

import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.EmptyElementCleaner;
import jeus.server.config.util.QueryFactory;
import jeus.xml.binding.jeusDD.AllTargetType;
import jeus.xml.binding.jeusDD.ApplicationTargetsType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ListenersType;

import org.junit.Test;

/**
 * The queries that address the elements of a configuration tree, the comparison of trees, and the
 * cleaning of what edits leave behind.
 */
public class UtilsTest {

	@Test
	public void queriesCreateReadAndDeleteElementsAndListEntries() {
		DomainType domain = new DomainType();
		ListenerType listener = new ListenerType();
		listener.setName("base");
		listener.setListenPort(9736);
		// Creating a listener under server s1 also creates s1 itself, as the read of its name just
		// below shows.
		Utils.create(domain, QueryFactory.getListenerList("s1") + "[name=base]", listener);

		assertEquals("s1", Utils.read(domain, QueryFactory.getServer("s1") + ".name"));
		assertEquals(9736, Utils.read(domain, QueryFactory.getListenerList("s1") + "[name=base].listenPort"));
		// Reading an absent server or list entry returns null rather than throwing.
		assertNull(Utils.read(domain, QueryFactory.getServer("s2")));
		assertNull(Utils.read(domain, QueryFactory.getListenerList("s1") + "[name=other]"));

		// a list of plain values: the entry is the value itself, dots and all
		Utils.create(domain, QueryFactory.getApplicationRepositories() + "[/apps/repo.d]", "/apps/repo.d");
		assertEquals("/apps/repo.d", Utils.read(domain, QueryFactory.getApplicationRepositories() + "[/apps/repo.d]"));

		Utils.update(domain, "description", "d");
		assertEquals("d", domain.getDescription());
		Utils.delete(domain, QueryFactory.getListenerList("s1") + "[name=base]");
		// Deleting the only listener leaves an empty listeners wrapper behind, not null.
		assertTrue(((ListenersType) Utils.read(domain, QueryFactory.getListeners("s1"))).getListener().isEmpty());
		Utils.delete(domain, "description");
		assertNull(domain.getDescription());
	}

	@Test
	public void treesAreComparedByValueAndChangesTracked() throws Exception {
		ListenerType a = new ListenerType();
		a.setName("base");
		ListenerType b = new ListenerType();
		b.setName("base");
		assertTrue(Utils.equals(a, b));
		// Utils.equals treats an empty list as equal to null.
		assertTrue("an empty list is no list", Utils.equals(new ArrayList<Object>(), null));
		b.setListenPort(9999);
		assertFalse(Utils.equals(a, b));

		// Only the listed fields are compared. name is "base" in both, so it has no entry, while
		// listenPort differs and its Modify carries the new value 9999. The Modify.THIS entry
		// marks the object as a whole as changed.
		Map<String, Modify> changes = ConfigurationChangeDetector.trackingChanges(a, b, new String[] { "name", "listenPort", "listenAddress" });
		assertEquals(9999, changes.get("listenPort").getNewValue());
		assertNull(changes.get("name"));
		assertNotNull(changes.get(Modify.THIS));
		// A null old object yields an Add under Modify.THIS and a null new object yields a Delete.
		// The field list may be null in both cases.
		assertTrue(ConfigurationChangeDetector.trackingChanges(null, b, null).get(Modify.THIS) instanceof Add);
		assertTrue(ConfigurationChangeDetector.trackingChanges(a, null, null).get(Modify.THIS) instanceof Delete);
	}

	@Test
	public void cleanerDropsEmptiedWrappersButKeepsMarkers() {
		DomainType domain = new DomainType();
		// Creating and then deleting the listener leaves the emptied wrapper in place for the
		// cleaner to find.
		Utils.create(domain, QueryFactory.getListenerList("s1") + "[name=base]", new ListenerType());
		Utils.delete(domain, QueryFactory.getListenerList("s1") + "[name=base]");
		DeployedApplicationType application = new DeployedApplicationType();
		application.setId("app");
		ApplicationTargetsType targets = new ApplicationTargetsType();
		// The AllTargetType has no content of its own, but it must survive cleaning as a marker.
		targets.setAllTarget(new AllTargetType());
		application.setTargets(targets);
		Utils.create(domain, QueryFactory.getDeployedApplication("app"), application);

		// Cleaning starts at the empty path, so the whole domain tree is walked.
		new EmptyElementCleaner().clean(domain, "");

		assertNull(Utils.read(domain, QueryFactory.getListeners("s1")));
		assertNotNull(Utils.read(domain, QueryFactory.getDeployedApplication("app") + ".targets.allTarget"));
	}
}
