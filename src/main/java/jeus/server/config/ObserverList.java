package jeus.server.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The queries of all the registered observers: the places where the change detector looks for
 * differences. A query stays as long as one observer of it is registered.
 */
public class ObserverList {
	private static final Map<String, Integer> queries = new LinkedHashMap<String, Integer>();

	public static synchronized void add(String query) {
		Integer count = queries.get(query);
		queries.put(query, count == null ? 1 : count + 1);
	}

	public static synchronized void remove(String query) {
		Integer count = queries.get(query);
		if (count == null)
			return;
		if (count <= 1)
			queries.remove(query);
		else
			queries.put(query, count - 1);
	}

	public static synchronized List<String> getObserverQueries() {
		return new ArrayList<String>(queries.keySet());
	}
}
