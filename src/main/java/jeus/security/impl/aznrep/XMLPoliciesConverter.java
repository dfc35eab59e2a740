package jeus.security.impl.aznrep;

/**
 * Converts between a policies.xml tree and a Policy array with the default policy and principal
 * classes; see {@link XMLCustomPoliciesConverter}.
 */
public class XMLPoliciesConverter extends XMLCustomPoliciesConverter {
    public XMLPoliciesConverter() throws Exception {
        super();
    }
}
