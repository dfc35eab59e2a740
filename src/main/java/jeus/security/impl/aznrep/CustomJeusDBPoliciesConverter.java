package jeus.security.impl.aznrep;

import jeus.security.base.Policy;
import jeus.security.base.PolicyFactory;

/**
 * The policies of a domain in the database tables of DBPoliciesConverter, read per context id
 * for a JeusDBPolicyImpl. Policies made by this converter are of the configured policy class.
 */
public class CustomJeusDBPoliciesConverter extends DBPoliciesConverter {
    private final String policyClassName;

    public CustomJeusDBPoliciesConverter(String domainName, String vendor, String driver, String url,
            String username, String password, String policyClassName) throws Exception {
        super(domainName, vendor, driver, url, username, password);
        this.policyClassName = policyClassName;
    }

    public String getPolicyClassName() {
        return policyClassName;
    }

    /**
     * The role policy of the domain and the resource policy of the context, as read from the
     * database now.
     */
    public synchronized Policy getPolicy(String contextId) throws Exception {
        return (Policy) unmarshal(contextId);
    }

    /** A new empty policy of the configured class. */
    public Policy newPolicy() throws Exception {
        return PolicyFactory.getPolicyFactory(policyClassName);
    }
}
