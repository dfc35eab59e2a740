/*
 * Collects the inputs for a conversion as one wizard step, using a card layout to switch between
 * two forms: a single domain directory, or an EJB module source with an output option. setType
 * picks which form is shown, and a caller later reads the chosen values back through the getters.
 * In the module form, two radio buttons switch an inner card between a save-directory row and a
 * panel of engine choices with an FTP check box. Each Set button opens a chooser and copies the
 * picked path into its text field, but only when the user approves.
 */
package jeus.tool.converter.weblogic.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

public class ConvertBasicPane extends JPanel implements WizardPanel, ActionListener {
    /**
     * Copied when the pane is created; every label below is looked up in this language.
     */
    String LANGUAGE = WIOParameters.LANGUAGE;

    /**
     * Declared above the label fields because field initializers run in textual order and each
     * label initializer calls this object; declared any lower, it would still be null when they
     * run.
     */
    Translation translation = new Translation();

    String id = "ConvertBasicPane";

    String TITLE = "JEUS DD Conversion";

    /**
     * Set only by setSource after an approved choice; getSourcePath reads sourcePathTF instead, so
     * a path typed into the field also counts.
     */
    String sourcePath; // selected path of the module source.

    /**
     * Set only by setDomainSource, and getDomainPath returns this value, so text typed directly
     * into domainPathTF is not seen through that getter.
     */
    String domainPath; // selected path of the domain source.

    /**
     * Set by setSaveDirPath, but getSaveDir reads saveDirTF, so the field's current text is what
     * callers get.
     */
    String saveDirPath; // selected path of the save directory.

    String sourcePathSet_label = translation.getObject(LANGUAGE, "SourcePath");

    String set_label = translation.getObject(LANGUAGE, "Set");

    String option_label = translation.getObject(LANGUAGE, "Option");

    String jeusDDcreate_label = translation.getObject(LANGUAGE, "JeusDDCreate");

    String preDeployment_label = translation.getObject(LANGUAGE, "PreDeployment");

    String ftpJeusDD_label = translation.getObject(LANGUAGE, "FTPJEUSDD");

    JLabel sourceLB = new JLabel(sourcePathSet_label);

    JTextField sourcePathTF = new JTextField();

    /**
     * All three Set buttons share this label text; actionPerformed tells them apart by comparing
     * the event source with each button object.
     */
    JButton setBT = new JButton(set_label);

    JButton setSaveDirBT = new JButton(set_label);

    JLabel optionLB = new JLabel(option_label + " : ");

    JRadioButton ddOnlyRB = new JRadioButton(jeusDDcreate_label);

    JRadioButton preRB = new JRadioButton(preDeployment_label);

    ButtonGroup bg = new ButtonGroup();

    JTextField saveDirTF = new JTextField();

    JPanel detailOptionPane = new JPanel();

    JCheckBox ftpddonlyCB = new JCheckBox(ftpJeusDD_label);

    /**
     * Created partway through setInit; getEngineList dereferences it, so that getter relies on
     * setInit having reached that step.
     */
    EngineSelectPane engineSelectPane = null;

    JPanel backEJBModulePane = new JPanel();

    JPanel backDomainPane = new JPanel();

    JButton setDomainBT = new JButton(set_label);

    JTextField domainPathTF = new JTextField();

    /**
     * Outer card layout that switches between the domain form and the module form; its card names
     * are the type constants converted to strings.
     */
    CardLayout myLayout = new CardLayout();

    /**
     * Matches the card shown at start: a CardLayout first shows the first card added, and setInit
     * adds backDomainPane first.
     */
    int currentType = ConvertTypeSelectPane.ACTION_FROM_DOMAIN;

    public ConvertBasicPane() {
        super();
        try {
            setInit();
        } catch (Exception e) {
        }
    }

    public String getPanelID() {
        return id;
    }

    public void setInit() throws Exception {
        Translation translation = this.translation;
        Translation.setUIFont(new javax.swing.plaf.FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

        backEJBModulePane.setLayout(new GridBagLayout());
        backDomainPane.setLayout(new GridBagLayout());

        // Module form grid: row 0 holds the label across both columns, row 1 pairs the Set button
        // with the path field, row 2 the option label and the radio buttons added later, row 3 the
        // inner option cards across both columns.
        backEJBModulePane.add(sourceLB, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        backEJBModulePane.add(setBT, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        backEJBModulePane.add(sourcePathTF, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        backEJBModulePane.add(optionLB, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // This pane is the single listener for all three Set buttons; actionPerformed dispatches
        // on the event source.
        setBT.addActionListener(this);
        setDomainBT.addActionListener(this);
        setSaveDirBT.addActionListener(this);

        JPanel rbPane = new JPanel(new FlowLayout());
        rbPane.add(ddOnlyRB, null);
        rbPane.add(preRB, null);
        // Preselecting the DD-only option matches the inner card shown at start, because
        // ddOnlyPane is the first card added to detailOptionPane.
        ddOnlyRB.setSelected(true);

        // Putting both buttons in one group lets only one be selected at a time, so isPredeploy
        // alone tells which option applies.
        bg.add(ddOnlyRB);
        bg.add(preRB);

        preRB.addActionListener(this);
        ddOnlyRB.addActionListener(this);

        String saveDir_label = translation.getObject(LANGUAGE, "SaveDir");

        // Inner card panel whose card names "ddonly" and "pre" must match the strings
        // actionPerformed passes to show.
        detailOptionPane.setLayout(new CardLayout());

        JPanel ddOnlyPane = new JPanel();
        ddOnlyPane.setLayout(new GridBagLayout());

        JLabel saveDirL = new JLabel(saveDir_label);
        // Weights of 0.05, 0.9 and 0.05 give nearly all extra width to the save-directory text
        // field.
        ddOnlyPane.add(saveDirL, new GridBagConstraints(0, 0, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        ddOnlyPane.add(saveDirTF, new GridBagConstraints(1, 0, 1, 1, 0.9, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        ddOnlyPane.add(setSaveDirBT, new GridBagConstraints(2, 0, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        String noteMsg_label = translation.getObject(LANGUAGE, "DDNoteMsg");

        JPanel preOptionPane = new JPanel();
        preOptionPane.setLayout(new BorderLayout());

        // Engine choices for pre-deployment; getEngineList reads the current selection from this
        // pane.
        engineSelectPane = new EngineSelectPane(EngineSelectPane.EJB);

        JLabel noteMsgL = new JLabel(noteMsg_label);

        preOptionPane.add(noteMsgL, BorderLayout.NORTH);
        preOptionPane.add(engineSelectPane, BorderLayout.CENTER);
        preOptionPane.add(ftpddonlyCB, BorderLayout.SOUTH);

        detailOptionPane.add(ddOnlyPane, "ddonly");
        detailOptionPane.add(preOptionPane, "pre");

        backEJBModulePane.add(rbPane, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        backEJBModulePane.add(detailOptionPane, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        String domainDirSet_label = translation.getObject(LANGUAGE, "DomainDirSet");

        JLabel domainDirL = new JLabel(domainDirSet_label);

        backDomainPane.add(domainDirL, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        backDomainPane.add(setDomainBT, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        backDomainPane.add(domainPathTF, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // Cards are keyed by String.valueOf of the type constants, so
        // setType(ACTION_FROM_EJB_MODULE) shows backEJBModulePane by passing that same int.
        setLayout(myLayout);

        this.add(backDomainPane, String.valueOf(ConvertTypeSelectPane.ACTION_FROM_DOMAIN));
        this.add(backEJBModulePane, String.valueOf(ConvertTypeSelectPane.ACTION_FROM_EJB_MODULE));
    }

    public void showTheRightOne() {
        // The layout returned here is the myLayout field installed in setInit; the local name
        // shadows that field.
        CardLayout myLayout = (CardLayout) getLayout();
        myLayout.show(this, String.valueOf(currentType));
    }

    /**
     * Stores the type and switches the visible card at once; getType then reports the same value.
     */
    public void setType(int typeValue) {
        currentType = typeValue;
        showTheRightOne();
    }

    public int getType() {
        return currentType;
    }

    /**
     * Each check runs separately, so an event triggers only the branch for its own source; the
     * radio branch runs for either button and reads preRB's state rather than which button fired.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == setBT)
            setSource();

        if (e.getSource() == setDomainBT)
            setDomainSource();

        if (e.getSource() == preRB || e.getSource() == ddOnlyRB) {
            CardLayout cl = (CardLayout) detailOptionPane.getLayout();
            if (preRB.isSelected())
                cl.show(detailOptionPane, "pre");
            else
                cl.show(detailOptionPane, "ddonly");
        }

        /* _JeusDD file Save dir */
        if (e.getSource() == setSaveDirBT) {
            this.setSaveDirPath();
        }
    }

    /**
     * Reads the save directory path of JeusDD to path field.
     */
    public void setSaveDirPath() {
        String selectSaveDir_label = translation.getObject(LANGUAGE, "SelectSaveDir");
        String select_label = translation.getObject(LANGUAGE, "Select");

        DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(selectSaveDir_label, false, true);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The dialog is limited to directories by the line above.
        int returnVal = fileChooser.showFileDialog(this, select_label);
        // Any result other than approval, such as cancel, leaves saveDirPath and the text field
        // unchanged.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        saveDirPath = fileChooser.getSelectedFile().getPath();
        saveDirTF.setText(saveDirPath);
    }

    /**
     * Reads the domain path.
     */
    public void setDomainSource() {
        String openDeployUnit_label = translation.getObject(LANGUAGE, "OpenDeployUnit");
        String select_label = translation.getObject(LANGUAGE, "Select");

        DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(openDeployUnit_label, false, true);
        // Domain sources are picked as directories, never as single files.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // sets the folder only.
        int returnVal = fileChooser.showFileDialog(this, select_label);
        // On cancel the previous domainPath and field text stay as they were.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        domainPath = fileChooser.getSelectedFile().getPath();
        domainPathTF.setText(domainPath);
    }

    /**
     * Returns domain path.
     */
    public String getDomainPath() {
        return domainPath;
    }

    /**
     * Reads the source path.
     */
    public void setSource() {
        String openDeployUnit_label = translation.getObject(LANGUAGE, "OpenDeployUnit");
        String select_label = translation.getObject(LANGUAGE, "Select");

        DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(openDeployUnit_label, false, true);
        // Allows both a single file and a directory as the module source.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); // sets files and folders
        int returnVal = fileChooser.showFileDialog(this, select_label);
        // On cancel the previous sourcePath and field text stay as they were.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        sourcePath = fileChooser.getSelectedFile().getPath();
        sourcePathTF.setText(sourcePath);
    }

    /**
     * Returns selected path.
     */
    public String getSourcePath() {
        // Returns the field text rather than sourcePath, so a typed path is returned even if the
        // chooser was never used; an empty field gives an empty string.
        return sourcePathTF.getText();
    }

    /**
     * Returns whether pre-deployment is selected.
     */
    public boolean isPredeploy() {
        // Because the two radio buttons share a group, false means the DD-only option is chosen.
        return preRB.isSelected();
    }

    /**
     * Returns the directory where jeus dd is saved.
     */
    public String getSaveDir() {
        // Reads the text field, so typed edits are included; returns an empty string when nothing
        // was chosen or typed.
        return saveDirTF.getText();
    }

    /**
     * Returns if the jeus dd is ftp'd only.
     */
    public boolean isFTPDDOnly() {
        // The box sits on the pre-deployment card, but its state is returned no matter which
        // option is selected.
        return ftpddonlyCB.isSelected();
    }

    /**
     * Returns selected engine list.
     */
    public Hashtable getEngineList() {
        // Delegates to engineSelectPane, which setInit creates; the table's contents are defined
        // by that pane.
        return engineSelectPane.getSelectedEngineList();
    }

}
