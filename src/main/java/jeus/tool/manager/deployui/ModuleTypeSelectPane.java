/*
 * Builds a wizard page for choosing what kind of module to create and where its source lives. The
 * page has a fixed image on the left and a grid on the right with a heading, a text message, a
 * module-type combo box and a path field with a chooser button. Callers read the choices back
 * through getType, which returns the numeric code for the chosen type, and getSourcePath, which
 * returns the path text.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

public class ModuleTypeSelectPane extends JPanel implements WizardPanel {
	private static final String RESOURCE_DIR = ".." + WIOParameters.FS + "image";

	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;

	/**
	 * These initializers run in declaration order, after translation is created above, so each
	 * label is looked up once per panel for the language set at construction.
	 */
	String moduleType_label = translation.getObject(LANGUAGE, "ModuleType");
	String sourcePath_label = translation.getObject(LANGUAGE, "SourcePath");
	String set_label = translation.getObject(LANGUAGE, "Set");
	String deployCreateMsg_label = translation.getObject(LANGUAGE, "DeployCreateMsg");

	String id = "ModuleTypeSelectPane";

	public String getPanelID() {
		return id;
	}

	JPanel rightPane = new JPanel();

	JComboBox typeCB = new JComboBox();
	JLabel typeLB = new JLabel(moduleType_label);
	JLabel moduleNameLB = new JLabel(sourcePath_label);
	JTextField moduleNameTF = new JTextField();
	JButton moduleNameBT = new JButton(set_label);
	JLabel explainLB = new JLabel();
	String[] typeNames = { "Application Module", "EJB Module", "WEB Module", "Client Module", "RAR Module" };
	JTextArea explainArea = new JTextArea(deployCreateMsg_label);

	// context type codes, in the same order as typeNames
	int[] contextTypes = { 1103, 1100, 1101, 1102, 1105 };

	public ModuleTypeSelectPane() {
		try  {
			// Any exception from setInit is dropped here, so the panel keeps only the components
			// added before the throw.
			setInit();
		} catch (Exception e) {
		}
	}

	public void setInit() throws Exception {
		Translation.setUIFont(new javax.swing.plaf.FontUIResource(WIOParameters.FONT, Font.BOLD,WIOParameters.FONT_SIZE));
		ImageIcon leftImg = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/create-wizard.jpg"));
		JLabel imageLB = new JLabel(leftImg);
		String createNewModule_label = translation.getObject(LANGUAGE, "CreateNewModule");

		setLayout(new BorderLayout());
		add(imageLB, BorderLayout.WEST);

		// The fixed preferred width lets line wrap break the message into lines instead of
		// stretching the grid column.
		explainArea.setPreferredSize(new Dimension(170, 250));
		explainArea.setLineWrap(true);
		explainArea.setWrapStyleWord(true);
		explainArea.setEditable(false);
		explainArea.setOpaque(false);
		explainLB.setFont(new Font("font1", Font.BOLD, 16));
		explainLB.setText(createNewModule_label);
		imageLB.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 0));
		add(rightPane, BorderLayout.CENTER);
		rightPane.setLayout(new GridBagLayout());
		// Adding the first item to the empty combo box selects it, so getType has a valid index
		// even if the user never opens the list.
		for (int i = 0; i < typeNames.length; i++) {
			typeCB.addItem(typeNames[i]);
		}

		// The anchor 17 is GridBagConstraints.WEST and 10 is CENTER; a gridwidth of 2 makes the
		// heading span the label and value columns.
		rightPane.add(explainLB, new GridBagConstraints(0, 0, 2, 1, 0, 0, 17, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));

		rightPane.add(new JLabel("  "), new GridBagConstraints(0, 1, 2, 1, 0, 0, 17, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));
		rightPane.add(explainArea, new GridBagConstraints(0, 2, 2, 1, 0, 0, 10, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));

		// Grid rows 3 and 5 stay empty and GridBagLayout gives them no height, so the gaps come
		// from the insets and the spacer labels.
		rightPane.add(typeLB, new GridBagConstraints(0, 4, 1, 1, 0, 0, 17, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
		rightPane.add(typeCB, new GridBagConstraints(1, 4, 1, 1, 0, 0, 10, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));
		rightPane.add(moduleNameLB, new GridBagConstraints(0, 6, 1, 1, 0, 0, 17, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));

		JPanel pathPane = new JPanel();
		pathPane.setLayout(new BorderLayout());
		pathPane.add(moduleNameTF, BorderLayout.CENTER);
		pathPane.add(moduleNameBT, BorderLayout.EAST);
		// The inner BorderLayout keeps the button at its natural width and gives the rest of the
		// row to the text field.
		rightPane.add(pathPane, new GridBagConstraints(0, 7, 2, 1, 0, 0, 10, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));
		rightPane.add(new JLabel(" "), new GridBagConstraints(0, 8, 2, 1, 0, 0, 10, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));

		moduleNameBT.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)  { moduleNameSet(); }
		});
	}

	/**
	 * Opens a chooser that accepts files or directories; on cancel the field keeps its old text,
	 * otherwise it gets the chosen path.
	 */
	public void moduleNameSet() {
		String select_label = translation.getObject(LANGUAGE, "Select");
		String setModulePath_label = translation.getObject(LANGUAGE, "SetModulePath");
		DefaultPathFileChooser file = new DefaultPathFileChooser(setModulePath_label, false, true);
		file.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int returnVal = file.showFileDialog(this, select_label);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String srcPath = file.getSelectedFile().getPath();
		moduleNameTF.setText(srcPath);
	}

	/**
	 * Maps the combo index to the code at the same position, e.g. choosing "EJB Module" (index 1)
	 * returns 1100.
	 */
	public int getType() {
		return contextTypes[typeCB.getSelectedIndex()];
	}

	/**
	 * Returns whatever the field holds, typed or chosen, so it may be empty.
	 */
	public String getSourcePath() {
		return moduleNameTF.getText();
	}
}
