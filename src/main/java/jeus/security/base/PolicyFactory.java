package jeus.security.base;

import jeus.security.util.Constants;

/**
 * Makes policies of a configured Policy class.
 */
public class PolicyFactory {
    /**
     * A new empty policy of the named class (null or "": the default policy class).
     */
    public static Policy getPolicyFactory(String className) throws ServiceException {
        if (className == null || className.equals("")) {
            className = Constants.DEFAULT_POLICY_IMPL_CLASSNAME;
        }
        try {
            return (Policy) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new ServiceException("Failed to make a policy of class " + className, e);
        }
    }
}
