/*
 * Each test builds a running DomainType and an edited one with the domain helper, then calls
 * activate. activate diffs the two trees at the registered observers' queries and passes the diffs
 * to the Observable, whose observers apply them to a third, runtime tree. The observers also
 * record results in a ConfigurationChange rooted at "domain". ManagedServerManager is used through
 * static calls, so the cleanup after each test removes s2 and s3 so their states do not reach the
 * next test.
 */
package jeus.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Map;

import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.ManagedServerState;
import jeus.server.config.util.QueryFactory;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;

import org.junit.After;
import org.junit.Test;

/**
 * The activation of a changed domain configuration: the detector finds where the edited tree
 * differs from the running one at the queries of the registered observers, and the observers apply
 * the changes to the runtime tree and record them, at once or pending.
 */
public class ConfigurationActivationTest {
	private final Observable observable = new Observable();
	/**
	 * This observer wraps ServerAddRemoveHandler and is added only by the tests that need it. It
	 * is removed after every test, whether or not it was added.
	 */
	private final Observer<?> serverObserver = ObserverFactory.getObserver(new ServerAddRemoveHandler());

	@After
	public void removeObserver() {
		observable.remove(serverObserver);
		ManagedServerManager.removeServer("s2");
		ManagedServerManager.removeServer("s3");
	}

	/**
	 * The helper creates each named server at its own query, so passing no names gives an empty
	 * DomainType.
	 */
	private static DomainType domain(String... servers) {
		DomainType domain = new DomainType();
		for (String name : servers) {
			ServerType server = new ServerType();
			server.setName(name);
			Utils.create(domain, QueryFactory.getServer(name), server);
		}
		return domain;
	}

	/**
	 * The root object and root change must be set before notifyObservers, so that observers edit
	 * the runtime tree and file their results under the returned root. The diff starts at the
	 * empty path prefix.
	 */
	private ConfigurationChange activate(DomainType running, DomainType edited, DomainType runtime) {
		ConfigurationChange root = new ConfigurationChange("domain");
		observable.setRootObject(runtime);
		observable.setRootChange(root);
		Map<String, Diff> diffs = ConfigurationChangeDetector.process(running, edited, "", ObserverList.getObserverQueries());
		observable.notifyObservers(diffs);
		return root;
	}

	@Test
	public void addedServerIsActivatedAndARunningServerIsNotRemoved() throws Exception {
		observable.add(serverObserver);
		// s2 is marked RUNNING before activation, so its removal from the configuration is held
		// back rather than applied.
		ManagedServerManager.changeServerState("s2", ManagedServerState.RUNNING);
		DomainType running = domain("s1", "s2");
		DomainType runtime = running.cloneDomainType();

		// The edited tree drops s2 and adds s3. s3 is activated, s2 stays pending, and the root
		// becomes PENDING because one of its children is.
		ConfigurationChange root = activate(running, domain("s1", "s3"), runtime);

		assertNotNull(Utils.read(runtime, QueryFactory.getServer("s3")));
		assertNotNull("a running server stays until it is down", Utils.read(runtime, QueryFactory.getServer("s2")));
		ConfigurationChange servers = root.getChildChange(QueryFactory.getServerList());
		assertEquals(ConfigurationChange.RESULT.ACTIVATED, servers.getChildChange(QueryFactory.getServer("s3")).getResult());
		assertEquals(ConfigurationChange.RESULT.PENDING, servers.getChildChange(QueryFactory.getServer("s2")).getResult());
		assertEquals(ConfigurationChange.RESULT.PENDING, root.getResult());
		// A newly added server is registered with the manager in the SHUTDOWN state.
		assertEquals(ManagedServerState.SHUTDOWN, ManagedServerManager.getServerState("s3"));
	}

	@Test
	public void stoppedServerIsRemovedAndAnUnchangedTreeNotifiesNobody() throws Exception {
		observable.add(serverObserver);
		DomainType running = domain("s1", "s2");
		DomainType runtime = running.cloneDomainType();

		ConfigurationChange root = activate(running, domain("s1"), runtime);
		assertNull(Utils.read(runtime, QueryFactory.getServer("s2")));
		assertEquals(ConfigurationChange.RESULT.ACTIVATED, root.getResult());

		// The runtime tree is diffed against its own clone, so no differences are found and no
		// child change is recorded.
		root = activate(runtime, runtime.cloneDomainType(), runtime);
		assertEquals(0, root.getChildChanges().size());
	}

	@Test
	public void failingObserverLeavesItsChangePending() throws Exception {
		// This observer watches "description" and always throws. The test shows the exception does
		// not escape activate and the change is recorded as PENDING.
		Observer<Object> failing = new Observer<Object>() {
			public String getQuery() {
				return "description";
			}

			public void update(Observable o, Object oldValue, Object newValue) {
				throw new IllegalStateException("cannot apply");
			}
		};
		observable.add(failing);
		try {
			DomainType running = domain("s1");
			DomainType edited = running.cloneDomainType();
			edited.setDescription("changed");
			ConfigurationChange root = activate(running, edited, running.cloneDomainType());
			assertEquals(ConfigurationChange.RESULT.PENDING, root.getChildChange("description").getResult());
		} finally {
			observable.remove(failing);
		}
	}
}
