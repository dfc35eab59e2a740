/*
 * Builds a settings panel of XML parsing and writing options, each held by one Swing control.
 * Callers push values in with the set methods and read them back with the paired getters (named
 * show*, or getDTDDir for the text field). Label texts come from Translation lookups for
 * WIOParameters.LANGUAGE, done in field initializers, so they are fixed when the object is
 * constructed. The constructor lays everything out once through setInit, and option values live
 * only in the controls until a caller reads them.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.ConfigPane;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

public class XMLOptionPane extends ConfigPane {
    /**
     * Single Translation instance shared by every label lookup in this pane.
     */
    Translation translation = new Translation();
    /**
     * Copied once per instance as the fields initialize, so later changes to
     * WIOParameters.LANGUAGE do not relabel a pane that already exists.
     */
    String LANGUAGE = WIOParameters.LANGUAGE;

    // Labels
    String defaultValue_label = translation.getObject(LANGUAGE,
            "ShowDefaultValue");
    String generateSave_label = translation.getObject(LANGUAGE, "GenerateSave");
    String validiation_label = translation.getObject(LANGUAGE,
            "EnableValidiation");
    String defaultDtd_label = translation.getObject(LANGUAGE, "DefaultDtd");
    String forceDefaultDtd_label = translation.getObject(LANGUAGE,
            "ForceDefaultDtd");

    JLabel defaultLB = new JLabel(defaultValue_label);
    JCheckBox defaultCB = new JCheckBox();
    JLabel saveBackupLB = new JLabel(generateSave_label);
    JCheckBox saveBackupCB = new JCheckBox();
    JLabel validateLB = new JLabel(validiation_label);
    JCheckBox validateCB = new JCheckBox();
    JLabel dtdDirLB = new JLabel(defaultDtd_label);
    JTextField dtdDirTF = new JTextField();
    JLabel forceDefaultLB = new JLabel(forceDefaultDtd_label);
    JCheckBox forceDefaultCB = new JCheckBox();
    /**
     * These two checkboxes have no label field; their labels are created as locals inside setInit.
     */
    JCheckBox localDTDCB = new JCheckBox();
    JCheckBox ignoreOrderCB = new JCheckBox();
    /**
     * Outer container: a two-row GridLayout that gives the parsing group and the writing group
     * equal heights.
     */
    JPanel backPane = new JPanel();

    public XMLOptionPane() {
        try {
            // Any exception from setInit is discarded, so construction still returns, possibly
            // with a partly built layout.
            setInit();
        } catch (Exception exception) {
        }
    }

    /**
     * Builds both option groups, stacks them in backPane and installs backPane as this pane's
     * center; it is called from the constructor.
     */
    public void setInit() throws Exception {		
        // Runs before any control is added; the font is bold, with family and size taken from
        // WIOParameters.
        Translation.setUIFont(new FontUIResource(WIOParameters.FONT,
                Font.BOLD, WIOParameters.FONT_SIZE));
        backPane.setLayout(new GridLayout(2, 1));
        JPanel writingPane = new JPanel();
        JPanel parsingPane = new JPanel();

        // layout
        writingPane.setLayout(new GridBagLayout());
        parsingPane.setLayout(new GridBagLayout());

        // The order of adding decides the GridLayout row, so parsing is on top and writing below.
        backPane.add(parsingPane);
        backPane.add(writingPane);
        // border
        parsingPane.setBorder(BorderFactory.createEtchedBorder());
        writingPane.setBorder(BorderFactory.createEtchedBorder());

        String xmlParse_label = translation.getObject(LANGUAGE, "XMLParse");
		JLabel xmlParseLB;
        xmlParseLB = new JLabel(xmlParse_label);
        // The header spans both columns (gridwidth 2) and is the only cell with weightx 1.0, so
        // the group's grid widens to the panel width instead of staying centered at its preferred
        // size.
        parsingPane.add(xmlParseLB, new GridBagConstraints(0, 0, 2, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        // Each row below puts the label in column 0 and its control in column 1, with 5-pixel
        // insets on every side.
        parsingPane.add(validateLB, new GridBagConstraints(0, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        parsingPane.add(validateCB, new GridBagConstraints(1, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        String localDtdValidation_label = translation.getObject(LANGUAGE,
                "LocalDtdValid");
		JLabel localDtdLB;
        localDtdLB = new JLabel(localDtdValidation_label);
        parsingPane.add(localDtdLB, new GridBagConstraints(0, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        parsingPane.add(localDTDCB, new GridBagConstraints(1, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        String ignoreElement_label = translation.getObject(LANGUAGE,
                "IgnoreElement");
		JLabel ignoreLB;
        ignoreLB = new JLabel(ignoreElement_label);
        parsingPane.add(ignoreLB, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
                        5, 5, 5, 5), 0, 0));
        parsingPane.add(ignoreOrderCB, new GridBagConstraints(1, 3, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        // The writing group uses the same grid scheme: a header in row 0, then label and control
        // pairs.
        String xmlWriting_label = translation.getObject(LANGUAGE, "XMLWriting");
		JLabel xmlLB;
        xmlLB = new JLabel(xmlWriting_label);
        writingPane.add(xmlLB, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,
                        5, 5, 5), 0, 0));
        writingPane.add(defaultLB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,
                        5, 5, 5), 0, 0));
        writingPane.add(defaultCB, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,
                        5, 5, 5), 0, 0));
        // Row 2 is left empty. GridBagLayout gives a row with no components zero height, so this
        // row sits directly under the default-value row.
        writingPane.add(dtdDirLB, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,
                        5, 5, 5), 0, 0));
        writingPane.add(dtdDirTF, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,
                        5, 5, 5), 0, 0));
        writingPane.add(forceDefaultLB, new GridBagConstraints(0, 4, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        writingPane.add(forceDefaultCB, new GridBagConstraints(1, 4, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        writingPane.add(saveBackupLB, new GridBagConstraints(0, 5, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        writingPane.add(saveBackupCB, new GridBagConstraints(1, 5, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        // Empty 5-pixel margin around both groups.
        backPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        setLayout(new BorderLayout());
        add(backPane, BorderLayout.CENTER);
        // 400×315 is the size enclosing layouts use when they honor preferred sizes.
        setPreferredSize(new Dimension(400, 315));
    }

    /**
     * Stores the text as given; getDTDDir returns whatever the field holds at that moment,
     * including user edits, with no trimming or checking.
     */
    public void setDTDDir(String path) {
        dtdDirTF.setText(path);
    }

    public String getDTDDir() {
        return dtdDirTF.getText();
    }

    /**
     * Each set/show pair writes and reads one checkbox (setDefault/showDefault for defaultCB,
     * setForce/showForce for forceDefaultCB, and so on); show* reports the current tick state,
     * which the user may have changed since the last set call.
     */
    public void setDefault(boolean showDefault) {
        defaultCB.setSelected(showDefault);
    }

    public boolean showDefault() {
        return defaultCB.isSelected();
    }

    public void setForce(boolean val) {
        forceDefaultCB.setSelected(val);
    }

    public boolean showForce() {
        return forceDefaultCB.isSelected();
    }


    public void setValidate(boolean val) {
        validateCB.setSelected(val);
    }

    public boolean showValidate() {
        return validateCB.isSelected();
    }

    public void setLocalDTDValidate(boolean val) {
        localDTDCB.setSelected(val);
    }

    public boolean showLocalDTDValidate() {
        return localDTDCB.isSelected();
    }

    public void setIgnoreElementOrder(boolean val) {
        ignoreOrderCB.setSelected(val);
    }

    public boolean showIgnoreElementOrder() {
        return ignoreOrderCB.isSelected();
    }

    public void setSaveBackup(boolean val) {
        saveBackupCB.setSelected(val);
    }
    
    public boolean showSaveBackup() {
        return saveBackupCB.isSelected();
    }
    
}
