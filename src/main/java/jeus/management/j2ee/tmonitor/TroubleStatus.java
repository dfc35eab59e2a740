package jeus.management.j2ee.tmonitor;

import java.io.Serializable;

/**
 * TroubleStatus 클래스는 trouble의
 * 상태를 나타내는 클래스이다. {@link #SAFE SAFE}, {@link #WARNING WARNING},
 * 및 {@link #FATAL FATAL}의 3가지 trouble 상태를 지원한다.
 */
public class TroubleStatus implements Serializable {
    /** The stream identity of the class without its hashCode method, so older peers still read it. */
    private static final long serialVersionUID = -6940398167141678573L;

    /**
     * trouble이 발생하지 않은 상태를 나타낸다.
     */
    public final static TroubleStatus SAFE = new TroubleStatus("safe");

    /**
     * trouble 이 무시해도 좋은 수준인 상태를 나타낸다.
     */
    public final static TroubleStatus WARNING = new TroubleStatus("warning");

    /**
     * trouble 이 있는 상태를 나타낸다.
     */
    public final static TroubleStatus FATAL = new TroubleStatus("fatal");

    /**
     * Only the three constants are created in code. Deserialization still makes new instances, so
     * compare statuses with equals, not ==.
     */
    private String status;

    private TroubleStatus(String status) {
        this.status = status;
    }

    public boolean equals(Object o) {
        // Compares by text. Any object whose toString() matches, such as the String "fatal",
        // equals FATAL.
        return o != null && status.equals(o.toString());
    }

    public int hashCode() {
        return status.hashCode();
    }

    public String toString() {
        return status;
    }

}
