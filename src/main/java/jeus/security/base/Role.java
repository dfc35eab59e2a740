package jeus.security.base;

import java.security.Principal;

/**
 * A role: the owner of the resource permissions of a policy.
 */
public interface Role extends Principal {
}
