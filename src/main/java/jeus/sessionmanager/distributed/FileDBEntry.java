package jeus.sessionmanager.distributed;

/**
 * Where one session record lies in a session file: its start, its length (-1 for a session that
 * expired while it was written), and when it expires.
 */
public class FileDBEntry {
    public String key;
    public long startAdd;
    public long length;

    /**
     * Seconds; negative means never.
     */
    private int timeout = -1;
    private long lastAccessedTime;

    public FileDBEntry(String key, long startAdd, long length) {
        this.key = key;
        this.startAdd = startAdd;
        this.length = length;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setLastAccessedTime(long lastAccessedTime) {
        this.lastAccessedTime = lastAccessedTime;
    }

    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    /**
     * False once the session's inactive interval has passed since its last access.
     */
    public boolean isValid() {
        return timeout < 0 || System.currentTimeMillis() - lastAccessedTime <= timeout * 1000L;
    }

    public String toString() {
        return "FileDBEntry[" + key + ", " + startAdd + ", " + length + "]";
    }
}
