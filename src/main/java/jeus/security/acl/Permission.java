package jeus.security.acl;

/**
 * A permission of an access control list entry (the role java.security.acl.Permission played
 * before JDK 14 removed that package).
 */
public interface Permission {
    boolean equals(Object another);

    String toString();
}
