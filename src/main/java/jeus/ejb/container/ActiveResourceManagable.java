package jeus.ejb.container;

/**
 * An object a container tracks by identity, such as a stateful session object kept by its
 * session key.
 */
public interface ActiveResourceManagable {
    Object getIdentity();

    boolean isSame(Object identity);

    int getHashCode();
}
