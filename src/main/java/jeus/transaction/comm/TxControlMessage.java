package jeus.transaction.comm;

import java.io.Serializable;

/**
 * An object message between two transaction managers, for requests and replies that carry more
 * than an ltid and a byte: replay completion, the completion of an in-doubt subordinate branch
 * and the in-doubt Xids of a recover call.
 */
public final class TxControlMessage implements Serializable {
    private static final long serialVersionUID = -1270643207781524915L;

    private final byte type;
    private Object[] data;

    public TxControlMessage(byte type) {
        this.type = type;
    }

    public TxControlMessage(byte type, Object[] data) {
        this.type = type;
        this.data = data;
    }

    public byte getType() {
        return type;
    }

    public Object[] getData() {
        return data;
    }

    public void setData(Object[] data) {
        this.data = data;
    }

    public String toString() {
        return "TxControlMessage(" + type + ")";
    }
}
