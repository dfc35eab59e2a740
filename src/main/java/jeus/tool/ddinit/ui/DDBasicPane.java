/*
 * Builds a wizard page where the user enters a module name and picks a base directory, a save
 * directory and, optionally, a separate source directory. setInit lays out the widgets once from
 * the constructor and wires every button and radio button to actionPerformed, which dispatches
 * either to a directory dialog or to setSelectRB. The two radio buttons decide whether the source
 * directory field is usable: in base mode it is disabled and emptied. Callers read the entered
 * values through the getters, which take the text boxes' current contents rather than the dialog
 * results, and can prefill them through the setters.
 */
package jeus.tool.ddinit.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.ddinit.JeusDDStatic;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

public class DDBasicPane extends JPanel implements WizardPanel, ActionListener {

	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	
    String id = "BasicPane";
    String TITLE = translation.getObject(LANGUAGE, "DDTitle");

    /**
     * Written only when a directory dialog is approved; the getters read the text boxes instead,
     * so typed edits and the String setters never update these three fields.
     */
    String baseDir;
    String saveDirPath;
    String sourceDir;
    
    String basicSetting_label = translation.getObject(LANGUAGE, "BasicSetting");
    String set_label = translation.getObject(LANGUAGE, "Set");
    String option_label = translation.getObject(LANGUAGE, "Option");

    JLabel titleLB = new JLabel(basicSetting_label);
    
    JTextField moduleNameTF = new JTextField();
    JTextField baseDirTF = new JTextField();
    JButton setBaseDirBT = new JButton(set_label);
    JTextField saveDirTF = new JTextField();
    JButton setSaveDirBT = new JButton(set_label);
    JTextField sourceDirTF = new JTextField();
    JButton setSourceDirBT = new JButton(set_label);
    JLabel optionLB = new JLabel(option_label + " : ");

    String saveAsBase_label = translation.getObject(LANGUAGE, "SameAsBase");
    String subDir_label = translation.getObject(LANGUAGE, "SubDir");
    
    JRadioButton baseRB = new JRadioButton(saveAsBase_label);
    JRadioButton pkgRB = new JRadioButton(subDir_label);
    /**
     * Groups the two radio buttons so that selecting one deselects the other.
     */
    ButtonGroup bg = new ButtonGroup();
    JTextArea explainArea = new JTextArea();

    public DDBasicPane() {
        try {
            setInit();
        } catch (Exception e) {
        }
    }

    public String getPanelID() {
        return id;
    }

    public void setInit() throws Exception {
        Translation.setUIFont(new FontUIResource(WIOParameters.FONT, java.awt.Font.BOLD, WIOParameters.FONT_SIZE));

        // Main grid: the title is in row 0, the explanation box in row 2 and the input grid in row
        // 3; each spans both columns and stretches horizontally.
        setLayout(new GridBagLayout());
        add(titleLB  , new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        
        bg.add(baseRB);
        bg.add(pkgRB);
        baseRB.addActionListener(this);
        pkgRB.addActionListener(this);
        // Base mode is the default; the setSelectRB call at the end of setInit applies it, which
        // disables the source-directory field.
        baseRB.setSelected(true);
        
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout());
        buttonPane.add(baseRB, null);
        buttonPane.add(pkgRB, null);
        
        setBaseDirBT.addActionListener(this);
        setSaveDirBT.addActionListener(this);
        setSourceDirBT.addActionListener(this);        
        // A read-only, transparent, word-wrapped text area makes the localized explanation read
        // like a label inside a line-bordered box.
        explainArea.setLineWrap(true);
        explainArea.setWrapStyleWord(true);
        explainArea.setEditable(false);
        explainArea.setOpaque(false);
        String ddInitBaseMsg_label = translation.getObject(LANGUAGE, "DDInitBaseMsg");
        explainArea.setText(ddInitBaseMsg_label);
        explainArea.setBorder(BorderFactory.createEmptyBorder(2, 2, 2 ,2));
        JPanel wrapPane = new JPanel();
        wrapPane.setLayout(new BorderLayout());
        Color lineColor = Color.decode("#4F588B");
        wrapPane.setBorder(BorderFactory.createLineBorder(lineColor));
        wrapPane.add(explainArea, BorderLayout.CENTER);
        add(wrapPane, 
            new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER
                                   , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));

        // Inner grid of five rows: module name (0), base directory with its Set button (1), the
        // source-directory label with the radio buttons (2), a blank label then the source field
        // and its Set button (3), and save directory with its Set button (4). Column 1 takes most
        // of the extra width, with weight 0.9 or 0.95 against 0.05 for the other columns.
        JPanel setPane = new JPanel();
        setPane.setLayout(new GridBagLayout());
        add(setPane, 
            new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER
                                   , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        
        String moduleName_label = translation.getObject(LANGUAGE, "ModuleName");
        String baseDir_label = translation.getObject(LANGUAGE, "BaseDir");
        String sourceDir_label = translation.getObject(LANGUAGE, "SourceDir");
        String saveDir_label = translation.getObject(LANGUAGE, "SaveDir");
            
        JLabel moduleNameLB = new JLabel(moduleName_label);
        setPane.add(moduleNameLB, new GridBagConstraints(0, 0, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER
                                               , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        setPane.add(moduleNameTF, new GridBagConstraints(1, 0, 1, 1, 0.95, 0.0, GridBagConstraints.CENTER
                                               , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        JLabel baseDirLB = new JLabel(baseDir_label);
        setPane.add(baseDirLB, new GridBagConstraints(0, 1, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER
                                               , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        setPane.add(baseDirTF, new GridBagConstraints(1, 1, 1, 1, 0.9, 0.0, GridBagConstraints.CENTER
                                               , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        setPane.add(setBaseDirBT, new GridBagConstraints(2, 1, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER
                                               , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        
        JLabel sourceDirLB = new JLabel(sourceDir_label);
        setPane.add(sourceDirLB, new GridBagConstraints(0, 2, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER
                                            , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        setPane.add(buttonPane, new GridBagConstraints(1, 2, 1, 1, 0.95, 0.0, GridBagConstraints.CENTER
                                            , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        // Placeholder label keeps column 0 of row 3 occupied, so the source field lines up under
        // the radio buttons.
        setPane.add(new JLabel(" "), new GridBagConstraints(0, 3, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER
                                            , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        
        setPane.add(sourceDirTF, new GridBagConstraints(1, 3, 1, 1, 0.9, 0.0, GridBagConstraints.CENTER
                                            , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        setPane.add(setSourceDirBT, new GridBagConstraints(2, 3, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER
                                            , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        
        JLabel saveDirLB = new JLabel(saveDir_label);
        setPane.add(saveDirLB, new GridBagConstraints(0, 4, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER
                                            , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        setPane.add(saveDirTF, new GridBagConstraints(1, 4, 1, 1, 0.9, 0.0, GridBagConstraints.CENTER
                                            , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        setPane.add(setSaveDirBT, new GridBagConstraints(2, 4, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER
                                               , GridBagConstraints.HORIZONTAL , new Insets(5, 5, 5, 5), 0, 0));
        // Runs last, after the radio buttons and source widgets exist, so the initial enabled
        // state matches the default selection.
        setSelectRB();
    }

    /**
     * Syncs the source-directory widgets to the radio selection. In base mode the field and its
     * button are disabled and the text is cleared, so getSourceDir then returns an empty string.
     * Switching back to the sub-directory option re-enables them but does not restore the cleared
     * text.
     */
    public void setSelectRB() {
        if(baseRB.isSelected())
        {
            sourceDirTF.setEnabled(false);                                            
            setSourceDirBT.setEnabled(false);
            sourceDirTF.setOpaque(false);
            sourceDirTF.setText("");
        }
        else {
            sourceDirTF.setEnabled(true);
            setSourceDirBT.setEnabled(true);
            sourceDirTF.setOpaque(true);
        }                
    }

    /**
     * Each check compares the event source by identity; the sources are distinct components, so at
     * most one branch runs per event.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == baseRB || e.getSource() == pkgRB) 
        {
            setSelectRB();
        }
        if(e.getSource() == setBaseDirBT)
        {
            setBase();
        }
        if(e.getSource() == setSaveDirBT)
        {
            setSaveDirPath();            
        }
        if(e.getSource() == setSourceDirBT)
        {
            setSourceDir();
        }
    }
    
    /**
     * Opens a directories-only chooser titled from the translation table. On cancel, or any result
     * other than approve, the field and the text box stay unchanged; otherwise both take the
     * chosen path. setBase and setSourceDir follow the same steps for their own field and text
     * box.
     */
    public void setSaveDirPath() {
    	
    	String selectSaveDir_label = translation.getObject(LANGUAGE, "SelectSaveDir");
    	String select_label = translation.getObject(LANGUAGE, "Select");
        DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(selectSaveDir_label, false, true);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal;
        returnVal = fileChooser.showFileDialog(this, select_label);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        saveDirPath = fileChooser.getSelectedFile().getPath();
        saveDirTF.setText(saveDirPath);
    }    

    public void setBase() {
    	String selectBaseDir_label = translation.getObject(LANGUAGE, "SelectBaseDir");
    	String select_label = translation.getObject(LANGUAGE, "Select");
        DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(selectBaseDir_label, false, true);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal;
        returnVal = fileChooser.showFileDialog(this, select_label);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        baseDir = fileChooser.getSelectedFile().getPath();
        baseDirTF.setText(baseDir);
    }

    /**
     * Only reachable while its Set button is enabled, which is in sub-directory mode.
     */
    public void setSourceDir() {
    	String selectSourceDir_label = translation.getObject(LANGUAGE, "SelectSourceDir");
    	String select_label = translation.getObject(LANGUAGE, "Select");
        DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(selectSourceDir_label, false, true);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal;
        returnVal = fileChooser.showFileDialog(this, select_label);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        sourceDir = fileChooser.getSelectedFile().getPath();
        sourceDirTF.setText(sourceDir);
    }

    /**
     * Reads the text box, not baseDir, and drops the last character when the text ends with
     * JeusDDStatic.FS, so only one trailing separator is removed. The other two directory getters
     * trim the same way.
     */
    public String getBaseDir() {
        String baseDir = baseDirTF.getText();
        if(baseDir.endsWith(JeusDDStatic.FS)) {
            baseDir = baseDir.substring(0, baseDir.length() - 1);
        }
        return baseDir;
    }
    
    /**
     * True for the base-directory option; false means the separate source directory from
     * getSourceDir applies.
     */
    public boolean isBaseMode() {
        return baseRB.isSelected();
    }
    
    public String getSaveDir() {
        String saveDir = saveDirTF.getText();
        if(saveDir.endsWith(JeusDDStatic.FS)) {
            saveDir = saveDir.substring(0, saveDir.length() - 1);
        }
        return saveDir;
    }
    
    public String getSourceDir() {
        String sourceDir = sourceDirTF.getText();
        if(sourceDir.endsWith(JeusDDStatic.FS)) {
            sourceDir = sourceDir.substring(0, sourceDir.length() - 1);
        }
        return sourceDir;
    }
    
    public String getModuleName() {
        return moduleNameTF.getText();
    }
    
    public void setModuleName(String value) {
        moduleNameTF.setText(value);
    }
    
    /**
     * Sets only the text box. In base mode the field stays disabled, and the next setSelectRB call
     * made in base mode clears it again.
     */
    public void setSourceDir(String value) {
        sourceDirTF.setText(value);
    }
    
    public void setSaveDir(String value) {
        saveDirTF.setText(value);
    }
    
    public void setBaseDir(String value) {
        baseDirTF.setText(value);
    }
    
    /**
     * Selects one radio button, and the group deselects the other. It then reapplies the enabled
     * state itself, because setSelected does not fire the action listener.
     */
    public void setMode(boolean isBase) {
    	if(isBase) {
    		baseRB.setSelected(isBase);
    	} else {
    		pkgRB.setSelected(true);
    	}
    	setSelectRB();
    }
}
