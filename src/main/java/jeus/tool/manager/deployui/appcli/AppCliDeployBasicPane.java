/*
 * Builds the first wizard card for deploying an application client module: a title with a wrapped
 * explanation, an editable module name prefilled from the source file name, a JNLP export
 * checkbox, a node selection table, and an optional path to an existing descriptor with a file
 * chooser. The constructor stores the source path and module, then setInit lays the components out
 * on a GridBagLayout and wires two listeners. The descriptor checkbox drives refJeusDDSelect,
 * which setInit also calls once, so the path controls start disabled. The owning wizard reads the
 * getters when the user leaves this card.
 */
package jeus.tool.manager.deployui.appcli;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.configui.MultiSelectTable;
import jeus.tool.deployment.ApplicationClientModule;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.tool.manager.common.WizardPanel;

public class AppCliDeployBasicPane extends JPanel implements WizardPanel {
    Translation translation = new Translation();

    String LANGUAGE = WIOParameters.LANGUAGE;

    /**
     * Returned by getPanelID as this card's identifier.
     */
    String id = "AppCliDeployBasicPane";

    String TITLE = translation.getObject(LANGUAGE, "AppCliModuleDeployment");

    JPanel backPane = new JPanel();

    /**
     * Path of the archive being deployed; setInit derives the default module name from its last
     * path element.
     */
    String sourcePath = "";

    JLabel explainLB = new JLabel();

    String moduleName_label = translation.getObject(LANGUAGE, "ModuleName");

    String nodeSelection_label = translation.getObject(LANGUAGE, "NodeSelection");

    JLabel moduleNameLB = new JLabel(moduleName_label);

    JTextField moduleNameTF = new JTextField();

    JLabel jnlpExportLB = new JLabel("JNLP Export");

    JCheckBox jnlpExportCB = new JCheckBox();

    /**
     * Assigned in setInit from NodeEngineTableFactory; getNodeList reads its selected values.
     */
    MultiSelectTable nodeSelectTB;

    String appCliExplain_label = translation.getObject(LANGUAGE, "AppCliExplain");

    JTextArea explainArea = new JTextArea(appCliExplain_label);

    JLabel nodeSelectLB = new JLabel(nodeSelection_label);

    ApplicationClientModule appCliModule;

    String useJeusDD_label = translation.getObject(LANGUAGE, "UseExistingJeusDD");

    JCheckBox refJeusDDCB = new JCheckBox(useJeusDD_label);

    String path_label = translation.getObject(LANGUAGE, "Path");

    String set_label = translation.getObject(LANGUAGE, "Set");

    JLabel refJeusDDLB = new JLabel(path_label);

    JTextField refJeusDDTF = new JTextField();

    JButton refJeusDDBT = new JButton(set_label);

    public AppCliDeployBasicPane(String sourcePath, ApplicationClientModule myUnit) {
        this.sourcePath = sourcePath;
        this.appCliModule = myUnit;
        // Any exception from setInit fails construction, so a partly built panel is never used.
        try {
            setInit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

    }

    @Override
    public String getPanelID() {
        return id;
    }

    public void setInit() throws Exception {
        setLayout(new BorderLayout());
        add(backPane, BorderLayout.CENTER);
        explainArea.setLineWrap(true);
        explainArea.setWrapStyleWord(true);
        explainArea.setEditable(false);
        explainArea.setOpaque(false);
        explainLB.setFont(new Font("font1", Font.BOLD, 16));
        explainLB.setText(TITLE);
        explainLB.setFont(Translation.getFont(this));

        // Prefills the name by stripping the directory and last extension. For example, a source
        // ending in client.jar gives client.
        moduleNameTF.setText(getModuleName(sourcePath));

        backPane.setLayout(new GridBagLayout());
        // Grid rows are sparse (0 to 3, 6, 8 to 12, 15 and 16). GridBagLayout gives rows with no
        // component no height, and the blank labels act as vertical spacers.
        backPane.add(explainLB, new GridBagConstraints(0, 0, 2, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));
        backPane.add(new JLabel("  "), new GridBagConstraints(0, 1, 2, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));
        backPane.add(explainArea, new GridBagConstraints(0, 2, 2, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));
        backPane.add(new JLabel(" "), new GridBagConstraints(0, 3, 2, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        backPane.add(new JLabel(" "), new GridBagConstraints(0, 6, 2, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        moduleNameLB.setFont(Translation.getFont(this));
        backPane.add(moduleNameLB, new GridBagConstraints(0, 8, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
        backPane.add(moduleNameTF, new GridBagConstraints(1, 8, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));
        backPane.add(jnlpExportLB, new GridBagConstraints(0, 9, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
        backPane.add(jnlpExportCB, new GridBagConstraints(1, 9, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));
        backPane.add(new JLabel("   "), new GridBagConstraints(0, 10, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
        backPane.add(new JLabel("   "), new GridBagConstraints(1, 10, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0));

        NodeEngineTableFactory tableFactory = new NodeEngineTableFactory();
        nodeSelectTB = tableFactory.getNodeTable();
        nodeSelectTB.setPreferredSize(new Dimension(170, 70));
        nodeSelectLB.setFont(Translation.getFont(this));
        backPane.add(nodeSelectLB, new GridBagConstraints(0, 11, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));
        // The table spans three columns and gets 40 extra pixels of internal height (ipady) on top
        // of its preferred height of 70.
        backPane.add(nodeSelectTB, new GridBagConstraints(0, 12, 3, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 40));
        backPane.add(new JLabel(" "), new GridBagConstraints(0, 16, 2, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0));

        JPanel jeusDDPane = new JPanel();

        jeusDDPane.setLayout(new GridBagLayout());
        refJeusDDCB.setFont(Translation.getFont(this));
        // Each click re-reads the checkbox state so the path field and Set button follow it.
        refJeusDDCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refJeusDDSelect();
            }
        });
        // Places the checkbox text to the left of the box.
        refJeusDDCB.setHorizontalTextPosition(SwingConstants.LEFT);
        jeusDDPane.add(refJeusDDCB, new GridBagConstraints(0, 0, 5, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        jeusDDPane.add(refJeusDDBT, new GridBagConstraints(0, 1, 4, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        jeusDDPane.add(refJeusDDTF, new GridBagConstraints(4, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // The descriptor sub-panel sits at row 15, below the node table at row 12 and above the
        // spacer at row 16.
        backPane.add(jeusDDPane, new GridBagConstraints(0, 15, 2, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        refJeusDDBT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refJeusDDPathSet();
            }
        });

        // Applies the initial unselected state, so the path field and Set button start disabled
        // until the checkbox is ticked.
        refJeusDDSelect();
    }

    /**
     * Opens a file chooser filtered to xml files and, on approval, copies the chosen file's path
     * into the path field. On cancel the field keeps its previous text.
     */
    public void refJeusDDPathSet() {
        String title = "Select JEUS Descriptor file";
        String extension = "xml";
        String description = " JEUS Descriptor File";
        // The global security manager is cleared while the chooser is open. The finally block puts
        // back the previous one even if the chooser throws.
        SecurityManager previousManager = System.getSecurityManager();
        System.setSecurityManager(null);
        try {
            DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(title, false, false);
            fileChooser.setFilteringExtension(extension, description);
            String select_label = translation.getObject(LANGUAGE, "Select");
            int returnValue = fileChooser.showFileDialog(this, select_label);
            fileChooser.setFont(Translation.getFont(this));
            // 0 means the user approved a selection
            if (returnValue != 0)
                return;
            refJeusDDTF.setText(fileChooser.getSelectedFile().getPath());
        } finally {
            System.setSecurityManager(previousManager);
        }
    }

    /**
     * Enables the path label, field and Set button, and makes the field opaque, only while the
     * checkbox is selected. Otherwise all three are disabled and the field is drawn transparent.
     */
    public void refJeusDDSelect() {
        refJeusDDLB.setFont(Translation.getFont(this));
        refJeusDDBT.setFont(Translation.getFont(this));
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
     * Returns null when the checkbox is off or the field is empty or whitespace only. Otherwise it
     * returns the untrimmed text, so " a.xml" keeps its leading space.
     */
    public String getJeusDDPath() {
        if (!refJeusDDCB.isSelected())
            return null;
        if (refJeusDDTF.getText() == null || refJeusDDTF.getText().trim().equals(""))
            return null;
        return refJeusDDTF.getText();
    }

    /**
     * Takes the part after the last WIOParameters.FS and drops everything from the last dot. With
     * FS "/", the input "/d/app.client.jar" gives "app.client.jar" and then "app.client". When FS
     * is absent, lastIndexOf gives -1 and the whole string is kept. A name whose only dot is
     * first, such as ".jar", yields an empty string. Null, empty or blank input is returned
     * unchanged.
     */
    public String getModuleName(String source) {

        if (source == null || source.trim().equals(""))
            return source;

        String name = source.substring(source.lastIndexOf(WIOParameters.FS) + 1);
        int index = name.lastIndexOf('.');
        if (index >= 0) {
            return name.substring(0, index);
        } else
            return name;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Casts the table's value to a Vector; the dialog's check treats null or empty as no node
     * selected.
     */
    public Vector getNodeList() {
        return (Vector) nodeSelectTB.getValue();
    }

    /**
     * Returns the field text as the user left it, untrimmed, which may differ from the prefilled
     * name.
     */
    public String getModuleName() {
        return moduleNameTF.getText();
    }

    /**
     * Decides in the dialog whether the JNLP card is inserted before the progress card.
     */
    public boolean isJNLPExport() {
        return jnlpExportCB.isSelected();
    }
}
