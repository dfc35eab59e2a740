/*
 * Checks that removing a policy through a DB realm repository sends a message to the other nodes
 * even when this node holds no such policy in memory. A recording NetworkService and a
 * DBPolicyQuery whose removals do nothing are added to a fresh, current domain. The plain and
 * custom realm repositories each remove by context id and then by Policy object. The recorded
 * opcodes must follow that call order.
 */
package jeus.security.impl.aznrep;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import jeus.security.SecurityTestSupport;
import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.DBPolicyQuery;
import jeus.security.spi.NetworkService;
import jeus.security.util.PolicyContainer;
import jeus.security.util.PolicyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBRealmAuthorizationRepositoryServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Records what is sent to the other nodes. */
    static class Network extends NetworkService {
        /**
         * Opcodes of broadcast messages, in send order.
         */
        final List<Byte> sent = new ArrayList<Byte>();
        protected void doCreate() {
        }
        protected void doDestroy() {
        }
        /**
         * No remote environments are reported.
         */
        protected Environment[] doGetRemoteEnvironments() {
            return new Environment[0];
        }
        /**
         * Records the opcode and returns null, which is all the removal path gets back here.
         */
        protected Object doSendMessage(NetworkMessage message, boolean broadcast, Environment targetEnv) {
            sent.add(message.getOpcode());
            return null;
        }
        /**
         * Messages to a named node are not recorded, so the assertions see only the other send
         * method.
         */
        protected Object doSendMessage(NetworkMessage message, String targetNode) {
            return null;
        }
    }

    private final Network network = new Network();
    /**
     * Both removal methods do nothing, so the repository's database step reaches no database.
     */
    private final DBPolicyQuery database = new DBPolicyQuery("DB_POLICY_DOMAIN") {
        public void queryRemovePolicy(String contextId) {
        }
        public void queryRemovePolicy(Policy policy) {
        }
    };
    private Domain domain;

    @Before
    public void setUp() throws Exception {
        SecurityTestSupport.copyShippedConfiguration(dir.getRoot());
        SecurityTestSupport.install(dir.getRoot());
        // Logs in the code subject before the domain is built and set up.
        SecurityCommonService.loginCodeSubject();
        domain = new Domain("DB_POLICY_DOMAIN");
        // The network service is added before the domain is registered and made current.
        domain.addService(network);
        Domain.addDomain(domain);
        Domain.setCurrentDomain("DB_POLICY_DOMAIN");
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp in reverse order.
        Domain.unsetCurrentDomain();
        Domain.removeDomain(domain);
        SecurityTestSupport.uninstall();
    }

    /** A policy that only the other nodes hold in memory is removed there too. */
    @Test
    public void removingAPolicyThisNodeDoesNotHoldReachesTheOtherNodes() throws Exception {
        DBRealmAuthorizationRepositoryService repository = new DBRealmAuthorizationRepositoryService();
        domain.addService(repository);
        // An empty container, so this node holds neither policy being removed.
        repository.policyContainer = new PolicyContainer();
        repository.conv = database;
        // Removes by context id first, then by Policy object.
        repository.doRemovePolicy("app1", false);
        repository.doRemovePolicy(new Policy(), false);
        // One broadcast per removal in call order: opcode 12 for the removal by id, 11 for the
        // removal by object.
        assertEquals("[12, 11]", network.sent.toString());
    }

    @Test
    public void theCustomRealmDoesTheSame() throws Exception {
        CustomDBRealmAuthorizationRepositoryService repository = new CustomDBRealmAuthorizationRepositoryService();
        domain.addService(repository);
        // This realm keeps its policies in a PolicyManager, not a PolicyContainer; it starts empty
        // here too.
        repository.policyManager = new PolicyManager(0, 0, 0);
        repository.conv = database;
        repository.doRemovePolicy("app1", false);
        repository.doRemovePolicy(new Policy(), false);
        // The custom realm must send the same two opcodes in the same order.
        assertEquals("[12, 11]", network.sent.toString());
    }
}
