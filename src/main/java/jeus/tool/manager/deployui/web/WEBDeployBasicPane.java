/*
 * Wizard page where the user sets up a web module deployment. It derives a module name and context
 * path from the source path, and offers an engine table. A check box gates an optional path to an
 * existing JEUS web descriptor, which is chosen through a file dialog. All label text is looked up
 * through Translation with LANGUAGE during field initialisation, which runs before the constructor
 * body. That order lets setInit use every label. Callers read the results through getModuleName(),
 * getContextPath(), getJeusDDPath(), getSourcePath() and getEngineList().
 */
package jeus.tool.manager.deployui.web;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.NodeEngineTable;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.tool.manager.common.WizardPanel;

public class WEBDeployBasicPane extends JPanel implements WizardPanel {
	/**
	 * Returned by getPanelID to identify this page in the wizard.
	 */
	String id = "WEBDeployBasicPane";

	Translation translation = new Translation();

	/**
	 * Read once per instance. The translated strings below use the language that was current when
	 * the panel was built.
	 */
	String LANGUAGE = WIOParameters.LANGUAGE;

	String TITLE = translation.getObject(LANGUAGE, "WEBModuleDeployment");

	JPanel backPane = new JPanel();

	String sourcePath = "";

	JLabel explainLB = new JLabel();

	String moduleContext_label = translation.getObject(LANGUAGE, "ModuleContextName");
	String contextPath_label = translation.getObject(LANGUAGE, "ContextPath");

	JLabel moduleNameLB = new JLabel(moduleContext_label);

	JTextField moduleNameTF = new JTextField();

	JLabel contextPathLB = new JLabel(contextPath_label);

	JTextField contextPathTF = new JTextField();

	/**
	 * Stays null until setInit creates it, which is why getEngineList checks for null.
	 */
	NodeEngineTable engineSelectTB;

	String engineSelection_label = translation.getObject(LANGUAGE, "EngineSelection");

	JLabel engineSelectLB = new JLabel(engineSelection_label);

	String webExplain_label = translation.getObject(LANGUAGE, "WEBExplain");

	JTextArea explainArea = new JTextArea(webExplain_label);

	String usingWebDD_label = translation.getObject(LANGUAGE, "UsingExistJeusWebDD");

	/**
	 * Its state decides whether the path controls are enabled and whether getJeusDDPath returns
	 * anything.
	 */
	JCheckBox refJeusDDCB = new JCheckBox(usingWebDD_label);

	String path_label = translation.getObject(LANGUAGE, "Path");

	String set_label = translation.getObject(LANGUAGE, "Set");

	JLabel refJeusDDLB = new JLabel(path_label);

	JTextField refJeusDDTF = new JTextField();

	JButton refJeusDDBT = new JButton(set_label);

	public WEBDeployBasicPane(String sourcePath) {
		this.sourcePath = sourcePath;
		// Any exception from setInit fails construction, so a partly built panel is never used.
		try {
			setInit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getPanelID() {
		return id;
	}

	/**
	 * Lays out backPane on a GridBagLayout. Row numbers skip values (4, 5, 7, 10 …), and empty
	 * rows take no height, so vertical spacing comes only from the blank spacer labels.
	 */
	public void setInit() throws Exception {
		setLayout(new BorderLayout());
		add(backPane, "Center");
		explainArea.setLineWrap(true);
		explainArea.setWrapStyleWord(true);
		explainArea.setEditable(false);
		explainArea.setOpaque(false);

		explainLB.setFont(new Font("font1", Font.BOLD, 16));
		explainLB.setText(TITLE);
		// Both fields start from the file name without directory or extension. For example, with
		// FS "/", "/apps/shop.war" gives module name "shop" and context path "/shop".
		moduleNameTF.setText(getModuleName(sourcePath));
		contextPathTF.setText("/" + getModuleName(sourcePath));

		backPane.setLayout(new GridBagLayout());
		backPane.add(explainLB, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));

		backPane.add(new JLabel("  "), new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));

		backPane.add(explainArea, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));

		backPane.add(new JLabel(" "), new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		backPane.add(new JLabel(" "), new GridBagConstraints(0, 6, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		moduleNameLB.setFont(jeus.tool.common.Translation.getFont(this));
		backPane.add(moduleNameLB, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));

		backPane.add(moduleNameTF, new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));

		contextPathLB.setFont(jeus.tool.common.Translation.getFont(this));
		backPane.add(contextPathLB, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));

		backPane.add(contextPathTF, new GridBagConstraints(1, 9, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));

		NodeEngineTableFactory tableFactory = new NodeEngineTableFactory();
		// The factory returns a general type, so the result is cast to NodeEngineTable.
		engineSelectTB = (NodeEngineTable) tableFactory.getEngineTable(4, false);

		JScrollPane scrollPane = new JScrollPane(engineSelectTB);
		// Together with ipady 40 at row 12, this keeps the table scroll area a fixed, modest
		// height.
		scrollPane.setPreferredSize(new Dimension(170, 80));

		engineSelectLB.setFont(jeus.tool.common.Translation.getFont(this));
		backPane.add(engineSelectLB, new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));

		backPane.add(scrollPane, new GridBagConstraints(0, 12, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 40));

		backPane.add(new JLabel(" "), new GridBagConstraints(0, 16, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));

		JPanel jeusDDPane = new JPanel();
		jeusDDPane.setLayout(new GridBagLayout());
		refJeusDDCB.setFont(jeus.tool.common.Translation.getFont(this));
		refJeusDDCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refJeusDDSelect();
			}
		});
		refJeusDDCB.setHorizontalTextPosition(SwingConstants.LEFT);
		// The check box spans five columns. Below it, the button takes columns 0 to 3 and the path
		// field column 4.
		jeusDDPane.add(refJeusDDCB, new GridBagConstraints(0, 0, 5, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		refJeusDDBT.setFont(jeus.tool.common.Translation.getFont(this));
		jeusDDPane.add(refJeusDDBT, new GridBagConstraints(0, 1, 4, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		jeusDDPane.add(refJeusDDTF, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		backPane.add(jeusDDPane, new GridBagConstraints(0, 18, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		refJeusDDBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refJeusDDPathSet();
			}
		});
		// Called once at the end so the path controls start disabled, matching the initially
		// unchecked box.
		refJeusDDSelect();
	}

	/**
	 * Takes the text after the last FS and cuts it at the last dot. For example, "dir/a.b.war"
	 * gives "a.b". With no FS, lastIndexOf gives -1, so the whole string is used. A name without a
	 * dot comes back unchanged. Null or blank input is returned as given.
	 */
	public String getModuleName(String source) {
		if (source == null || source.trim().equals(""))
			return source;
		String name = source.substring(source.lastIndexOf(WIOParameters.FS) + 1);
		int index = name.lastIndexOf('.');
		if (index >= 0)
			return name.substring(0, index);
		return name;
	}

	public String getModuleName() {
		return moduleNameTF.getText();
	}

	public String getContextPath() {
		return contextPathTF.getText();
	}

	/**
	 * Re-applies fonts, then enables or disables the path controls to match the check box. A
	 * non-opaque text field lets the panel background show while the field is disabled.
	 */
	public void refJeusDDSelect() {
		refJeusDDLB.setFont(jeus.tool.common.Translation.getFont(this));
		refJeusDDCB.setFont(jeus.tool.common.Translation.getFont(this));
		refJeusDDBT.setFont(jeus.tool.common.Translation.getFont(this));
		if (refJeusDDCB.isSelected()) {
			refJeusDDLB.setEnabled(true);
			refJeusDDTF.setEnabled(true);
			refJeusDDBT.setEnabled(true);
			refJeusDDTF.setOpaque(true);
		} else {
			refJeusDDLB.setEnabled(false);
			refJeusDDTF.setEnabled(false);
			refJeusDDBT.setEnabled(false);
			refJeusDDTF.setOpaque(false);
		}
	}

	/**
	 * Returns null when the box is unchecked or the field is blank. Otherwise it returns the text
	 * untrimmed.
	 */
	public String getJeusDDPath() {
		if (!refJeusDDCB.isSelected())
			return null;
		if (refJeusDDTF.getText() == null || refJeusDDTF.getText().trim().equals(""))
			return null;
		return refJeusDDTF.getText();
	}

	/**
	 * Opens an XML-filtered file dialog and copies the chosen path into the text field. Cancelling
	 * leaves the field unchanged.
	 */
	public void refJeusDDPathSet() {
		String title = translation.getObject(LANGUAGE, "SelectJeusDescriptorFile");
		String extension = "xml";
		String description = translation.getObject(LANGUAGE, "JeusDescriptor");
		// The process-wide security manager is cleared for the dialog's lifetime. The finally
		// block restores it on every exit, including the early return at 405 and any exception.
		SecurityManager previousManager = System.getSecurityManager();
		System.setSecurityManager(null);
		try {
			DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(title, false, false);
			fileChooser.setFont(jeus.tool.common.Translation.getFont(this));
			fileChooser.setFilteringExtension(extension, description);
			String select_label = translation.getObject(LANGUAGE, "Select");
			int returnValue = fileChooser.showFileDialog(this, select_label);
			fileChooser.setFont(jeus.tool.common.Translation.getFont(this));
			if (returnValue != JFileChooser.APPROVE_OPTION)
				return;
			refJeusDDTF.setText(fileChooser.getSelectedFile().getPath());
		} finally {
			System.setSecurityManager(previousManager);
		}
	}

	public String getSourcePath() {
		return sourcePath;
	}

	/**
	 * Returns null if the table was never built. Otherwise it returns whatever the table reports
	 * as selected engines.
	 */
	public Hashtable getEngineList() {
		if (engineSelectTB == null)
			return null;
		return engineSelectTB.getEngineList();
	}

}
