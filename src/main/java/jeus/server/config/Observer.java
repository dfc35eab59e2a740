package jeus.server.config;

/**
 * Is told of the change of the configuration element at getQuery() (a query of Utils) when a
 * configuration is activated. update applies the change to the running server and to the runtime
 * tree (observable.getRootObject()) and records it in observable.getChange().
 */
public interface Observer<T> {
	String getQuery();

	void update(Observable observable, T oldValue, T newValue);
}
