package jeus.servlet.cache.base;

import java.util.StringTokenizer;

/**
 * Walks a key attribute listing scoped keys separated by commas, for example
 * "parameter.id, session.user". Each key is split into its scope and name by KeyParser.
 */
public class KeyIterator {
    private StringTokenizer tokens;
    private KeyParser current;

    public KeyIterator(String keyAttribute) {
        tokens = new StringTokenizer(keyAttribute == null ? "" : keyAttribute, ", \t\r\n");
    }

    public boolean hasMoreKeys() {
        return tokens.hasMoreTokens();
    }

    /**
     * Moves to the next key and returns its name; its scope is then given by getKeyScope.
     */
    public String getNextKey() throws CacheException {
        current = new KeyParser(tokens.nextToken());
        return current.getKey();
    }

    public String getKeyScope() {
        return current == null ? null : current.getKeyScope();
    }
}
