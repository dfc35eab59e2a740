package jeus.util.net;

/**
 * Marks the test tools of the socket dispatcher (TestClient, TestHandler, TestListener).
 */
public interface TestConstant {
}
