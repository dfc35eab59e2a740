/*
 * Shows a modal dialog that wraps a FileContentsChooserPanel, where the user picks the contents
 * and target path of a module, and builds that module's assembly files when Ok is pressed. The
 * caller fills the panel through one of the init methods and sets the work mode before showing the
 * dialog. On Ok, checkValidLocation first reads the module type from the panel and checks the
 * target extension; doConfirm then uses that stored type. For an EAR it adds an empty application
 * descriptor when none exists, then jars or copies the assembly directory tree into the EAR
 * directory. For other types it copies the selected files into the assembly directory and
 * generates or adds any missing deployment descriptors, and on success it closes the dialog and
 * refreshes the main frame's workspace panel.
 */
package jeus.tool.builder.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;

import javax.enterprise.deploy.shared.ModuleType;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jeus.deploy.archivist.AbstractArchive;
import jeus.tool.builder.Constants;
import jeus.tool.builder.JEUSBuilder;
import jeus.tool.builder.module.EmptyDescriptor;
import jeus.tool.builder.ui.common.FileContentsChooserPanel;
import jeus.tool.builder.util.ArchiveUtil;
import jeus.tool.builder.util.SwingUtils;
import jeus.tool.ddinit.EJBDDInit;
import jeus.tool.ddinit.WEBDDInit;
import jeus.tool.util.FileUtil;
import jeus.util.JarExtractor;
import jeus.webservices.utils.FileUtils;

@SuppressWarnings("serial")
public class FileContentsChooserDlg extends JDialog {
	protected JPanel mainPanel;
	protected JPanel btnPanel;
	private JButton btnConfirm;
	private JButton btnCancel;
	/**
	 * Set by init(ModuleType, String) and overwritten from the panel in checkValidLocation, which
	 * doConfirm calls before it reads this field.
	 */
	private ModuleType moduleType;
	private FileContentsChooserPanel fileContentsChooserPanel;
	private JFrame mainFrame;
	// parameters to indicate work mode whether new mode(addition mode) or edit
	// mode
	private static boolean DLG_WORK_MODE_NEW = false;

	/**
	 * Modal on mainFrame; the panel is created before createUI because createUI places it in the
	 * center of the layout.
	 */
	public FileContentsChooserDlg(JFrame mainFrame) {
		super(mainFrame, true);
		this.mainFrame = mainFrame;

		fileContentsChooserPanel = new FileContentsChooserPanel(this.mainFrame);
		createUI();
	}

	private void createUI() {
		setTitle("Fille Contents");

		mainPanel = new JPanel();
		JPanel leftPanel = new JPanel();
		leftPanel.setBackground(Color.decode("#154B6D"));
		leftPanel.add(new JLabel(SwingUtils.createIcon("/jeus/tool/builder/images/file_config_dlg.jpg")));
		// Must run before the next three lines, which use the btnPanel, btnConfirm and btnCancel
		// that it creates.
		makeBtnPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.add(btnConfirm);
		btnPanel.add(btnCancel);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(leftPanel, BorderLayout.WEST);
		mainPanel.add(fileContentsChooserPanel, BorderLayout.CENTER);
		mainPanel.add(btnPanel, BorderLayout.SOUTH);

		// default size

		Toolkit.getDefaultToolkit().getScreenSize();

		this.setBounds(290, 280, 530, 550);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	// initialization without arguments
	public void init() {
		fileContentsChooserPanel.init();
	}

	// initialization with arguments by 'addition mode'
	public void init(ModuleType moduleType, String filePath) {
		this.moduleType = moduleType;
		fileContentsChooserPanel.init(moduleType, filePath);
	}

	// initialization with arguments by 'edit mode'
	public void init(String filePath) {
		// Edit mode reuses the module type stored by an earlier init(ModuleType, String) or
		// checkValidLocation; it is null if neither has run on this dialog.
		fileContentsChooserPanel.init(moduleType, filePath);
	}

	// initialize display mode and display sub-modules of the archive
	public void initDisplayMode() {
		fileContentsChooserPanel.initDisplayMode();
	}

	// re-adds the file contents selected in the main frame
	public void updateSelectedFileTree() {
		fileContentsChooserPanel._addFileContentsFromMain();
	}

	public ModuleType getModuleType() {
		return fileContentsChooserPanel.getModuleType();
	}

	public String getModuleName() {
		return fileContentsChooserPanel.getModuleName();
	}

	public String getArchiveFilePath() {
		return fileContentsChooserPanel.getArchiveFilePath();
	}

	// set dlg work mode
	public void setWorkMode(boolean mode) {
		// DLG_WORK_MODE_NEW is static, so this mode is shared by every instance of the dialog; the
		// panel receives the same flag, and doConfirm sets it back to false after a successful
		// build.
		this.DLG_WORK_MODE_NEW = mode;
		fileContentsChooserPanel.setDlgWorkMode(DLG_WORK_MODE_NEW);
	}

	// get current dlg work mode
	public boolean getWorkMode() {
		return this.DLG_WORK_MODE_NEW;
	}

	/**
	 * Returns true only when the panel's path ends with the extension its module type needs: .ear
	 * for EAR, .war for WAR, .rar for RAR, and .jar for both EJB and CAR; a null or empty path
	 * gets its own message.
	 */
	private boolean checkValidLocation() {

		this.moduleType = this.fileContentsChooserPanel.getModuleType();
		String location = this.fileContentsChooserPanel.getArchiveFilePath();

		if (location == null || "".equals(location)) {
			JOptionPane.showMessageDialog(this, "enter the location(target file path)", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			String ext = "";
			// For example, a WAR module with the path app.jar fails the .war check, so ext becomes
			// war and the message below names that extension.
			if (moduleType.equals(ModuleType.EAR)) {
				if (location.endsWith(".ear")) {
					return true;
				} else
					ext = "ear";
			} else if (moduleType.equals(ModuleType.EJB)) {
				if (location.endsWith(".jar")) {
					return true;
				} else
					ext = "jar";
			} else if (moduleType.equals(ModuleType.WAR)) {
				if (location.endsWith(".war")) {
					return true;
				} else
					ext = "war";
			} else if (moduleType.equals(ModuleType.RAR)) {
				if (location.endsWith(".rar")) {
					return true;
				} else
					ext = "rar";
			} else if (moduleType.equals(ModuleType.CAR)) {
				if (location.endsWith(".jar")) {
					return true;
				} else
					ext = "jar";
			}
			JOptionPane.showMessageDialog(this, "You entered the wrong location.\n" + "The file with " + ext + " extention is required.", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	private final String FS = jeus.tool.builder.Constants.FS;

	/**
	 * Does nothing unless checkValidLocation passes. On any failure it prints the trace and shows
	 * a message, and it returns before dispose, so the dialog stays open and the user can retry.
	 */
	private void doConfirm() {
		if (!checkValidLocation())
			return;

		try {
			if (moduleType.equals(ModuleType.EAR)) {
				AbstractArchive archive = ArchiveUtil.getEarArchiveFileArchive();
				// getEntry yields null when the entry is missing, and then an empty descriptor is
				// created; an existing stream is only opened to test presence, so it is closed at
				// once.
				InputStream j2eeInputstream = archive.getEntry("META-INF" + FS + "application.xml");
				if (j2eeInputstream == null) {
					EmptyDescriptor.makeJ2eeDescriptor(archive, moduleType);
				} else {
					j2eeInputstream.close();
				}

				// copyAndMakeJarWithEAR skips every path containing APP-INF or META-INF, so these
				// two directories are copied to the EAR directory here instead.
				if (new File(Constants.JEUS_ASSEMBLY_DIR + FS + "APP-INF").exists())
					FileUtils.copyDirectory(Constants.JEUS_ASSEMBLY_DIR + FS + "APP-INF", Constants.JEUS_ASSEMBLY_EAR_DIR + FS + "APP-INF");

				if (new File(Constants.JEUS_ASSEMBLY_DIR + FS + "META-INF").exists())
					FileUtils.copyDirectory(Constants.JEUS_ASSEMBLY_DIR + FS + "META-INF", Constants.JEUS_ASSEMBLY_EAR_DIR + FS + "META-INF");

				// jar all file which we added
				try {
					// The whole assembly directory is walked from its root; the results go under
					// the EAR directory.
					copyAndMakeJarWithEAR(new File(jeus.tool.builder.Constants.JEUS_ASSEMBLY_DIR));
				} catch (Throwable t) {
					// A failure while jarring is reported and keeps the dialog open.
					t.printStackTrace();
					JOptionPane.showMessageDialog(this, "Assembly error:" + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			} else {
				// if mode is addition(NEW)then contents of the temporary
				// directory has to be reset, if not, old contents of the
				// previous run will be alive.
				if (DLG_WORK_MODE_NEW)
					FileUtil.rmdir(Constants.JEUS_ASSEMBLY_DIR);

				// Runs after the optional clear, so in new mode the assembly directory holds only
				// this run's selection when the descriptors are checked.
				fileContentsChooserPanel.copySelectedFileToTempDir();

				AbstractArchive archive = ArchiveUtil.getAssemblyFileArchive();
				InputStream j2eeInputStream = archive.getEntry(getJ2eeDescriporPath(moduleType));
				InputStream jeusInputStream = archive.getEntry(getJeusDescriporPath(moduleType));
				// True only when both the standard and the JEUS descriptor are present; one
				// missing descriptor is enough to trigger generation for EJB and WAR below.
				boolean found = false;
				if (j2eeInputStream != null && jeusInputStream != null)
					found = true;
				// The streams are closed here, but their null checks are still used later to
				// decide which descriptors RAR and CAR need.
				if (j2eeInputStream != null)
					j2eeInputStream.close();
				if (jeusInputStream != null)
					jeusInputStream.close();

				if (moduleType.equals(ModuleType.EJB)) {
					try {
						// Generates the EJB descriptors from the assembly directory. A failure
						// here gets its own message and keeps the dialog open.
						if (!found) EJBDDInit.main(new String[] { jeus.tool.builder.Constants.JEUS_ASSEMBLY_DIR });
					} catch (Throwable t) {
						t.printStackTrace();
						JOptionPane.showMessageDialog(this, "Introspection error:" + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				} else if (moduleType.equals(ModuleType.WAR)) {
					if (!found) {
						// Passes the panel's module name as the web context along with the
						// assembly directory.
						WEBDDInit.main(new String[] { "-webcontext", fileContentsChooserPanel.getModuleName(),
								jeus.tool.builder.Constants.JEUS_ASSEMBLY_DIR });
					}
				} else if (moduleType.equals(ModuleType.RAR)) {
					// RAR and CAR get empty descriptors, and only for the descriptors that are
					// missing, so an existing one is left as it is.
					if (j2eeInputStream == null) {
						EmptyDescriptor.makeJ2eeDescriptor(archive, moduleType);
					}

					if (jeusInputStream == null) {
						EmptyDescriptor.makeJeusDescriptor(archive, moduleType);
					}

				} else if (moduleType.equals(ModuleType.CAR)) {
					if (j2eeInputStream == null) {
						EmptyDescriptor.makeJ2eeDescriptor(archive, moduleType);
					}

					if (jeusInputStream == null) {
						EmptyDescriptor.makeJeusDescriptor(archive, moduleType);
					}
				}
			}
			// Runs only after every step above has succeeded. The workspace refresh that follows
			// casts mainFrame, so the frame passed in must be a JEUSBuilder.
			dispose();
			((JEUSBuilder) this.mainFrame).updateWorkspacePanel();
			// Sets the shared work mode back to edit, so the assembly directory is not cleared
			// again unless setWorkMode(true) is called.
			this.DLG_WORK_MODE_NEW = false;
		} catch (Throwable t) {
			t.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error:" + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Maps a module type to the entry path of its standard descriptor; any other type yields null.
	 */
	private String getJ2eeDescriporPath(ModuleType moduletype) {

		String path = null;

		if (moduletype.equals(ModuleType.EAR))
			path = "META-INF" + FS + "application.xml";
		else if (moduletype.equals(ModuleType.EJB))
			path = "META-INF" + FS + "ejb-jar.xml";
		else if (moduletype.equals(ModuleType.WAR))
			path = "WEB-INF" + FS + "web.xml";
		else if (moduletype.equals(ModuleType.RAR))
			path = "META-INF" + FS + "ra.xml";
		else if (moduletype.equals(ModuleType.CAR))
			path = "META-INF" + FS + "application-client.xml";

		return path;
	}

	/**
	 * Maps a module type to the entry path of its JEUS descriptor. EAR has no entry here, but
	 * doConfirm only calls this for non-EAR types.
	 */
	private String getJeusDescriporPath(ModuleType moduletype) {

		String path = null;

		if (moduletype.equals(ModuleType.EJB))
			path = "META-INF" + FS + "jeus-ejb-dd.xml";
		else if (moduletype.equals(ModuleType.WAR))
			path = "WEB-INF" + FS + "jeus-web-dd.xml";
		else if (moduletype.equals(ModuleType.RAR))
			path = "META-INF" + FS + "jeus-connector-dd.xml";
		else if (moduletype.equals(ModuleType.CAR))
			path = "META-INF" + FS + "jeus-client-dd.xml";

		return path;
	}

	/**
	 * Walks targetFile recursively and rebuilds each entry under the EAR directory at the same
	 * path relative to the assembly root. A directory whose name ends in .ear, .jar, .rar or .war
	 * is packed whole with makeJar2, any other directory is descended into, and a plain file is
	 * copied.
	 */
	private void copyAndMakeJarWithEAR(File targetFile) throws Throwable {

		// Length of the assembly root plus one separator, so substring(rootLength, endIndex) gives
		// the parent path relative to the root: with a root of /tmp/asm this is 9, and
		// /tmp/asm/lib/x.jar gives endIndex 12 and dirs lib.
		int rootLength = new StringBuffer().append(jeus.tool.builder.Constants.JEUS_ASSEMBLY_DIR).append(File.separator).toString().length();
		JarExtractor extractor = new JarExtractor();

		File[] childFiles = targetFile.listFiles();
		String alreadyHandledFile = "";

		for (int k = 0; k < childFiles.length; k++) {
			String filePath = childFiles[k].toString();
			String fileName = childFiles[k].getName();

			// keep out APP-INF, META-INF directory
			if (filePath.indexOf("APP-INF") > 0 || filePath.indexOf("META-INF") > 0) {
				// indexOf > 0 matches the name anywhere in the full path, so nested APP-INF or
				// META-INF directories and their contents are skipped too.
				continue;
			}

			if (childFiles[k].isDirectory()) {
				// Remembered so later plain files under this directory are skipped as already
				// handled.
				alreadyHandledFile = fileName;

				// An archive-named directory becomes one archive file in the EAR directory, so its
				// contents are not walked file by file.
				if (fileName.endsWith(".ear") || fileName.endsWith(".jar") || fileName.endsWith(".rar") || fileName.endsWith(".war")) {
					// verify whether file name is directory to be jar-ed or not

					int endIndex = filePath.lastIndexOf(File.separatorChar);

					String dirs = "";
					// The parent is compared as a string with the assembly root; for a directory
					// directly under the root the target is placed at the top of the EAR
					// directory.
					if (jeus.tool.builder.Constants.JEUS_ASSEMBLY_DIR.equals(childFiles[k].getParent()))
						dirs = "";
					else
						dirs = filePath.substring(rootLength, endIndex);

					String targetArchive = null;
					if (dirs.length() > 0) {
						targetArchive = new StringBuffer().append(jeus.tool.builder.Constants.JEUS_ASSEMBLY_EAR_DIR).append(File.separator)
								.append(dirs).append(File.separator).append(fileName).toString();
					} else {
						targetArchive = new StringBuffer().append(jeus.tool.builder.Constants.JEUS_ASSEMBLY_EAR_DIR).append(File.separator)
								.append(fileName).toString();
					}
					extractor.makeJar2(filePath, targetArchive);
				} else {
					// An ordinary directory is recursed into, and its files are placed with their
					// own relative paths.
					copyAndMakeJarWithEAR(childFiles[k]);
				}
			} else {
				// do not copy file which has already handled
				if (alreadyHandledFile.length() > 0
						&& filePath.startsWith(targetFile.getPath() + File.separator + alreadyHandledFile + File.separator)) {
					continue;
				}

				int endIndex = filePath.lastIndexOf(File.separatorChar);
				// files directly under the assembly root have no sub directory
				String dirs = "";
				// For a file directly under the root, endIndex is one less than rootLength:
				// /tmp/asm/a.txt gives endIndex 8 against rootLength 9, so dirs stays empty.
				if (endIndex > rootLength)
					dirs = filePath.substring(rootLength, endIndex);

				String targetFilePath = null;
				if (dirs.length() > 0) {
					targetFilePath = new StringBuffer().append(jeus.tool.builder.Constants.JEUS_ASSEMBLY_EAR_DIR).append(File.separator)
							.append(dirs).append(File.separator).append(fileName).toString();
				} else {
					targetFilePath = new StringBuffer().append(jeus.tool.builder.Constants.JEUS_ASSEMBLY_EAR_DIR).append(File.separator)
							.append(fileName).toString();
				}
				FileUtil.copy(filePath, targetFilePath);
			}
		}
	}

	/**
	 * Closes the dialog without building anything or changing the work mode.
	 */
	private void doCancel() {
		dispose();
	}

	/**
	 * Ok runs the validate-and-build path in doConfirm, and Cancel only closes the dialog.
	 */
	private void makeBtnPanel() {
		// Button panel
		btnPanel = new JPanel();

		btnConfirm = new JButton("Ok");
		btnConfirm.setMnemonic('O');
		btnConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doConfirm();
			}
		});

		btnCancel = new JButton("Cancel");
		btnCancel.setMnemonic('C');
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCancel();
			}
		});
	}
}
