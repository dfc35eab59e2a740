package jeus.sessionmanager.central.network;

// 현재로서는 그다지 필요가 없고, 다른 의미 있는 Fail시 에도 더 상세한 정보가 필요하다고 판단되면 사용한다.
public class SessionTimeDataUpdateFailException extends Exception {
    /**
     * The key passed in; null with the no-arg constructor.
     */
    public String sessionId;

    public SessionTimeDataUpdateFailException() {

    }

    public SessionTimeDataUpdateFailException(String key) {
        this.sessionId = key;
    }
}
