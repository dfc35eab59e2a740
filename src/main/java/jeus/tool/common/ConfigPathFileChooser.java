package jeus.tool.common;

import jeus.tool.manager.WIOParameters;

/**
 * A file chooser for configuration files: it opens in the configuration directory.
 */
public class ConfigPathFileChooser extends DefaultPathFileChooser {
	public ConfigPathFileChooser(String title, boolean multiSelection, boolean acceptAll) {
		super(WIOParameters.CONFIG_DIR, title, multiSelection, acceptAll);
	}
}
