/*
 * Checks that destroying a DB-persisted authorization repository configured with updateOption 1
 * stops its periodic reload. The test creates and destroys the repository, adds a policy straight
 * to its in-memory container, pauses, and requires the policy's context id to still be the only
 * one there. Security is installed from the shipped configuration before each test and uninstalled
 * after.
 */
package jeus.security.impl.aznrep;

import static org.junit.Assert.assertEquals;

import jeus.security.SecurityTestSupport;
import jeus.security.base.Policy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBPersistedDistributedMemoryAuthorizationRepositoryServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        SecurityTestSupport.install(dir.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        SecurityTestSupport.uninstall();
    }

    /** With updateOption 1 the periodic reload ends with the service. */
    @Test
    public void destroyEndsThePeriodicReload() throws Exception {
        DBPersistedDistributedMemoryAuthorizationRepositoryService repository = new DBPersistedDistributedMemoryAuthorizationRepositoryService();
        // Every connection property is set to the same value x.
        for (String name : new String[]{"vendor", "driver", "url", "username", "password"})
            repository.setProperty(name, "x");
        repository.setProperty("updateOption", "1");
        repository.setProperty("interval", "10");
        repository.create();
        // destroy() follows create() at once; any reload it scheduled has to end here.
        repository.destroy();

        Policy policy = new Policy();
        // Passing true creates the app1 resource policy, so the policy has a context id to list.
        policy.getResourcePolicy("app1", true);
        repository.policyContainer.addPolicy(policy);
        Thread.sleep(300);
        // After 300 ms the container must hold exactly the context id app1.
        assertEquals("[app1]", repository.policyContainer.getContextIds().toString());
    }
}
