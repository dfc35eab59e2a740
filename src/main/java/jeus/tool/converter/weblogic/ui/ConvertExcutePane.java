/*
 * Runs the chosen conversion as the final wizard step and shows its console output. Callers first
 * pass settings in through the setters (type, domain path, source names and paths, save directory,
 * pre-deployment mode, engines, FTP flag). The Start button then calls execute, which takes a copy
 * of the module names from the table and starts an InvokeThread. That thread redirects System.out
 * into the text area, converts either the domain directory or each module source in turn, then
 * restores the stream and re-enables Start. ModuleInfoPane is the table that pairs each source
 * name with an editable module name, with its fields stored in the shared moduleNameList.
 */
package jeus.tool.converter.weblogic.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.TAPrintStream;
import jeus.tool.common.Translation;
import jeus.tool.converter.weblogic.wltojeus.WLDomainToJeus;
import jeus.tool.converter.weblogic.wltojeus.WLEJBToJeus;
import jeus.tool.converter.weblogic.wltojeus.WLParameter;
import jeus.tool.deployment.EJBModule;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.tool.manager.common.WizardPanel;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class ConvertExcutePane extends JPanel implements WizardPanel, ActionListener {
    String id = "ConvertExcutePane";

    public static String FS = WLParameter.FS;

    String TITLE = "JEUS DD Conversion";

    String LANGUAGE = WIOParameters.LANGUAGE;

    Translation translation = new Translation();

    String start_label = translation.getObject(LANGUAGE, "Start");

    String clearOutput_label = translation.getObject(LANGUAGE, "ClearOutput");

    JButton exeBT = new JButton(start_label);

    JButton resetBT = new JButton(clearOutput_label);

    /**
     * Receives converter output while InvokeThread has System.out redirected; clearTrace and
     * setInitValues empty it.
     */
    JTextArea taskOutput;

    ArrayList sourceList;

    /**
     * Full paths of the module sources; InvokeThread pairs entry i with entry i of moduleList, so
     * the order must match the names given to setInitValues.
     */
    ArrayList sourcePathList;

    /**
     * Copy of the module names taken by getFinalModuleList just before each run.
     */
    ArrayList moduleList;

    /**
     * Output directory passed to generateJeusDD when pre-deployment mode is off.
     */
    String SAVE_DIR = null;

    boolean isPreMode = false;

    boolean ddFTPOnly = false;

    /**
     * Maps each source name to the text field holding its module name; ModuleInfoPane.setInit
     * fills it and getModuleList reads it.
     */
    Hashtable moduleNameList = new Hashtable();

    /**
     * The table's constructor reads translation from this owner, so translation has to be declared
     * above this field, because field initializers run in textual order.
     */
    ModuleInfoPane mPane = new ModuleInfoPane(ConvertExcutePane.this);

    /**
     * Null until setDeployEngineList is called; a pre-deployment run returns without converting
     * while it is null.
     */
    Hashtable engineList = null;

    JPanel optionPaneContainer = new JPanel();

    JPanel domainInfoPane = new JPanel();

    /**
     * Matches the card shown at start, because a CardLayout first shows the first card added to
     * optionPaneContainer.
     */
    int currentType = ConvertTypeSelectPane.ACTION_FROM_DOMAIN;

    JTextField domainPathTF = new JTextField();

    JPanel taskPane = new JPanel();

    Color lineColor = Color.decode("#4F588B");

    CardLayout cardLayout = new CardLayout();

    /**
     * Opens deploy units from their paths during pre-deployment runs.
     */
    DeployUnitManager moduleRepository = new DeployUnitManager();

    public ConvertExcutePane() {
        super();

        try {
            setInit();
        } catch (Exception e) {
        }
    }

    public String getPanelID() {
        return id;
    }

    public int getType() {
        return currentType;
    }

    public void setInit() throws Exception {
        Translation translation = this.translation;
        Translation.setUIFont(new javax.swing.plaf.FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

        setLayout(new BorderLayout());

        JPanel topPane = new JPanel();
        topPane.setLayout(new GridBagLayout());

        String conversiosnInfo_label = translation.getObject(LANGUAGE, "ConversionInfo");

        JLabel conversionInfoL = new JLabel(conversiosnInfo_label);
        topPane.add(conversionInfoL, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        domainInfoPane.setLayout(new GridBagLayout());
        String domainDir_label = translation.getObject(LANGUAGE, "DomainDir");
        JLabel domainL = new JLabel(domainDir_label);
        domainInfoPane.add(domainL, new GridBagConstraints(0, 0, 1, 1, .02, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        domainInfoPane.add(domainPathTF, new GridBagConstraints(1, 0, 1, 1, .98, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Read-only here; the text comes from setDomainSource, and a domain run converts exactly
        // this text.
        domainPathTF.setEditable(false);

        optionPaneContainer.setLayout(cardLayout);
        // Card names are the type constants as strings, so setType(ACTION_FROM_EJB_MODULE) shows
        // the module table.
        optionPaneContainer.add(domainInfoPane, String.valueOf(ConvertTypeSelectPane.ACTION_FROM_DOMAIN));
        optionPaneContainer.add(mPane, String.valueOf(ConvertTypeSelectPane.ACTION_FROM_EJB_MODULE));

        topPane.add(optionPaneContainer, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        taskOutput = new JTextArea(8, 25);
        taskOutput.setMargin(new Insets(5, 5, 5, 5));
        taskOutput.setEditable(false);

        taskPane.setLayout(new BorderLayout());
        taskPane.add(new JScrollPane(taskOutput), BorderLayout.CENTER);
        taskPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        add(topPane, BorderLayout.NORTH);
        add(taskPane, BorderLayout.CENTER);

        JPanel buttomPane = new JPanel();
        buttomPane.setLayout(new FlowLayout());
        buttomPane.add(exeBT, null);
        buttomPane.add(resetBT, null);
        exeBT.addActionListener(this);
        resetBT.addActionListener(this);

        add(buttomPane, BorderLayout.SOUTH);
    }

    public void showTheRightOne() {
        cardLayout.show(optionPaneContainer, String.valueOf(currentType));
    }

    public void setType(int typeValue) {
        currentType = typeValue;
        showTheRightOne();
    }

    public void setDomainSource(String domainPath) {
        domainPathTF.setText(domainPath);
    }

    /**
     * Rebuilds the module table from the given source names and empties the output area, so a new
     * set of sources starts with a clean trace.
     */
    public void setInitValues(ArrayList sourceList) {
        mPane.setInitValues(sourceList);
        clearTrace();
    }

    public void setSourcePathList(ArrayList sourcePathList) {
        this.sourcePathList = sourcePathList;
    }

    public void setSaveDir(String val) {
        SAVE_DIR = val;
    }

    public void setPreMode(boolean val) {
        isPreMode = val;
    }

    public void setDeployEngineList(Hashtable engineList) {
        this.engineList = engineList;
    }

    public void setDDFTPOnly(boolean val) {
        ddFTPOnly = val;
    }

    public void clearTrace() {
        taskOutput.setText("");
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == exeBT)
            execute();

        if (e.getSource() == resetBT)
            clearTrace();
    }

    public void execute() {
        // Module names are captured here, on the calling thread, before the worker starts;
        // disabling Start keeps the button from starting a second run until the worker turns it
        // back on.
        getFinalModuleList();
        InvokeThread ex = new InvokeThread(ConvertExcutePane.this);
        exeBT.setEnabled(false);
        ex.start();
    }

    public ArrayList getFinalModuleList() {
        // Stores the result in moduleList as well as returning it, because InvokeThread reads that
        // field; the result is null if no source list was given to the table.
        if (mPane == null)
            return null;
        moduleList = mPane.getModuleList();
        return moduleList;
    }

    public static class ModuleInfoPane extends JPanel {
        /**
         * Names last passed to setInitValues; getModuleList walks this list, so it sets the order
         * of the returned names.
         */
        ArrayList sourceList;

        private final ConvertExcutePane owner;

        public ModuleInfoPane(ConvertExcutePane aOwner) {
            owner = aOwner;

            try {
                setInit(null);
            } catch (Exception e) {
            }
        }

        public void setInitValues(ArrayList sourceList) {
            this.sourceList = sourceList;
            setInit(sourceList);
        }

        public void setInit(ArrayList sourceList) {
            // Removing the old rows first makes repeated calls replace the table rather than
            // append to it.
            removeAll();
            // Zero rows means as many rows as needed, in two columns: source name, then module
            // name.
            this.setLayout(new GridLayout(0, 2));
            String sourceName_label = owner.translation.getObject("SourceName");
            String moduleName_label = owner.translation.getObject("ModuleName");

            JLabel srcLB = new JLabel(sourceName_label);
            JLabel moduleNameLB = new JLabel(moduleName_label);
            srcLB.setBorder(BorderFactory.createLineBorder(owner.lineColor));
            moduleNameLB.setBorder(BorderFactory.createLineBorder(owner.lineColor));
            add(srcLB);
            add(moduleNameLB);
            // With no list only the header row is shown; the constructor relies on this to build
            // the first, empty table.
            if (sourceList == null)
                return;
            int i;
            for (i = 0; i < sourceList.size(); i++) {
                String srcName = (String) sourceList.get(i);
                String moduleName = srcName;

                // module name defaults to the source name without its extension
                int index = srcName.lastIndexOf('.');

                // Cuts from the last dot on, e.g. "shop.ejb.jar" gives "shop.ejb"; a name with no
                // dot is kept whole.
                if (index >= 0) {
                    moduleName = srcName.substring(0, index);
                }
                JLabel srcListLB = new JLabel("  " + srcName);
                srcListLB.setBorder(BorderFactory.createLineBorder(owner.lineColor));
                add(srcListLB);
                JTextField myField = new JTextField();
                myField.setBorder(BorderFactory.createLineBorder(owner.lineColor));

                // The two leading spaces are only padding; getModuleList trims them, so "  shop"
                // comes back as "shop".
                myField.setText("  " + moduleName);
                // Keyed by source name, so two equal names share one entry and both rows then read
                // the later field.
                owner.moduleNameList.put(sourceList.get(i), myField);
                add(myField);
            }
        }

        public ArrayList getModuleList() {
            if (sourceList == null)
                return null;
            ArrayList moduleList = new ArrayList();
            for (int i = 0; i < sourceList.size(); i++) {
                String srcName = (String) sourceList.get(i);
                // Looked up by the same source name used as the key in setInit; when no field is
                // found, the source name itself is used.
                JTextField myField = (JTextField) owner.moduleNameList.get(srcName);
                if (myField == null)
                    moduleList.add(srcName);
                else {
                    // Trimming removes the display padding as well as any spaces the user typed at
                    // either end.
                    moduleList.add(myField.getText().trim());
                }
            }
            return moduleList;
        }
    }

    /**
     * Worker thread for one conversion run; it reads the owner's fields directly, which execute
     * and the setters have filled beforehand.
     */
    static class InvokeThread extends Thread {
        private final ConvertExcutePane owner;

        public InvokeThread(ConvertExcutePane aOwner) {
            owner = aOwner;
        }

        public void run() {
            owner.exeBT.setEnabled(false);

            PrintStream originalOut = System.out;
            // Redirecting the process-wide System.out sends the converters' printed progress into
            // taskOutput; each early return and the normal end restore originalOut and re-enable
            // Start.
            System.setOut(new TAPrintStream(owner.taskOutput, originalOut));

            if (owner.currentType == ConvertTypeSelectPane.ACTION_FROM_DOMAIN) {
                WLDomainToJeus dconv = new WLDomainToJeus();
                try {
                    // Converts using the text shown in domainPathTF; if it throws, the stack trace
                    // is printed and the finish dialog is skipped.
                    dconv.convertDomainToJeus(owner.domainPathTF.getText());
                    JOptionPane.showMessageDialog(owner.taskPane, "Conversion Finish!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                WLEJBToJeus convert = new WLEJBToJeus();

                // Without source paths there is nothing to pair with the module names, so the run
                // stops after printing an error into the output area.
                if (owner.sourcePathList == null) {
                    System.out.println("[ERROR] Conversion Source Info is not sufficient");
                    System.setOut(originalOut);
                    owner.exeBT.setEnabled(true);
                    return;
                }

                if (owner.isPreMode) {
                    // A missing engine list ends the run without any message in the output area.
                    if (owner.engineList == null) {
                        System.setOut(originalOut);
                        owner.exeBT.setEnabled(true);
                        return;
                    }

                    convert.setEngineList(owner.engineList);
                    int i = 0;
                    try {
                        // Sources are handled in order and paired by index with moduleList, so
                        // that list needs at least as many entries in the same order; the first
                        // failure ends the loop, skipping the remaining sources and the finish
                        // dialog.
                        for (i = 0; i < owner.sourcePathList.size(); i++) {
                            EJBModule myUnit = null;
                            String ejbModulePath = (String) owner.sourcePathList.get(i);
                            try {
                                myUnit = (EJBModule) owner.moduleRepository.openDeployUnit(ejbModulePath);
                            } catch (JeusException je) {
                                String msg = ErrorMsgManager.getLocalizedString(je);
                                System.out.println(msg);
                                throw new Exception(msg);
                            }
                            // A null unit counts as a failure of this source and also ends the
                            // loop.
                            if (myUnit == null)
                                throw new Exception("UNIT creation fail");
                            convert.predeploy(myUnit, (String) owner.moduleList.get(i), owner.ddFTPOnly);
                        }

                        JOptionPane.showMessageDialog(owner.taskPane, "Conversion Finish!");
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    try {
                        for (int i = 0; i < owner.sourcePathList.size(); i++) {
                            // Writes the descriptor for source i under module name i into
                            // SAVE_DIR; as in pre-deployment, the first exception stops the
                            // remaining sources.
                            convert.generateJeusDD((String) owner.sourcePathList.get(i), (String) owner.moduleList.get(i), owner.SAVE_DIR);
                        }

                        JOptionPane.showMessageDialog(owner.taskPane, "Conversion Finish!");

                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            // Restores the console stream and re-enables Start once either branch finishes,
            // including after a caught error.
            System.setOut(originalOut);
            owner.exeBT.setEnabled(true);
        }
    }
}
