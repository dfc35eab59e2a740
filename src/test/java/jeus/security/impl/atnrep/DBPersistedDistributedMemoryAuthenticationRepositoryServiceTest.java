/*
 * Checks that destroying a DB-persisted authentication repository configured for repeated reloads
 * stops the reloads. setUp installs security from the shipped configuration and registers a fresh
 * domain. The test creates and destroys the repository on an in-memory H2 database, then adds a
 * subject straight to its in-memory container. After a pause, that subject must still be the only
 * name in the container. tearDown removes the domain before uninstalling, in reverse order of
 * setup.
 */
package jeus.security.impl.atnrep;

import static org.junit.Assert.assertEquals;

import jeus.security.SecurityTestSupport;
import jeus.security.base.Domain;
import jeus.security.base.Subject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBPersistedDistributedMemoryAuthenticationRepositoryServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Domain domain;

    @Before
    public void setUp() throws Exception {
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        SecurityTestSupport.install(dir.getRoot());
        domain = new Domain("DB_SUBJECT_DOMAIN");
        Domain.addDomain(domain);
    }

    @After
    public void tearDown() throws Exception {
        Domain.removeDomain(domain);
        SecurityTestSupport.uninstall();
    }

    /** With updateOption "repeated" the periodic reload ends with the service. */
    @Test
    public void destroyEndsThePeriodicReload() throws Exception {
        DBPersistedDistributedAuthenticationRepositoryService repository = new DBPersistedDistributedAuthenticationRepositoryService();
        // The service joins the registered domain before it is configured and created.
        domain.addService(repository);
        repository.setProperty("vendor", "h2");
        repository.setProperty("driver", "org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the named H2 in-memory database alive after its last connection
        // closes.
        repository.setProperty("url", "jdbc:h2:mem:reload;DB_CLOSE_DELAY=-1");
        repository.setProperty("username", "sa");
        repository.setProperty("password", "pw");
        repository.setProperty("updateOption", "repeated");
        repository.setProperty("interval", "10");
        repository.create();
        // destroy() follows create() at once, so any reload started by create has to end here.
        repository.destroy();

        repository.subjectContainer.addSubject(Subject.makeSubject("DB_SUBJECT_DOMAIN", "alice", "pw"));
        // The 300 ms pause spans many intervals of 10, whatever their unit, giving a surviving
        // reload time to act.
        Thread.sleep(300);
        // The list's string form must be exactly "[alice]": the subject added after destroy is
        // still the only one.
        assertEquals("[alice]", repository.subjectContainer.getSubjectNames().toString());
    }
}
