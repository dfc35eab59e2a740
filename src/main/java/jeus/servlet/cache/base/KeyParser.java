/*
 * Splits a scoped key at its first dot into scope and key, e.g. "session.user.id" gives scope
 * "session" and key "user.id"; a missing dot or an empty side throws CacheException.
 */
package jeus.servlet.cache.base;

public class KeyParser {
    private String key;
    private String keyScope;

    public KeyParser(String keyString) throws CacheException {
        int p = keyString.indexOf(".");
        if (p == -1) {
            throw new CacheException("scope must be specified: " + keyString);
        }
        key = keyString.substring(p + 1);
        keyScope = keyString.substring(0, p);
        if (key.length() == 0 || keyScope.length() == 0) {
            throw new CacheException("Invalid string attribute key = " + keyString);
        }
    }

    public String getKey() {
        return key;
    }

    public String getKeyScope() {
        return keyScope;
    }

}
