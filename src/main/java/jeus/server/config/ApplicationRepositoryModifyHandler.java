/*
 * Compares the old and new lists of repository paths. Paths that left the list have their
 * applications dropped by the domain application service, and new paths have theirs registered.
 * Removals are handled before additions. Each path handled is also written to or deleted from the
 * runtime repository list. It is then recorded as an activated ADD or REMOVE child of the change
 * passed to the constructor.
 */
package jeus.server.config;

import java.util.List;

import jeus.server.config.ConfigurationChange.ACTION;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.DomainApplicationManagementService;

/**
 * Applies a changed list of application repositories: the applications of an added repository
 * are registered and those of a removed one dropped, and the runtime list follows.
 */
public class ApplicationRepositoryModifyHandler {
	private final ConfigurationChange change;

	public ApplicationRepositoryModifyHandler(ConfigurationChange change) {
		this.change = change;
	}

	public void update(Observable observable, List<String> oldValue, List<String> newValue) {
		DomainApplicationManagementService service = DomainApplicationManagementService.getInstance();
		if (oldValue != null) {
			for (String path : oldValue) {
				// A null new list counts as empty, so every old path is treated as removed.
				if (newValue == null || !newValue.contains(path)) {
					service.removeApplicationsOfRepository(path);
					record(observable, path, ACTION.REMOVE);
				}
			}
		}
		if (newValue != null) {
			for (String path : newValue) {
				if (oldValue == null || !oldValue.contains(path)) {
					service.addApplicationsOfRepository(path);
					record(observable, path, ACTION.ADD);
				}
			}
		}
	}

	private void record(Observable observable, String path, ACTION action) {
		String query = QueryFactory.getApplicationRepositories();
		Object root = observable.getRootObject();
		if (action == ACTION.ADD) {
			// The entry is created only when absent, so a path already in the runtime list is not
			// added twice.
			if (Utils.read(root, query + "[" + path + "]") == null)
				Utils.create(root, query + "[" + path + "]", path);
		} else {
			Utils.delete(root, query + "[" + path + "]");
		}
		ConfigurationChange sub = new ConfigurationChange(query + "[" + path + "]", action);
		if (action == ACTION.ADD)
			sub.setActivated(null, path, path);
		else
			sub.setActivated(path, null, null);
		change.addChildChange(sub);
	}
}
