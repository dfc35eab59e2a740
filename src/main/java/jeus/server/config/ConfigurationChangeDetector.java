package jeus.server.config;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;

/**
 * Finds where two configuration trees differ.
 */
public class ConfigurationChangeDetector {

	/**
	 * @param before the tree before the change
	 * @param after the tree after it
	 * @param baseQuery the query of both trees' root in the whole configuration ("" for the domain)
	 * @param queries the queries to compare, relative to baseQuery
	 * @return the differing queries with their values, in the order of queries
	 */
	public static Map<String, Diff> process(Object before, Object after, String baseQuery, Collection<String> queries) {
		Map<String, Diff> diffs = new LinkedHashMap<String, Diff>();
		for (String query : queries) {
			String relative = relative(baseQuery, query);
			if (relative == null)
				continue;
			Object oldValue = read(before, relative);
			Object newValue = read(after, relative);
			if (!Utils.equals(oldValue, newValue))
				diffs.put(query, new Diff(query, oldValue, newValue));
		}
		return diffs;
	}

	/**
	 * The changes of the given properties of one element: a Modify (or Add, Delete) for each that
	 * differs, keyed by its query, and one under Modify.THIS for the element itself when it was
	 * added, removed or changed.
	 */
	public static Map<String, Modify> trackingChanges(Object oldValue, Object newValue, String[] queries) {
		Map<String, Modify> changes = new LinkedHashMap<String, Modify>();
		if (oldValue == null && newValue != null)
			changes.put(Modify.THIS, new Add(Modify.THIS, newValue));
		else if (oldValue != null && newValue == null)
			changes.put(Modify.THIS, new Delete(Modify.THIS, oldValue));
		else if (!Utils.equals(oldValue, newValue))
			changes.put(Modify.THIS, new Modify(Modify.THIS, oldValue, newValue));
		if (queries == null)
			return changes;
		for (String query : queries) {
			Object o = read(oldValue, query);
			Object n = read(newValue, query);
			if (Utils.equals(o, n))
				continue;
			if (o == null)
				changes.put(query, new Add(query, n));
			else if (n == null)
				changes.put(query, new Delete(query, o));
			else
				changes.put(query, new Modify(query, o, n));
		}
		return changes;
	}

	/** A query that does not fit the tree (a property the element has not) reads as null. */
	private static Object read(Object root, String query) {
		try {
			return root == null ? null : Utils.read(root, query);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String relative(String baseQuery, String query) {
		if (baseQuery == null || baseQuery.length() == 0)
			return query;
		if (query.equals(baseQuery))
			return "";
		if (query.startsWith(baseQuery + "."))
			return query.substring(baseQuery.length() + 1);
		return null;
	}
}
