/*
 * Wraps a ListHandler or a ModifyHandler in an Observer, which Observable.notifyObservers calls
 * with the old and new value of the handler's query. A list observer indexes both lists by id and
 * calls the handler's remove for each id that is gone before it calls add for each new id. A
 * modify observer has ConfigurationChangeDetector.trackingChanges work out the changed properties
 * and hands them to the handler only when there are some. Two observers are equal when their
 * handlers have the same class and the same query.
 */
package jeus.server.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jeus.server.config.observer.ListHandler;
import jeus.server.config.observer.Modify;
import jeus.server.config.observer.ModifyHandler;

/**
 * Turns list and modify handlers into observers.
 */
public class ObserverFactory {

	/**
	 * An observer of the list at handler.getQuery(): the elements whose id is only in the new list
	 * go to handler.add, those only in the old list to handler.remove (removals first).
	 */
	public static <T> Observer<List<T>> getObserver(final ListHandler<T> handler) {
		return new ListObserver<T>(handler);
	}

	/** An observer of the element at handler.getQuery() that hands its changed properties on. */
	public static Observer<Object> getObserver(final ModifyHandler handler) {
		return new ModifyObserver(handler);
	}

	static class ListObserver<T> implements Observer<List<T>> {
		private final ListHandler<T> handler;

		ListObserver(ListHandler<T> handler) {
			this.handler = handler;
		}

		public String getQuery() {
			return handler.getQuery();
		}

		public void update(Observable observable, List<T> oldValue, List<T> newValue) {
			// A null list indexes as empty, so a list that appears from nothing calls add for each
			// of its elements.
			Map<String, T> olds = index(oldValue);
			Map<String, T> news = index(newValue);
			for (Map.Entry<String, T> entry : olds.entrySet()) {
				if (!news.containsKey(entry.getKey()))
					handler.remove(observable, entry.getKey(), entry.getValue());
			}
			// An id in both lists calls neither add nor remove, even if that element's content
			// changed; for example, old ids a,b and new ids b,c give remove(a) and then add(c).
			for (Map.Entry<String, T> entry : news.entrySet()) {
				if (!olds.containsKey(entry.getKey()))
					handler.add(observable, entry.getKey(), entry.getValue());
			}
		}

		private Map<String, T> index(List<T> list) {
			Map<String, T> map = new LinkedHashMap<String, T>();
			if (list == null)
				return map;
			// The loop runs over a copy of the list.
			for (T element : new ArrayList<T>(list)) {
				// Binding elements are keyed by the property that handler.getId() names, and other
				// elements by themselves; String.valueOf turns a null id into "null", and a
				// repeated id keeps only the last element.
				Object id = element == null || !Utils.isBinding(element.getClass()) ? element
						: Utils.read(element, handler.getId());
				map.put(String.valueOf(id), element);
			}
			return map;
		}

		public boolean equals(Object o) {
			return o instanceof ListObserver && ((ListObserver<?>) o).handler.getClass() == handler.getClass()
					&& ((ListObserver<?>) o).getQuery().equals(getQuery());
		}

		public int hashCode() {
			return getQuery().hashCode();
		}
	}

	static class ModifyObserver implements Observer<Object> {
		private final ModifyHandler handler;

		ModifyObserver(ModifyHandler handler) {
			this.handler = handler;
		}

		public String getQuery() {
			return handler.getQuery();
		}

		public void update(Observable observable, Object oldValue, Object newValue) {
			Map<String, Modify> changes = ConfigurationChangeDetector.trackingChanges(oldValue, newValue, handler.getQueries());
			// The map is empty when the two values are equal and no listed property differs, so
			// the handler is not called.
			if (!changes.isEmpty())
				handler.applyChanges(observable, changes);
		}

		public boolean equals(Object o) {
			return o instanceof ModifyObserver && ((ModifyObserver) o).handler.getClass() == handler.getClass()
					&& ((ModifyObserver) o).getQuery().equals(getQuery());
		}

		public int hashCode() {
			return getQuery().hashCode();
		}
	}
}
