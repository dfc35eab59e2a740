package jeus.sessionmanager;

/**
 * Maps session ids to the server instance that owns them: strip removes the routing part of an
 * id, augment adds this instance's, and reroute moves a request whose id routes elsewhere.
 */
public interface Router {
    void init(RouterConfig config);

    void destroy();

    String strip(String id);

    String augment(String id);

    boolean reroute(Invocation invocation);

    boolean isStickySession();

    boolean isRoutingIdMatched(String id);
}
