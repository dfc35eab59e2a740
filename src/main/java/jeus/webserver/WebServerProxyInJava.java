/*
 * Overrides the four WebtoB control calls of WebServerProxyImpl by forwarding each one to a
 * WebtobControlInJava created with the proxy, which runs the wsboot and wsdown programs as
 * external processes.
 */
package jeus.webserver;

/**
 * This class uses WebtobControlInJava to control WebtoB.
 */
public class WebServerProxyInJava extends WebServerProxyImpl {
    private WebtobControl webtob = new WebtobControlInJava();

    public boolean webServerBoot() {
        return webtob.webServerBoot();
    }

    public boolean webServerDown() {
        return webtob.webServerDown();
    }

    public boolean svrBoot(String svrName) {
        return webtob.svrBoot(svrName);
    }

    public boolean svrDown(String svrName) {
        return webtob.svrDown(svrName);
    }
}
