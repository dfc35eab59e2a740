package jeus.tool.common;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser of the tool screens that opens in a default directory: the one given, or the
 * directory the user chose last in any of them (the working directory at first). The second
 * constructor flag allows choosing several files, the third keeps the "all files" filter beside
 * the extension filter.
 */
public class DefaultPathFileChooser extends JFileChooser {
	static String lastPath = System.getProperty("user.dir");

	protected String defaultPath;
	boolean acceptAll;

	public DefaultPathFileChooser(String title, boolean multiSelection, boolean acceptAll) {
		this(null, title, multiSelection, acceptAll);
	}

	public DefaultPathFileChooser(String path, String title, boolean multiSelection, boolean acceptAll) {
		defaultPath = path != null ? path : lastPath;
		this.acceptAll = acceptAll;
		setCurrentDirectory(new File(defaultPath));
		setDialogTitle(title);
		setMultiSelectionEnabled(multiSelection);
	}

	public String getDefaultPath() {
		return defaultPath;
	}

	public void setFilteringExtension(String extension, String description) {
		setFilteringExtension(new String[] { extension }, description);
	}

	/** Shows only directories and the files with one of the extensions (without the dot). */
	public void setFilteringExtension(final String[] extensions, final String description) {
		FileFilter filter = new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				String name = f.getName().toLowerCase();
				for (int i = 0; i < extensions.length; i++) {
					if (name.endsWith("." + extensions[i].toLowerCase()))
						return true;
				}
				return false;
			}

			public String getDescription() {
				return description;
			}
		};
		if (!acceptAll)
			resetChoosableFileFilters();
		addChoosableFileFilter(filter);
		setFileFilter(filter);
		if (!acceptAll)
			setAcceptAllFileFilterUsed(false);
	}

	/** Shows the dialog with the approve button text; on approval remembers the directory. */
	public int showFileDialog(Component parent, String approveButtonText) {
		int result = showDialog(parent, approveButtonText);
		if (result == APPROVE_OPTION && getSelectedFile() != null) {
			File chosen = getSelectedFile();
			File dir = chosen.isDirectory() ? chosen : chosen.getAbsoluteFile().getParentFile();
			if (dir != null)
				lastPath = dir.getPath();
		}
		return result;
	}
}
