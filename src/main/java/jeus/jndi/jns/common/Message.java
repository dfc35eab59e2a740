/*
 * Carries one naming-protocol exchange as a serializable value: an optional message ID, an
 * operation code, an Environment of binding flags, and a growable array of positional items. Every
 * constructor funnels into the five-argument form except the no-argument one, and both allocate
 * two item slots. put grows the array on demand while get returns null past its end, so callers
 * may address any non-negative index. getType derives the category from the code alone, and
 * authorized starts true while username starts null until set.
 */
package jeus.jndi.jns.common;

import java.io.Serializable;

/**
 * A message of the naming protocol between JNDI clients and the JNSServer, and between the
 * JNSServers of a cluster. The code tells the operation; its hundreds give the message type:
 * 1xx connection control, 2xx and 5xx client requests, 3xx server (replication) messages,
 * 4xx replies, and 405 an event. The items hold the arguments by the positions of
 * {@link jeus.jndi.JNSConstants} (0 the name, 1 the object or the second name, 5 the attributes...).
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 4071137735421226553L;

    /* message types */
    public static final int CONTROL = 0;
    public static final int REQUEST = 1;
    public static final int SERVER = 2;
    public static final int RESPONSE = 3;
    /**
     * Unlike the other type constants (0 to 3), EVENT equals the event's own code, so getType
     * returns 405 itself for an event.
     */
    public static final int EVENT = 405;

    /* requests */
    public static final int BIND = 201;
    public static final int REBIND = 202;
    public static final int UNBIND = 203;
    public static final int LOOKUP = 204;
    public static final int LIST = 205;
    public static final int RENAME = 206;
    public static final int AUTHENTICATE = 207;
    public static final int LOOKUP_LINK = 208;
    public static final int LIST_BINDINGS = 209;
    public static final int CREATE_SUBCONTEXT = 210;
    public static final int DESTROY_SUBCONTEXT = 211;
    public static final int GET_ATTRIBUTES = 212;
    public static final int MODIFY_ATTRIBUTES = 213;
    public static final int REGISTER_CLUSTER_LISTENER = 501;
    public static final int REQUEST_LIVE_REF = 502;

    /* server messages */
    public static final int REPLICATE = 301;
    public static final int DROP_DLR = 302;
    public static final int DROP = 303;
    public static final int CLOSE = 304;
    public static final int CLUSTER_MEMBER_ADDED = 305;
    public static final int CLUSTER_MEMBER_REMOVED = 306;

    /* replies */
    public static final int OK = 401;
    public static final int FAIL = 402;
    public static final int RETRY = 404;

    /**
     * An Integer, so it can be null. The constructors taking only a code and environment leave it
     * unset.
     */
    private Integer msgID;
    private int code;
    private Environment env;
    private Object[] items;
    /**
     * Requests count as authorized until setAuthorized(false) is called.
     */
    private boolean authorized = true;
    private Object username;

    /**
     * Leaves code 0 and msgID and env null, so getType reports CONTROL until setCode is called.
     */
    public Message() {
        items = new Object[2];
    }

    public Message(int code, Environment env) {
        this(null, code, env, null, null);
    }

    public Message(int code, Environment env, Object first, Object second) {
        this(null, code, env, first, second);
    }

    public Message(Integer msgID, int code, Environment env) {
        this(msgID, code, env, null, null);
    }

    public Message(Integer msgID, int code, Environment env, Object first, Object second) {
        this.msgID = msgID;
        this.code = code;
        this.env = env;
        items = new Object[2];
        items[0] = first;
        items[1] = second;
    }

    /**
     * The environment given as its int form (see {@link Environment#toInt()}).
     */
    public Message(int msgID, int code, int env, Object first, Object second) {
        // Rebuilds the flag bits with Environment(int), the inverse of toInt. For example, 4
        // yields an Environment with only replicate on. The id is boxed.
        this(Integer.valueOf(msgID), code, new Environment(env), first, second);
    }

    public int getType() {
        // This check must come before the switch, because 405 / 100 is 4 and would otherwise be
        // classed as RESPONSE.
        if (code == EVENT)
            return EVENT;
        // Integer division picks the hundreds: 213 and 501 give REQUEST, 304 gives SERVER, 402
        // gives RESPONSE, and 101 or 0 gives CONTROL.
        switch (code / 100) {
            case 2:
            case 5:
                return REQUEST;
            case 3:
                return SERVER;
            case 4:
                return RESPONSE;
            default:
                return CONTROL;
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Integer getMsgID() {
        return msgID;
    }

    public void setMsgID(Integer msgID) {
        this.msgID = msgID;
    }

    public Environment getEnvironment() {
        return env;
    }

    public void setEnvironment(Environment env) {
        this.env = env;
    }

    public Object get(int index) {
        // Reading past the end returns null without growing the array. A negative index still
        // throws.
        return index < items.length ? items[index] : null;
    }

    public void put(int index, Object value) {
        if (index >= items.length) {
            // Grows to exactly index + 1 slots. For example, put(5, x) on the initial two-slot
            // array gives length 6, with slots 2 to 4 null.
            Object[] grown = new Object[index + 1];
            System.arraycopy(items, 0, grown, 0, items.length);
            items = grown;
        }
        items[index] = value;
    }

    public Object getFirstObject() {
        // Indexes directly. Both constructors allocate two slots and put only enlarges the array,
        // so slots 0 and 1 always exist.
        return items[0];
    }

    public void setFirstObject(Object obj) {
        items[0] = obj;
    }

    public Object getSecondObject() {
        return items[1];
    }

    public void setSecondObject(Object obj) {
        items[1] = obj;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public Object getUsername() {
        return username;
    }

    public void setUsername(Object username) {
        this.username = username;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Message[id=").append(msgID).append(", code=").append(code)
                .append(", env=").append(env);
        // Only non-null items are printed, each tagged with its position.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                sb.append(", ").append(i).append('=').append(items[i]);
            }
        }
        return sb.append(']').toString();
    }
}
