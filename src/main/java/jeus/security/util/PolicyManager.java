package jeus.security.util;

/**
 * The policies of a memory authorization repository, sized by the cache settings of its domain.
 * Policies are kept until they are removed; see {@link PolicyContainer}.
 */
public class PolicyManager extends PolicyContainer {
    private final int min;

    private final int max;

    private final long timeout;

    public PolicyManager(int min, int max, long timeout) {
        this.min = min;
        this.max = max;
        this.timeout = timeout;
    }

    public void clear() {
        clearPolicies();
    }

    /** Nothing runs in the background, so there is nothing to stop. */
    public void stop() {
    }

    public String toString() {
        return "PolicyManager[min=" + min + ", max=" + max + ", timeout=" + timeout + ", contexts=" + getContextIds() + "]";
    }
}
