package jeus.security;

/**
 * The name principal of the access control lists (User, Group, Role); the same as
 * {@link jeus.security.resource.PrincipalImpl}.
 */
public class PrincipalImpl extends jeus.security.resource.PrincipalImpl {
    public PrincipalImpl(String name) {
        super(name);
    }
}
