package jeus.sessionmanager;

/**
 * Routing for a single instance: ids get no routing part, any routing part a client sends is
 * stripped, and nothing is rerouted.
 */
public class DummyRouter implements Router {

    public void init(RouterConfig config) {
    }

    public void destroy() {
    }

    public String strip(String id) {
        if (id == null)
            return null;
        int i = id.indexOf(RouterConfig.separatorChar);
        return (i < 0) ? id : id.substring(0, i);
    }

    public String augment(String id) {
        return id;
    }

    public boolean reroute(Invocation invocation) {
        return false;
    }

    public boolean isStickySession() {
        return false;
    }

    public boolean isRoutingIdMatched(String id) {
        return true;
    }
}
