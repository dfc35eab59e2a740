package jeus.sessionmanager.distributed.replication;

import java.util.HashMap;
import java.util.Map;

import jeus.sessionmanager.distributed.DistributedManagerConfig;

/**
 * One remote engine per scope (cluster) in a JVM, shared by the distributed web session managers of
 * that scope.
 */
public class DynamicRemoteWebEngineFactory {
	private static final Map ENGINES = new HashMap();

	public static synchronized DynamicRemoteWebEngine createRemoteEngine(String scope, DistributedManagerConfig config) {
		String key = String.valueOf(scope);
		DynamicRemoteWebEngine engine = (DynamicRemoteWebEngine) ENGINES.get(key);
		if (engine == null || engine.isStopped()) {
			engine = new DynamicRemoteWebEngine(scope, config);
			ENGINES.put(key, engine);
		}
		return engine;
	}

	static synchronized void removeRemoteEngine(String scope, DynamicRemoteWebEngine engine) {
		String key = String.valueOf(scope);
		if (ENGINES.get(key) == engine)
			ENGINES.remove(key);
	}
}
