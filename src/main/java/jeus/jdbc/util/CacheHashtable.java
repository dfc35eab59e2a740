package jeus.jdbc.util;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import jeus.jdbc.common.JeusPreparedStatement;

/**
 * The prepared statement cache of one pooled connection, keyed by SQL. It holds at most its size;
 * adding beyond that drops the statement used least recently and really closes it.
 */
public class CacheHashtable extends LinkedHashMap {
	private final int maxSize;

	public CacheHashtable(int maxSize) {
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	protected boolean removeEldestEntry(Map.Entry eldest) {
		if (size() <= maxSize)
			return false;
		Object value = eldest.getValue();
		if (value instanceof JeusPreparedStatement) {
			try {
				((JeusPreparedStatement) value).realClose();
			} catch (SQLException ignored) {
			}
		}
		return true;
	}
}
